/*
 * Builds the home page from the formats.json asset. getJson reads the file as one string,
 * analysisJson turns it into FormatsBean objects, and initView sorts those objects into a hot
 * list, three category lists and a separate list for one size. The hot list feeds a three-column
 * grid once duplicate names are removed, while each category list is turned into a JSON string
 * once and passed as an intent extra when its tile is tapped. Tapping a hot item opens either a
 * category page or a description page carrying only that item. Login and sign-out events are
 * received but change nothing here.
 */
package com.brirono.idphoto.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirono.idphoto.R;
import com.brirono.idphoto.activity.DescriptionActivity;
import com.brirono.idphoto.activity.IDPhotoSortActivity;
import com.brirono.idphoto.activity.PhotoGuideActivity;
import com.brirono.idphoto.activity.SearchActivity;
import com.brirono.idphoto.adapter.IDPhotosHotAdapter;
import com.brirono.idphoto.bean.FormatsBean;
import com.brirono.idphoto.bean.LoginSuccessBean;
import com.brirono.idphoto.bean.SignoutSuccessBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private static final String TAG= HomePageFragment.class.getSimpleName();
    private String str_qianzheng;
    private String str_chicun;
    private String str_zhengjian;
    private String str_xiaoyicun;
    private String str_listall;
    /**
     * In initView this field becomes the very list returned by analysisJson, so changes made to
     * items there are also present in the search data.
     */
    private List<FormatsBean> list_all=new ArrayList<FormatsBean>();
    private List<FormatsBean> list_host=new ArrayList<FormatsBean>();
    private List<FormatsBean> list_zhengjian=new ArrayList<FormatsBean>();
    private List<FormatsBean> list_qianzheng=new ArrayList<FormatsBean>();
    private List<FormatsBean> list_chicun=new ArrayList<FormatsBean>();
    private List<FormatsBean> list_xiaoyicun=new ArrayList<FormatsBean>();
    /**
     * Reused on every tap: it is cleared and refilled with one item before being serialized.
     */
    private List<FormatsBean> list_selected=new ArrayList<FormatsBean>();//首页点击一个标签，传递这个数据

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage,container,false);
        mContext=getActivity();
        //在fragment中注册订阅者EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    //热门证件标签，搜索具体证件，各类证件，各类签证，各类尺寸
    public void initView(View v) {
        RelativeLayout rl_search=v.findViewById(R.id.rl_search);
        RelativeLayout iv_banner=v.findViewById(R.id.iv_banner);
        LinearLayout ll_left=v.findViewById(R.id.ll_left);
        LinearLayout ll_right_up=v.findViewById(R.id.ll_right_up);
        LinearLayout ll_right_down=v.findViewById(R.id.ll_right_down);
        rl_search.setOnClickListener(this);
        iv_banner.setOnClickListener(this);
        ll_left.setOnClickListener(this);
        ll_right_up.setOnClickListener(this);
        ll_right_down.setOnClickListener(this);

        RecyclerView mRecyclerView_Host =v.findViewById(R.id.recyclerView);
        // The grid has three columns; it holds at most nine hot formats, and fewer if some of the
        // names are absent from the asset.
        mRecyclerView_Host.setLayoutManager(new GridLayoutManager(mContext,3));
        IDPhotosHotAdapter idPhotosHotAdapter = new IDPhotosHotAdapter(mContext,list_host);
        mRecyclerView_Host.setAdapter(idPhotosHotAdapter);
        // The asset is read and parsed on the main thread every time the view is created.
        List<FormatsBean> list = analysisJson("formats.json");
        list_all=list;
        // Each format is checked twice. The first chain picks the nine hot names by exact match
        // and gives each its icon. The second chain puts every format into exactly one category,
        // and a name containing 签证 wins over one containing 寸, so a format whose name has both
        // lands only in the visa list.
        for(int i=0;i<list.size();i++){
            String name = list.get(i).getName();
            Log.i(TAG,"-name-----------"+name);
            if(name.equals("一寸")) {
                list.get(i).setHeadpic(R.mipmap.hot_yicun);
                list_host.add(list.get(i));
            }else if(name.equals("二寸")){
                list.get(i).setHeadpic(R.mipmap.hot_ercun);
                list_host.add(list.get(i));
            }else if(name.equals("小一寸")){
                list.get(i).setHeadpic(R.mipmap.hot_xiaoyicun);
                list_host.add(list.get(i));
                // Only the exact 小一寸 entry goes into list_xiaoyicun; through the second chain it
                // also lands in the size category.
                list_xiaoyicun.add(list.get(i));
            }else if(name.equals("小二寸")){
                list.get(i).setHeadpic(R.mipmap.hot_xiaoercun);
                list_host.add(list.get(i));
            }else if(name.equals("社保证")){
                list.get(i).setHeadpic(R.mipmap.hot_shebaoka);
                list_host.add(list.get(i));
            }else if(name.equals("驾驶证")){
                list.get(i).setHeadpic(R.mipmap.hot_jiashizheng);
                list_host.add(list.get(i));
            }else if(name.equals("国家公务员考试")){
                list.get(i).setHeadpic(R.mipmap.hot_guojiagongwuyuan);
                list_host.add(list.get(i));
            }else if(name.equals("毕业证")){
                list.get(i).setHeadpic(R.mipmap.hot_biyezheng);
                list_host.add(list.get(i));
            }else if(name.equals("简历")){
                list.get(i).setHeadpic(R.mipmap.hot_jianli);
                list_host.add(list.get(i));
            }
            if(name.contains("签证")){
                list_qianzheng.add(list.get(i));
            }else if(name.contains("寸")){
                list_chicun.add(list.get(i));
            }else {
                list_zhengjian.add(list.get(i));
            }
        }
        //热门列表去重
        for (int i = 0; i < list_host.size() - 1; i++) {
            for (int j = list_host.size() - 1; j > i; j--) {
                if (list_host.get(j).getName().equals(list_host.get(i).getName())) {
                    list_host.remove(j);
                }
            }
        }
        // setList is skipped when no hot names matched, leaving the adapter on the same empty list
        // it was built with.
        if(list_host.size()>0) {
            idPhotosHotAdapter.setList(list_host);
            idPhotosHotAdapter.notifyDataSetChanged();
        }
        // Serializing here means each tap sends a snapshot of the category lists as they stood
        // when the view was created.
        Gson gson = new Gson();
        str_qianzheng = gson.toJson(list_qianzheng);
        //各类尺寸
        str_chicun = gson.toJson(list_chicun);
        //各类证件
        str_zhengjian = gson.toJson(list_zhengjian);
        Log.e(TAG,"-各类证件-----------"+str_zhengjian);
        str_xiaoyicun = gson.toJson(list_xiaoyicun);
        Log.e(TAG,"-小一寸-----------"+str_xiaoyicun);
        str_listall = gson.toJson(list_all);
        idPhotosHotAdapter.setOnitem(new IDPhotosHotAdapter.Onitem() {
            @Override
            public void itemclick(int position) {

                // position indexes list_host after deduplication, which is the same list the
                // adapter displays.
                String name = list_host.get(position).getName();
                Log.i(TAG, "----条目点击事件------------- " + name);
                // 小一寸 alone opens a category page, using the list built for it; every other hot
                // item opens the description page with a one-item JSON array.
                if(name.equals("小一寸")){
                    Intent intent = new Intent(mContext, IDPhotoSortActivity.class);
                    intent.putExtra("title_name","小一寸");
                    intent.putExtra("idphoto_sort",str_xiaoyicun);
                        startActivity(intent);
                }else {
                    if (list_selected!=null&&list_selected.size()>0){
                        list_selected.clear();
                    }
                    list_selected.add(list_host.get(position));
                    String str_selected = new Gson().toJson(list_selected);
                    Intent intent = new Intent(mContext, DescriptionActivity.class);
                    intent.putExtra("str_selected",str_selected);
                    startActivity(intent);
                }
            }
        });
    }
    //监听登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginSuccess(LoginSuccessBean event){
    }

    //监听退出登陆
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SignoutSuccess(SignoutSuccessBean event){
    }
    //onclick
    @Override
    public void onClick(View v) {
        Intent intent;
        // Each tile opens IDPhotoSortActivity with a title and the matching category JSON; search
        // instead receives every format under the listall key.
        switch (v.getId()){

            case R.id.rl_search://搜索
                intent =new Intent(mContext, SearchActivity.class);
                intent.putExtra("title_name","搜索规格");
                intent.putExtra("listall",str_listall);
                startActivity(intent);
                break;
            case R.id.iv_banner:
                //照片拍摄指南
                startActivity(new Intent(mContext, PhotoGuideActivity.class));
                break;
            case R.id.ll_left:
                intent =new Intent(mContext, IDPhotoSortActivity.class);
                intent.putExtra("title_name","各类证件");
                intent.putExtra("idphoto_sort",str_zhengjian);
                startActivity(intent);
                break;
            case R.id.ll_right_up:
                intent =new Intent(mContext, IDPhotoSortActivity.class);
                intent.putExtra("title_name","各类签证");
                intent.putExtra("idphoto_sort",str_qianzheng);
                startActivity(intent);
                break;
            case R.id.ll_right_down:
                intent =new Intent(mContext, IDPhotoSortActivity.class);
                intent.putExtra("title_name","各类尺寸");
                intent.putExtra("idphoto_sort",str_chicun);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销订阅者EventBu
        EventBus.getDefault().unregister(this);
    }
    //------------------JSON数据---------------
    public static String getJson(Context context, String name) {
        // Lines are joined with no separator, which JSON parsing tolerates. On an IOException the
        // stack trace is printed, and whatever was read so far, possibly an empty string, is
        // returned.
        StringBuilder stringBuilder = new StringBuilder();
        //获得assets资源管理器
        AssetManager assetManager = context.getAssets();
        //使用IO流读取json文件内容
        try {
            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(assetManager.open(name), StandardCharsets.UTF_8));
            String line;
            while((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
    //----------------解析JSON--------------------
    public List<FormatsBean> analysisJson(String fileName){
        String jsonString = getJson(mContext,fileName);
        // The anonymous TypeToken subclass keeps the generic element type at run time, so Gson
        // builds FormatsBean objects rather than plain maps.
        Type listType = new TypeToken<List<FormatsBean>>() {}.getType();
        List<FormatsBean> list = new Gson().fromJson(jsonString,listType);
        return list;
    }

}
