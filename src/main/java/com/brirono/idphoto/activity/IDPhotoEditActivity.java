/*
 * Lets the user adjust one ID photo before preview. It reads an earlier cut-and-check JSON reply
 * and the request keys from the "KeyInfor" preferences, shows the first watermarked image, and
 * offers three panels: background, face-retouch sliders and clothes templates. Background taps
 * choose index 1, 2 or 3 from the current URL and file-name lists: the original lists while
 * haunzhuang_type is 0, or the lists from the last clothes-change reply once it is 10. Slider
 * releases and rl_one re-post the stored base64 image to the check endpoint, and clothes picks
 * post to the change-clothes endpoint, each on a worker thread. Each reply returns to the main
 * thread through gethot3 or gethot2, and Save hands the chosen URLs and file name to
 * PreviewActivity.
 */
package com.brirono.idphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brirono.idphoto.R;
import com.brirono.idphoto.adapter.HuanzhuangAdapter;
import com.brirono.idphoto.adapter.MeiyanAdapter;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.CutChangeClothesBean;
import com.brirono.idphoto.bean.CutCheckPicBean;
import com.brirono.idphoto.bean.GoHuanzhuangBean;
import com.brirono.idphoto.bean.HuanzhuangBean;
import com.brirono.idphoto.bean.MeiyanBean;
import com.brirono.idphoto.bean.PaymentFailsefulBean;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own listener for the shared retouch slider. The
 * two eye sliders use separate anonymous listeners created in initView.
 */
public class IDPhotoEditActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = IDPhotoEditActivity.class.getSimpleName();
    private Context mContext;
    private RelativeLayout rl_layout, rl_meiyan_select, rl_huanzhuang_select, rl_meiyan_all,
            rl_meiyan_yanjing, rl_lan, rl_bai, rl_hong;
    /**
     * pic_name, print_pic_name and file_name hold the currently selected large image URL, print
     * image URL and file name. The Save button passes these three to the preview. pic_name stays
     * null until a background, the reset button or a clothes reply selects one.
     */
    private String names, chicun, pic_name,print_pic_name,file_name;
    private ImageView tv_photo, iv_beijing, iv_meiyan, iv_huanzhuang;
    private TextView tv_meiyan_name, seek_text, seek_text_left, seek_text_right, tv_beijing,
            tv_meiyan, tv_huanzhuang, tv_nvzhuang, tv_nanzhuang, tv_tongzhuang, tv_explain;
    private List<MeiyanBean> meiyan_list;
    /**
     * hz_list always refers to the same object as one of the three category lists. The clothes
     * item click reads hz_list by adapter position, so it must be reassigned together with
     * adapter_huan.setList or clicks would pick from the wrong category.
     */
    private List<HuanzhuangBean> hz_list, hz_nan_list, hz_nv_list, hz_tong_list;
    /**
     * img_wm_url_list, print_wm_url_list and file_name_list come from a cut-and-check reply.
     * wm_pic_url, print_wm_pic_url and picurl come from a clothes-change reply. Each list is
     * indexed by background choice in the same way.
     */
    private List<String> img_wm_url_list,print_wm_url_list,wm_pic_url,picurl,print_wm_pic_url,file_name_list;
    private MeiyanAdapter adapter;
    private HuanzhuangAdapter adapter_huan;
    private LinearLayout ll_beijing_select;
    /**
     * image64 is the source photo that both endpoints receive as "file". The two keys are sent as
     * "app_key" to their own endpoint and are later saved as "photokey" after that endpoint
     * succeeds.
     */
    private String cut_check_pickey, cut_change_clotheskey, image64, huanzhuang_name;
    private String meiyan_name, spec_id, edit_data;
    /**
     * The seven slider values stay in the slider's range. Each one that is above zero is sent as
     * value / 100 in fair_level, and is_fair decides whether fair_level is sent at all.
     */
    private int shoulain_num, meibai_num, mopi_num, zuiba_num, meitong_num,zuoyan_num,youyan_num,is_fair;
    private PopupWindow popupW;
    /**
     * clothesnum is the last chosen background index, 1 to 3, starting at 1; the handlers reuse it
     * when fresh lists arrive. isselect is 1 after any retouch item tap and 0 after rl_one, and it
     * alone sets is_fair in the request.
     */
    private int clothesnum = 1,isselect = 0;
    /**
     * Set true only by a successful clothes-change reply and passed to the preview. It is cleared
     * by rl_one_huanzhuang and by a successful check reply.
     */
    private boolean isHuanzhuangSuccess = false;
    /**
     * gethot2 success sets this to 10; rl_one_huanzhuang and a successful gethot3 reply set it
     * back to 0. The background handlers read it to choose between the two sets of lists.
     */
    private int haunzhuang_type = 0;//是否去过换装页面:   0:拍证件照进来   10:去换装页面了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idphoto_edit);
        mContext = this;
        // Registered before any event can arrive here and unregistered in onDestroy. Without the
        // matching unregister, the bus would keep this finished activity reachable.
        EventBus.getDefault().register(this);
        // The same preference file is rewritten by both reply handlers. initView dereferences the
        // parsed result and check_result without null checks, so edit_data must already hold a
        // cut-and-check reply when this screen opens.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext,"KeyInfor");
        cut_change_clotheskey = sharedPrefUtil.getString("cut_change_clotheskey",null);
        cut_check_pickey = sharedPrefUtil.getString("cut_check_pickey",null);
        edit_data = sharedPrefUtil.getString("edit_data",null);
        image64 = sharedPrefUtil.getString("image64",null);
        Log.e(TAG, "-edit_data-----------" + edit_data);
        Log.e(TAG, "-image64-----------" + image64);
        initView();
    }

    /**
     * Reads the intent extras and the stored reply, then builds the three panels. It wires every
     * listener and marks the first background (rl_lan) and the girl clothes category as selected.
     */
    private void initView() {
        Intent intent = getIntent();
        names = intent.getStringExtra("name");
        chicun = intent.getStringExtra("chicun");
        String xiangsu = intent.getStringExtra("xiangsu");
        spec_id = intent.getStringExtra("spec_id");
        Gson gson = new Gson();
        // Gson maps the stored JSON onto CutCheckPicBean, and the list and result getters below
        // read that parsed bean.
        CutCheckPicBean bean = gson.fromJson(edit_data,CutCheckPicBean.class);
        List<CutCheckPicBean.NotCheckResultBean> not_check_result = bean.getNot_check_result();
        // The failed checks are only logged here and change nothing on screen.
        if( not_check_result !=null && not_check_result.size() > 0){
            for (int i = 0; i <not_check_result.size(); i++) {
                String check_param = not_check_result.get(i).getCheck_param();
                int check_value = not_check_result.get(i).getCheck_value();
                String param_message = not_check_result.get(i).getParam_message();
                Log.i(TAG, "-check_param-----------" + check_param );
                Log.i(TAG, "-check_value-----------" + check_value );
                Log.i(TAG, "-param_message-----------" + param_message );
            }
        }

        CutCheckPicBean.ResultBean result = bean.getResult();
        CutCheckPicBean.ResultBean.CheckResultBean check_result = result.getCheck_result();
        String name = check_result.getName();
        String check_spec_id = check_result.getSpec_id();
        Log.i(TAG, "-name-----------" + name);
        Log.i(TAG, "-spec_id-----------" + check_spec_id);
        // file_name starts as the first entry whatever the list size. That matches clothesnum's
        // initial value of 1, which selects index 0 in every selector.
        file_name_list = result.getFile_name();
        if(file_name_list != null && file_name_list.size() > 0){
            for (int i = 0; i < file_name_list.size(); i++) {
                file_name = file_name_list.get(0);
            }
        }
        // The original large image URLs, one per background. The first one is displayed below and
        // the background handlers choose among them later.
        img_wm_url_list = result.getImg_wm_url_list();
        if(img_wm_url_list != null && img_wm_url_list.size() >0){
            for (int i = 0; i < img_wm_url_list.size(); i++) {
                Log.i(TAG, "-   img_wm_url_list.get(i);-----------" +img_wm_url_list.get(i));
            }
        }
        print_wm_url_list = result.getPrint_wm_url_list();
        if(print_wm_url_list != null && print_wm_url_list.size() >0){
            for (int i = 0; i < print_wm_url_list.size(); i++) {
                Log.e(TAG, "-   print_wm_url_list.get(i);-----------" + print_wm_url_list.get(i));
            }
        }

        // Six fixed retouch items, in adapter order. Their names are matched as literal strings in
        // the item click listener and in onProgressChanged, so renaming one here needs the same
        // change in both places.
        meiyan_list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            MeiyanBean bean1 = new MeiyanBean();
            if (i == 0) {
                bean1.setPic(R.mipmap.meiyan_shoulian);
                bean1.setName("瘦脸");
            } else if (i == 1) {
                bean1.setPic(R.mipmap.meiyan_meibai);
                bean1.setName("美白");
            } else if (i == 2) {
                bean1.setPic(R.mipmap.meiyan_mopi);
                bean1.setName("磨皮");
            } else if (i == 3) {
                bean1.setPic(R.mipmap.meiyan_yanjing);
                bean1.setName("眼睛");
            } else if (i == 4) {
                bean1.setPic(R.mipmap.meiyan_zuiba);
                bean1.setName("嘴巴");
            } else  {
                bean1.setPic(R.mipmap.meiyan_meitong);
                bean1.setName("美瞳");
            }
            meiyan_list.add(bean1);
        }

        rl_layout = findViewById(R.id.rl_layout);
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.edit);
        TextView tv_right = findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_right.setText(R.string.preservation);
        TextView tv_chicun = findViewById(R.id.tv_chicun);
        TextView tv_xiangsu = findViewById(R.id.tv_xiangsu);
        tv_chicun.setText("尺寸：" + chicun);
        tv_xiangsu.setText("像素：" + xiangsu);

        tv_photo = findViewById(R.id.tv_photo);
        // Only the image is shown here; pic_name is not set. If the user saves without choosing
        // anything, the Save branch fills pic_name by calling img_wm_url(1).
        if( img_wm_url_list !=null && img_wm_url_list.size() > 0){
            Glide.with(mContext).load(img_wm_url_list.get(0)).into(tv_photo);
        }
        ll_beijing_select = findViewById(R.id.ll_beijing_select);
        rl_meiyan_select = findViewById(R.id.rl_meiyan_select);
        rl_huanzhuang_select = findViewById(R.id.rl_huanzhuang_select);
        RelativeLayout rl_one = findViewById(R.id.rl_one);
        rl_one.setOnClickListener(this);
        RelativeLayout rl_one_huanzhuang = findViewById(R.id.rl_one_huanzhuang);
        rl_one_huanzhuang.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MeiyanAdapter(mContext, meiyan_list);
        recyclerView.setAdapter(adapter);

        tv_explain = findViewById(R.id.tv_explain);

        iv_beijing = findViewById(R.id.iv_beijing);
        iv_meiyan = findViewById(R.id.iv_meiyan);
        iv_huanzhuang = findViewById(R.id.iv_huanzhuang);
        tv_beijing = findViewById(R.id.tv_beijing);
        tv_meiyan = findViewById(R.id.tv_meiyan);
        tv_huanzhuang = findViewById(R.id.tv_huanzhuang);
        RelativeLayout rl_beijing = findViewById(R.id.rl_beijing);
        RelativeLayout rl_meiyan = findViewById(R.id.rl_meiyan);
        RelativeLayout rl_huanzhuang = findViewById(R.id.rl_huanzhuang);
        rl_lan = findViewById(R.id.rl_lan);
        rl_bai = findViewById(R.id.rl_bai);
        rl_hong = findViewById(R.id.rl_hong);
        rl_beijing.setOnClickListener(this);
        rl_meiyan.setOnClickListener(this);
        rl_huanzhuang.setOnClickListener(this);

        rl_lan.setOnClickListener(this);
        rl_bai.setOnClickListener(this);
        rl_hong.setOnClickListener(this);

        // The tapped background option is drawn at 162 x 108 and the others at 152 x 98. rl_lan
        // starts enlarged because it is index 1, the default clothesnum. These numbers are raw
        // pixels because daxiao writes them straight into LayoutParams.
        daxiao(rl_hong, 152, 98);
        daxiao(rl_bai, 152, 98);
        daxiao(rl_lan, 162, 108);

        // Three categories of six templates each. The name field is what cut_change_clothes sends
        // as "clothes", and the describe text is set next to it.
        hz_list = new ArrayList<>();
        hz_nan_list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            HuanzhuangBean bean1 = new HuanzhuangBean();
            if (i == 0) {
                bean1.setName("applet_boy1");
                bean1.setUrl(MyApis.applet_boy1);
                bean1.setDescribe("男装01");
            } else if (i == 1) {
                bean1.setName("applet_boy2");
                bean1.setUrl(MyApis.applet_boy2);
                bean1.setDescribe("男装02");
            } else if (i == 2) {
                bean1.setName("applet_boy3");
                bean1.setUrl(MyApis.applet_boy3);
                bean1.setDescribe("男装03");
            } else if (i == 3) {
                bean1.setName("applet_boy4");
                bean1.setUrl(MyApis.applet_boy4);
                bean1.setDescribe("男装04");
            } else if (i == 4) {
                bean1.setName("applet_boy5");
                bean1.setUrl(MyApis.applet_boy5);
                bean1.setDescribe("男装05");
            } else {
                bean1.setName("applet_boy6");
                bean1.setUrl(MyApis.applet_boy6);
                bean1.setDescribe("男装06");
            }
            hz_nan_list.add(bean1);
        }
        hz_nv_list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            HuanzhuangBean bean1 = new HuanzhuangBean();
            if (i == 0) {
                bean1.setName("applet_girl1");
                bean1.setUrl(MyApis.applet_girl1);
                bean1.setDescribe("女装01");
            } else if (i == 1) {
                bean1.setName("applet_girl2");
                bean1.setUrl(MyApis.applet_girl2);
                bean1.setDescribe("女装02");
            } else if (i == 2) {
                bean1.setName("applet_girl3");
                bean1.setUrl(MyApis.applet_girl3);
                bean1.setDescribe("女装03");
            } else if (i == 3) {
                bean1.setName("applet_girl4");
                bean1.setUrl(MyApis.applet_girl4);
                bean1.setDescribe("女装04");
            } else if (i == 4) {
                bean1.setName("applet_girl5");
                bean1.setUrl(MyApis.applet_girl5);
                bean1.setDescribe("女装05");
            } else {
                bean1.setName("applet_girl6");
                bean1.setUrl(MyApis.applet_girl6);
                bean1.setDescribe("女装06");
            }
            hz_nv_list.add(bean1);
        }

        hz_tong_list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            HuanzhuangBean bean1 = new HuanzhuangBean();
            if (i == 0) {
                bean1.setName("applet_kid1");
                bean1.setUrl(MyApis.applet_kid1);
                bean1.setDescribe("童装01");
            } else if (i == 1) {
                bean1.setName("applet_kid2");
                bean1.setUrl(MyApis.applet_kid2);
                bean1.setDescribe("童装02");
            } else if (i == 2) {
                bean1.setName("applet_kid3");
                bean1.setUrl(MyApis.applet_kid3);
                bean1.setDescribe("童装03");
            } else if (i == 3) {
                bean1.setName("applet_kid4");
                bean1.setUrl(MyApis.applet_kid4);
                bean1.setDescribe("童装04");
            } else if (i == 4) {
                bean1.setName("applet_kid5");
                bean1.setUrl(MyApis.applet_kid5);
                bean1.setDescribe("童装05");
            } else {
                bean1.setName("applet_kid6");
                bean1.setUrl(MyApis.applet_kid6);
                bean1.setDescribe("童装06");
            }
            hz_tong_list.add(bean1);
        }

        tv_nvzhuang = findViewById(R.id.tv_nvzhuang);
        tv_nanzhuang = findViewById(R.id.tv_nanzhuang);
        tv_tongzhuang = findViewById(R.id.tv_tongzhuang);
        tv_nvzhuang.setOnClickListener(this);
        tv_nanzhuang.setOnClickListener(this);
        tv_tongzhuang.setOnClickListener(this);
        // The girl category is the default. hz_list is handed to the adapter as the same object,
        // and the matching tab is coloured as selected.
        hz_list = hz_nv_list;
        tv_nvzhuang.setTextColor(getResources().getColor(R.color.tab_1BDBCC));
        RecyclerView recyclerView_huanzhuang = findViewById(R.id.recyclerView_huanzhuang);
        LinearLayoutManager layoutManager_huanzhuang = new LinearLayoutManager(this);
        layoutManager_huanzhuang.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_huanzhuang.setLayoutManager(layoutManager_huanzhuang);
        adapter_huan = new HuanzhuangAdapter(mContext, hz_list);
        recyclerView_huanzhuang.setAdapter(adapter_huan);
        // Stores the tapped template name and immediately starts the change-clothes request with
        // it. hz_list must be the list the adapter is currently showing.
        adapter_huan.setOnitem(new HuanzhuangAdapter.Onitem() {
            @Override
            public void itemclick(int position) {
                huanzhuang_name = hz_list.get(position).getName();
                Log.i(TAG, "换装条目点击事件------------- " + huanzhuang_name);

                cut_change_clothes();

            }
        });


        // One slider serves five retouch items. onProgressChanged writes the value into the field
        // matching meiyan_name, so a retouch item must be chosen before this slider is moved.
        SeekBar seekbar = findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(this);
        rl_meiyan_all = findViewById(R.id.rl_meiyan_all);
        rl_meiyan_yanjing = findViewById(R.id.rl_meiyan_yanjing);
        RelativeLayout rl_meiyan_back_yanjing = findViewById(R.id.rl_meiyan_back_yanjing);
        RelativeLayout rl_meiyan_back = findViewById(R.id.rl_meiyan_back);
        rl_meiyan_back_yanjing.setOnClickListener(this);
        rl_meiyan_back.setOnClickListener(this);

        tv_meiyan_name = findViewById(R.id.tv_meiyan_name);
        seek_text = findViewById(R.id.seek_text);
        seek_text_left = findViewById(R.id.seek_text_left);
        seek_text_right = findViewById(R.id.seek_text_right);
        SeekBar seekbar_left = findViewById(R.id.seekbar_left);
        SeekBar seekbar_right = findViewById(R.id.seekbar_right);

        // Slider for the left eye. Each change is stored in zuoyan_num and the label follows the
        // thumb, using the same formula worked through in onProgressChanged.
        seekbar_left.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i(TAG, "--------左眼------------- " + progress);

                zuoyan_num = progress;

                seek_text_left.setText(String.valueOf(progress));
                float text_width = seek_text_left.getWidth();
                float seek_bar_x = seekBar.getLeft();
                float s_width = Math.abs(seekBar.getMax());
                int radius_px = dip2px(mContext, 15);//seekbar半径
                float parent_width = seekBar.getWidth() - 2 * radius_px;
                float x = seek_bar_x - text_width / 2f +  radius_px + parent_width / s_width * progress;
                seek_text_left.setX(x);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Releasing the thumb re-posts the source photo with all seven current slider
                // values, not just this one.
                cut_check_pic(image64);

            }
        });

        // Slider for the right eye. Each change is stored in youyan_num and the label is
        // positioned in the same way as the left one.
        seekbar_right.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e(TAG, "--------右眼------------- " + progress);
                youyan_num = progress;

                seek_text_right.setText(String.valueOf(progress));
                float text_width = seek_text_right.getWidth();
                float seek_bar_x = seekBar.getLeft();
                float s_width = Math.abs(seekBar.getMax());
                int radius_px = dip2px(mContext, 15);//seekbar半径
                float parent_width = seekBar.getWidth() - 2 * radius_px;
                float x = seek_bar_x - text_width / 2f +  radius_px + parent_width / s_width * progress;
                seek_text_right.setX(x);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                cut_check_pic(image64);
            }
        });

        // A retouch item tap sets isselect, so later requests send retouch values. It then shows
        // either the eye panel or the single-slider panel and restores that item's saved value
        // onto the slider.
        adapter.setOnitem(new MeiyanAdapter.Onitem() {
            @Override
            public void itemclick(int position) {
                meiyan_name = meiyan_list.get(position).getName();
                Log.i(TAG, "--------美颜条目点击事件------------- " + meiyan_name);
                isselect = 1;
                // The eye item alone opens the two-slider panel. It restores both eye values
                // there, and the single slider is not touched.
                if (meiyan_name.equals("眼睛")) {
                    Log.i(TAG, "--------zuoyan_num------------- " + zuoyan_num);
                    Log.i(TAG, "--------youyan_num------------- " + youyan_num);

                    seekbar_left.setProgress(zuoyan_num);
                    seekbar_right.setProgress(youyan_num);

                    rl_meiyan_all.setVisibility(View.GONE);
                    rl_meiyan_yanjing.setVisibility(View.VISIBLE);
                } else {
                    tv_meiyan_name.setText(meiyan_name);
                    rl_meiyan_yanjing.setVisibility(View.GONE);
                    rl_meiyan_all.setVisibility(View.VISIBLE);
                    // meiyan_name is assigned before setProgress. Any onProgressChanged that
                    // setProgress triggers therefore writes the value back into this same item's
                    // field, not into the previously chosen one.
                    if (meiyan_name.equals("瘦脸")) {
                        seekbar.setProgress(shoulain_num);
                    } else if (meiyan_name.equals("美白")) {
                        seekbar.setProgress(meibai_num);
                    } else if (meiyan_name.equals("磨皮")) {
                        seekbar.setProgress(mopi_num);
                    } else if (meiyan_name.equals("嘴巴")) {
                        seekbar.setProgress(zuiba_num);
                    } else if (meiyan_name.equals("美瞳")) {
                        seekbar.setProgress(meitong_num);
                    }
                }

            }
        });

    }




    /**
     * Delivered on the main thread. A PaymentFailsefulBean posted anywhere on the default bus
     * closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FailsefulBean(PaymentFailsefulBean bean){
        Log.e(TAG, "-微信、支付宝支付失败-----------");

        finish();
    }

    /**
     * Delivered on the main thread. It shows the clothes panel exactly as the rl_huanzhuang tab
     * does, hiding the other panels and both slider sub-panels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GoHuanzhuang(GoHuanzhuangBean bean){
        Log.i(TAG, "-去换装回调-----------");

        tv_explain.setText("");
        getBackGround();
        iv_huanzhuang.setImageResource(R.mipmap.edit_huanzhuang_selected);
        tv_huanzhuang.setTextColor(getResources().getColor(R.color.tab_1BDBCC));
        rl_huanzhuang_select.setVisibility(View.VISIBLE);
        ll_beijing_select.setVisibility(View.GONE);
        rl_meiyan_select.setVisibility(View.GONE);
        rl_meiyan_all.setVisibility(View.GONE);
        rl_meiyan_yanjing.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // The back button does not finish directly; it opens the confirmation popup built
                // in windows.
                windows(mContext, v);
                break;

            case R.id.rl_beijing:
                tv_explain.setText("点击选择背景");

                // Every tab first resets all three tab icons and colours through getBackGround,
                // then highlights only itself.
                getBackGround();
                iv_beijing.setImageResource(R.mipmap.edit_beijing_selected);
                tv_beijing.setTextColor(getResources().getColor(R.color.tab_1BDBCC));
                ll_beijing_select.setVisibility(View.VISIBLE);
                rl_meiyan_select.setVisibility(View.GONE);
                rl_huanzhuang_select.setVisibility(View.GONE);
                rl_meiyan_all.setVisibility(View.GONE);
                rl_meiyan_yanjing.setVisibility(View.GONE);
                break;

            // Unlike the other two tabs, this branch leaves rl_meiyan_all and rl_meiyan_yanjing as
            // they were. A slider panel opened earlier therefore shows again with the retouch
            // list.
            case R.id.rl_meiyan:
                tv_explain.setText("美颜");
                getBackGround();
                iv_meiyan.setImageResource(R.mipmap.edit_meiyan_selected);
                tv_meiyan.setTextColor(getResources().getColor(R.color.tab_1BDBCC));
                ll_beijing_select.setVisibility(View.GONE);
                rl_meiyan_select.setVisibility(View.VISIBLE);
                rl_huanzhuang_select.setVisibility(View.GONE);

                break;
            case R.id.rl_huanzhuang:
                tv_explain.setText("");
                getBackGround();
                iv_huanzhuang.setImageResource(R.mipmap.edit_huanzhuang_selected);
                tv_huanzhuang.setTextColor(getResources().getColor(R.color.tab_1BDBCC));
                rl_huanzhuang_select.setVisibility(View.VISIBLE);
                ll_beijing_select.setVisibility(View.GONE);
                rl_meiyan_select.setVisibility(View.GONE);
                rl_meiyan_all.setVisibility(View.GONE);
                rl_meiyan_yanjing.setVisibility(View.GONE);
                break;
            case R.id.rl_meiyan_back:
                rl_meiyan_all.setVisibility(View.GONE);
                break;
            case R.id.rl_meiyan_back_yanjing:
                rl_meiyan_yanjing.setVisibility(View.GONE);
                break;

            // Each category tab resets the three category colours, then swaps hz_list and the
            // adapter's list together, so a later item click reads the same list the user sees.
            case R.id.tv_nvzhuang:
                getHuanzhuangBackGround();
                tv_nvzhuang.setTextColor(getResources().getColor(R.color.tab_1BDBCC));
                hz_list = hz_nv_list;
                adapter_huan.setList(hz_list);
                adapter_huan.notifyDataSetChanged();
                break;
            case R.id.tv_nanzhuang:
                getHuanzhuangBackGround();
                tv_nanzhuang.setTextColor(getResources().getColor(R.color.tab_1BDBCC));
                hz_list = hz_nan_list;
                adapter_huan.setList(hz_list);
                adapter_huan.notifyDataSetChanged();
                break;
            case R.id.tv_tongzhuang:
                getHuanzhuangBackGround();
                tv_tongzhuang.setTextColor(getResources().getColor(R.color.tab_1BDBCC));
                hz_list = hz_tong_list;
                adapter_huan.setList(hz_list);
                adapter_huan.notifyDataSetChanged();
                break;

            case R.id.tv_right:
                Log.e(TAG, "-保存------pic_name-----" + pic_name);
                Log.e(TAG, "-保存------print_pic_name-----" + print_pic_name);
                Log.e(TAG, "-保存------names-----" + names);
                Log.e(TAG, "-保存------file_name-----" + file_name);

                // If no image has been chosen yet, index 1 of the original lists is taken. After a
                // successful clothes reply, pic_name and print_pic_name are already set and these
                // calls are skipped.
                if(PublicUtils.isEmpty(pic_name)){
                    img_wm_url(1);
                }
                if(PublicUtils.isEmpty(print_pic_name)){
                    print_wm_url(1);
                }

                // Request code 15 is what onActivityResult checks; result codes 150 and 160 from
                // the preview close this screen too.
                Intent intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("names", names);
                intent.putExtra("chicun", chicun);
                intent.putExtra("pic_name", pic_name);
                intent.putExtra("print_pic_name", print_pic_name);
                intent.putExtra("isHuanzhuangSuccess", isHuanzhuangSuccess);
                intent.putExtra("file_name", file_name);
                startActivityForResult(intent,15);

                break;

            // Clearing isselect makes cut_check_pic send is_fair 0 and no fair_level. The photo is
            // remade without retouching, even though the slider values stay stored.
            case R.id.rl_one:
                isselect = 0;
                cut_check_pic(image64);
                break;
            // Drops the clothes result and reselects the current background from the original
            // lists. Later background taps then use the original lists again.
            case R.id.rl_one_huanzhuang:
                haunzhuang_type = 0;
                isHuanzhuangSuccess = false;
                img_wm_url(clothesnum);
                print_wm_url(clothesnum);
                file_name(clothesnum);
                break;

            // Background index 2. The tapped option is enlarged and the other two shrunk. The
            // index is then applied to the original lists or to the clothes lists, depending on
            // haunzhuang_type.
            case R.id.rl_bai:

                daxiao(rl_bai, 162, 108);
                daxiao(rl_lan, 152, 98);
                daxiao(rl_hong, 152, 98);
                if(haunzhuang_type == 0){
                    img_wm_url(2);
                    print_wm_url(2);
                    file_name(2);
                }else{
                    wm_pic_url(2);
                    print_wm_pic_url(2);
                    final_picname(2);
                }


                break;
            // Background index 1, handled in the same way as rl_bai.
            case R.id.rl_lan:
                daxiao(rl_lan, 162, 108);
                daxiao(rl_bai, 152, 98);
                daxiao(rl_hong, 152, 98);
                if(haunzhuang_type == 0){
                    img_wm_url(1);
                    print_wm_url(1);
                    file_name(1);
                }else{
                    wm_pic_url(1);
                    print_wm_pic_url(1);
                    final_picname(1);
                }


                break;
            // Background index 3, handled in the same way as rl_bai.
            case R.id.rl_hong:
                daxiao(rl_hong, 162, 108);
                daxiao(rl_bai, 152, 98);
                daxiao(rl_lan, 152, 98);
                if(haunzhuang_type == 0){
                    img_wm_url(3);
                    print_wm_url(3);
                    file_name(3);
                }else{
                    wm_pic_url(3);
                    print_wm_pic_url(3);
                    final_picname(3);
                }



                break;
        }
    }

    /**
     * Resets the three edit tabs to their unselected icon and the 666666 colour so that the caller
     * can highlight one.
     */
    private void getBackGround() {
        iv_beijing.setImageResource(R.mipmap.edit_beijing);
        iv_meiyan.setImageResource(R.mipmap.edit_meiyan);
        iv_huanzhuang.setImageResource(R.mipmap.edit_huanzhuang);
        tv_beijing.setTextColor(getResources().getColor(R.color.tab_666666));
        tv_meiyan.setTextColor(getResources().getColor(R.color.tab_666666));
        tv_huanzhuang.setTextColor(getResources().getColor(R.color.tab_666666));
    }

    /**
     * Resets the three clothes category labels to the unselected colour before one is highlighted.
     */
    private void getHuanzhuangBackGround() {
        tv_nanzhuang.setTextColor(getResources().getColor(R.color.tab_666666));
        tv_nvzhuang.setTextColor(getResources().getColor(R.color.tab_666666));
        tv_tongzhuang.setTextColor(getResources().getColor(R.color.tab_666666));
    }


    /**
     * clothesnum=1：默认列表中第一张的蓝色背景，2：第二张白色背景
     * clothesnum=2：默认列表中第二张的白色背景，1：第一张蓝色背景， 3：第三张红色背景，第三张红色背景
     * clothesnum=3：默认列表中第三张的红色背景，2.第二张白色背景，1：第一张蓝色背景
     */
    private void img_wm_url(int clothesnum) {//证件照画面url各大背景
        // Saves the index for later replies, then maps it by list size. With one entry it always
        // takes index 0. With two entries, 1 gives index 0 and any other value gives index 1. With
        // three entries, 1, 2 and anything else give 0, 1 and 2. For example, clothesnum 3 with
        // two URLs shows index 1. A list of four or more leaves pic_name and the image unchanged.
        this.clothesnum =clothesnum;
        if(img_wm_url_list != null && img_wm_url_list.size() > 0){
            int length = img_wm_url_list.size();
            Log.e(TAG, "-length-----------" + length);
            if(length == 1){
                pic_name = img_wm_url_list.get(0);
                Glide.with(mContext).load(pic_name).into(tv_photo);
            }else if(length == 2){
                if(clothesnum == 1){
                    pic_name = img_wm_url_list.get(0);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }else{
                    pic_name = img_wm_url_list.get(1);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }
            }else if(length == 3){
                if(clothesnum == 1){
                    pic_name = img_wm_url_list.get(0);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }else if(clothesnum == 2){
                    pic_name = img_wm_url_list.get(1);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }else{
                    pic_name = img_wm_url_list.get(2);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }
            }
        }
    }
    /**
     * Same size-based mapping as img_wm_url, but it fills print_pic_name and displays nothing. It
     * also overwrites clothesnum with the same value.
     */
    private void print_wm_url(int clothesnum) {//小的证件照片url各大背景
        this.clothesnum =clothesnum;
        if(print_wm_url_list != null && print_wm_url_list.size() > 0){
            int length = print_wm_url_list.size();
            Log.e(TAG, "-length-----------" + length);
            if(length == 1){
                print_pic_name = print_wm_url_list.get(0);
            }else if(length == 2){
                if(clothesnum == 1){
                    print_pic_name = print_wm_url_list.get(0);
                }else{
                    print_pic_name = print_wm_url_list.get(1);
                }
            }else if(length == 3){
                if(clothesnum == 1){
                    print_pic_name = print_wm_url_list.get(0);
                }else if(clothesnum == 2){
                    print_pic_name = print_wm_url_list.get(1);
                }else{
                    print_pic_name = print_wm_url_list.get(2);
                }
            }
        }
    }
    /**
     * The mapping for one or two entries matches img_wm_url. Here, though, every size above two
     * takes the three-way branch, so a list of four or more still yields index 0, 1 or 2.
     */
    private void file_name(int clothesnum) {//文件名
        this.clothesnum =clothesnum;
        if(file_name_list != null && file_name_list.size() > 0){
            int length = file_name_list.size();
            Log.e(TAG, "-length-----------" + length);
            if(length == 1){
                file_name = file_name_list.get(0);
            }else if(length == 2){
                if(clothesnum == 1){
                    file_name = file_name_list.get(0);
                }else{
                    file_name = file_name_list.get(1);
                }
            }else{
                if(clothesnum == 1){
                    file_name = file_name_list.get(0);
                }else if(clothesnum == 2){
                    file_name = file_name_list.get(1);
                }else{
                    file_name = file_name_list.get(2);
                }
            }
        }
    }

    /**
     * Width and height are applied as pixels without dp conversion. setLayoutParams is needed for
     * the view to be laid out again at the new size.
     */
    private void daxiao(View view, int hengxiang, int shuxiang) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = hengxiang;params.height = shuxiang;view.setLayoutParams(params);
    }

    /**
     * Stores the value for the item named by meiyan_name; the eye item has no branch here. It then
     * moves seek_text so that it is centred over the thumb.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.e(TAG, "--------当前数值------------- " + progress);
        Log.e(TAG, "--------正在拖动------------- ");

        if (meiyan_name.equals("瘦脸")) {
            shoulain_num = progress;
        } else if (meiyan_name.equals("美白")) {
            meibai_num = progress;
        } else if (meiyan_name.equals("磨皮")) {
            mopi_num = progress;
        } else if (meiyan_name.equals("嘴巴")) {
            zuiba_num = progress;
        } else if (meiyan_name.equals("美瞳")) {
            meitong_num = progress;
        }

        seek_text.setText(String.valueOf(progress));
        float text_width = seek_text.getWidth();

        float seek_bar_x = seekBar.getLeft();
        float s_width = Math.abs(seekBar.getMax());
        int radius_px = dip2px(mContext, 15);//seekbar半径
        float parent_width = seekBar.getWidth() - 2 * radius_px;
        // The label is centred over the thumb's position along the track, inset by the 15 dp thumb
        // radius at both ends. For example, with left 40, width 600, max 100 and density 2, the
        // radius is 30 px and the track is 540. Progress 50 then gives 40 + 30 + 270 = 340, and
        // subtracting half the label width centres it there.
        float x = seek_bar_x - text_width / 2f +  radius_px + parent_width / s_width * progress;
        seek_text.setX(x);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.e(TAG, "--------开始拖动------------- ");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "--------停止拖动------------- ");
        // Every release sends a new check request with the full set of stored values.
        cut_check_pic(image64);
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel. For example, 15 dp at density 2.75 is 41.25 + 0.5 = 41.75, which becomes 41.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    //剪裁换正装


    private void cut_change_clothes() {
        // Shows the progress popup, which Apiutils.closepopup closes in gethot2 and in the failure
        // callback below.
        Apiutils.windows(IDPhotoEditActivity.this,rl_layout,"证件照制作中");
        Log.i(TAG, "-剪裁换正装---file--------" + image64);
        Log.i(TAG, "----已有的规格ID--------" + spec_id);
        Log.i(TAG, "----正装模板名称--------" + huanzhuang_name);
        Log.i(TAG, "----pic_name--------" + pic_name);
        // The blocking OkHttp execute call runs on a new thread because Android rejects network
        // calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client;
                    String str = null;
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    JSONObject jsonObj = new JSONObject();
                    // origin_pic_name is added only once a picture has been chosen, so the first
                    // clothes change before any background choice omits it.
                    jsonObj.put("file", image64);
                    jsonObj.put("spec_id", spec_id);
                    jsonObj.put("app_key", cut_change_clotheskey);
                    jsonObj.put("clothes", huanzhuang_name);
                    if(!PublicUtils.isEmpty(pic_name)){
                        jsonObj.put("origin_pic_name", pic_name);
                    }

                    // A new client with 30-second connect, write and read timeouts is built for
                    // each request.
                    client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
                    RequestBody body = RequestBody.create(JSON, String.valueOf(jsonObj));
                    Request request = new Request.Builder().url(MyApis.cut_change_clothes_url).post(body).build();
                    Response response = client.newCall(request).execute();

                    // str stays null when the reply has no body, and it is passed on as null in
                    // that case.
                    if (response.body() != null) {
                        str = response.body().string();
                        Log.e(TAG, "-剪裁换正装-----------" + str);
                    }


                    // The reply string is handed to gethot2, whose handler runs on the main
                    // looper, so it can update views.
                    Message msg = new Message();
                    msg.obj = str;
                    gethot2.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch block runs on the worker thread, so closing the popup and showing
                    // the toast are posted to the UI thread.
                    runOnUiThread(() -> {
                        Apiutils.closepopup();
                        Apiutils.SetToast(mContext, R.string.request_failed);
                    });
                }
            }
        }).start();
    }

    //剪裁换正装回调
    public Handler gethot2 = new Handler() {        //回调
        private JSONObject success_Object;
        // Parses the clothes-change reply. Any code other than the string "200" closes the popup
        // and toasts the reply's "error" field. A reply that is not JSON, or lacks the fields
        // read, raises a JSONException, which is caught below.
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                try {
                    success_Object = new JSONObject(msg.obj.toString());
                    String code = success_Object.getString("code");
                    if (code.equals("200")) {
                        Apiutils.closepopup();
                        haunzhuang_type = 10;//10:代表去过换装，选择了不同的衣服
                        isHuanzhuangSuccess = true;
                        // The change-clothes key is saved as photokey after success, replacing any
                        // key a check reply stored there.
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext,"KeyInfor");
                        sharedPrefUtil.putString("photokey",cut_change_clotheskey);
                        sharedPrefUtil.commit();
                        Gson gson = new Gson();
                        CutChangeClothesBean bean = gson.fromJson(msg.obj.toString(), CutChangeClothesBean.class);
                        if (bean == null) {
                            return;
                        }
                        // The three clothes lists are replaced and reselected at the current
                        // clothesnum, so the displayed background colour stays the same after the
                        // clothes change.
                        wm_pic_url = bean.getWm_pic_url();
                        wm_pic_url(clothesnum);

                        print_wm_pic_url = bean.getPrint_wm_pic_url();
                        print_wm_pic_url(clothesnum);

                        picurl = bean.getFinal_pic_name();
                        final_picname(clothesnum);


                    } else {
                        Apiutils.closepopup();
                        String error = success_Object.getString("error");
                        Log.e(TAG, "-error-----------" + error);
                        Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Apiutils.closepopup();
                    Apiutils.SetToast(mContext, R.string.request_failed);
                }
            }
        }
    };

    /**
     * clothesnum=1：默认列表中第一张的蓝色背景，2：第二张白色背景
     * clothesnum=2：默认列表中第二张的白色背景，1：第一张蓝色背景， 3：第三张红色背景，第三张红色背景
     * clothesnum=3：默认列表中第三张的红色背景，2.第二张白色背景，1：第一张蓝色背景
     */
    private void wm_pic_url(int clothesnum) {//证件照画面url各大背景
        // Same size-based mapping as img_wm_url, but it reads the clothes-change list. It also
        // records the index and loads the chosen URL into the photo.
        this.clothesnum =clothesnum;
        if( wm_pic_url !=null && wm_pic_url.size() > 0){
            int length = wm_pic_url.size();
            Log.e(TAG, "-length-----------" + length);
            if(length == 1){
                pic_name = wm_pic_url.get(0);
                Glide.with(mContext).load(pic_name).into(tv_photo);
            }else if(length == 2){
                if(clothesnum == 1){
                    pic_name = wm_pic_url.get(0);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }else{
                    pic_name = wm_pic_url.get(1);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }
            }else if(length == 3){
                if(clothesnum == 1){
                    pic_name = wm_pic_url.get(0);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }else if(clothesnum == 2){
                    pic_name = wm_pic_url.get(1);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }else{
                    pic_name = wm_pic_url.get(2);
                    Glide.with(mContext).load(pic_name).into(tv_photo);
                }
            }
            Log.e(TAG, "-pic_name-----------" + pic_name);
        }
    }

    /**
     * Maps the index the same way into print_pic_name. Unlike wm_pic_url, it does not write the
     * clothesnum field.
     */
    private void print_wm_pic_url(int clothesnum) {//小的证件照片url各大背景
        if(print_wm_pic_url != null && print_wm_pic_url.size() > 0){
            int length = print_wm_pic_url.size();
            Log.e(TAG, "-图片url列表-----------" + length);
            if(length == 1){
                print_pic_name = print_wm_pic_url.get(0);
            }else if(length == 2){
                if(clothesnum == 1){
                    print_pic_name = print_wm_pic_url.get(0);
                }else{
                    print_pic_name = print_wm_pic_url.get(1);
                }
            }else if(length == 3){
                if(clothesnum == 1){
                    print_pic_name = print_wm_pic_url.get(0);
                }else if(clothesnum == 2){
                    print_pic_name = print_wm_pic_url.get(1);
                }else{
                    print_pic_name = print_wm_pic_url.get(2);
                }
            }
            Log.e(TAG, "-print_pic_name-----------" + print_pic_name);
        }
    }

    /**
     * Selects the clothes-change file name into file_name using the same mapping; four or more
     * entries leave it unchanged.
     */
    private void final_picname(int clothesnum) {//文件名
        if(picurl != null && picurl.size() > 0){
            int length = picurl.size();
            Log.e(TAG, "-图片url列表-----------" + length);
            if(length == 1){
                file_name = picurl.get(0);
            }else if(length == 2){
                if(clothesnum == 1){
                    file_name = picurl.get(0);
                }else{
                    file_name = picurl.get(1);
                }
            }else if(length == 3){
                if(clothesnum == 1){
                    file_name = picurl.get(0);
                }else if(clothesnum == 2){
                    file_name = picurl.get(1);
                }else{
                    file_name = picurl.get(2);
                }
            }
            Log.e(TAG, "-print_pic_name-----------" + print_pic_name);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both preview result codes close this screen; any other result leaves it open for more
        // edits.
        if(requestCode == 15 && resultCode == 150){
            finish();
        }else if(requestCode == 15 && resultCode == 160){
            finish();
        }
    }

    //制作并检测证件照接口回调
    public Handler gethot3 = new Handler() {
        private JSONObject success_Object;
        // Parses the check reply. Any code other than the string "200" closes the popup and toasts
        // the reply's "error" field. A reply that is not JSON, or lacks the fields read, raises a
        // JSONException, which is caught below.
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                try {
                    success_Object = new JSONObject(msg.obj.toString());
                    String code = success_Object.getString("code");
                    Log.e(TAG, "-code-----------" + code);
                    if(code.equals("200")){
                        Apiutils.closepopup();
                        // The new reply replaces edit_data, so the next time this screen opens,
                        // onCreate starts from the latest photo. The check key becomes photokey.
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext,"KeyInfor");
                        sharedPrefUtil.putString("edit_data",msg.obj.toString());
                        sharedPrefUtil.putString("photokey",cut_check_pickey);
                        sharedPrefUtil.commit();
                        // The new images are made from the original photo, so background taps
                        // leave the clothes-change result, as rl_one_huanzhuang does.
                        haunzhuang_type = 0;
                        isHuanzhuangSuccess = false;
                        Gson gson = new Gson();
                        CutCheckPicBean bean = gson.fromJson(msg.obj.toString(),CutCheckPicBean.class);
                        if( bean == null){
                            return;
                        }

                        CutCheckPicBean.ResultBean result = bean.getResult();
                        if( result == null){
                            return;
                        }
                        //图片（蓝色背景、白色背景、红色背景）大图
                        img_wm_url_list = result.getImg_wm_url_list();
                        // The original lists are replaced and the current clothesnum is applied
                        // again. The shown image, print URL and file name therefore keep the
                        // background the user last picked.
                        Log.e(TAG, "-/背景大图蓝色背景、白色背景、红色背景-----------" + img_wm_url_list);
                        if(img_wm_url_list != null && img_wm_url_list.size() >0){
                            for (int i = 0; i < img_wm_url_list.size(); i++) {
                                img_wm_url(clothesnum);
                            }
                        }

                        //证件照大图选择水印
                        print_wm_url_list = result.getPrint_wm_url_list();
                        Log.e(TAG, "-证件照大图选择水印-----------" + print_wm_url_list);
                        if(print_wm_url_list != null && print_wm_url_list.size() >0){
                            for (int i = 0; i < print_wm_url_list.size(); i++) {
                                print_wm_url(clothesnum);
                            }
                        }

                        file_name_list = result.getFile_name();
                        if(file_name_list != null && file_name_list.size() > 0){
                            for (int i = 0; i < file_name_list.size(); i++) {
                                file_name(clothesnum);
                            }
                        }




                    }else{
                        Apiutils.closepopup();
                        String error = success_Object.getString("error");
                        Log.e(TAG, "-error-----------" + error);
                        Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Apiutils.closepopup();
                    Apiutils.SetToast(mContext, R.string.request_failed);
                }
            }
        }
    };


    //制作并检测证件照
    private void cut_check_pic(String file) {

        // Shows the progress popup, which Apiutils.closepopup closes in gethot3 and in the failure
        // callback below.
        Apiutils.windows(IDPhotoEditActivity.this,rl_layout,"证件照制作中");

        Log.i(TAG, "-制作并检测证件照---file--------" + file);
        Log.i(TAG, "----已有的规格ID--------" + spec_id);



        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client;
                    String str = null;

                    //定义发送的数据格式
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Log.i(TAG, "----isselect--------" + isselect);


                     if(shoulain_num > 0 || meibai_num > 0 || mopi_num > 0 || zuiba_num > 0 || meitong_num > 0 || zuoyan_num > 0 || youyan_num > 0){
                         is_fair = 1;
                     }else{
                         is_fair = 0;
                     }

                    if(isselect == 1){ //在美颜界面点选过条目后 is_fair = 1，否则 is_fair = 0
                        is_fair = 1;
                    }else{
                        is_fair = 0;
                    }


                    // Only values above zero go into fair_level, each scaled from the slider range
                    // by dividing by 100. For example, mopi_num 35 becomes skinsoft 0.35, and an
                    // untouched slider is left out.
                    JSONObject json = new JSONObject();
                    if(shoulain_num > 0){
                        float shoulian = shoulain_num / 100f;
                        json.put("facelift", shoulian);
                    }
                    if (meibai_num > 0) {
                        float meibai = meibai_num / 100f;
                        json.put("skinwhite", meibai);
                    }
                    if(mopi_num > 0){
                        float mopi = mopi_num / 100f;
                        json.put("skinsoft", mopi);
                    }
                    if( zuiba_num > 0){
                        float zuiba = zuiba_num / 100f;
                        json.put("mouthlarge", zuiba);
                    }

                    if(meitong_num > 0){
                        float meitong = meitong_num / 100f;
                        json.put("coseye", meitong);
                    }
                    if(zuoyan_num > 0){
                        float zuoyan = zuoyan_num / 100f;
                        json.put("leyelarge", zuoyan);
                    }
                    if(youyan_num > 0){
                        float youyan = youyan_num / 100f;
                        json.put("reyelarge", youyan);
                    }

                    // Base fields sent with every check request. file is the image passed in,
                    // which is image64 for all current callers.
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("file", file);
                    jsonObj.put("spec_id", spec_id);
                    jsonObj.put("app_key", cut_check_pickey);

                    // is_fair and fair_level are added together or not at all. When isselect is 0,
                    // the photo is remade without any retouch values.
                    if(is_fair == 1){
                        jsonObj.put("is_fair", is_fair);
                        jsonObj.put("fair_level", json);
                    }

                    Log.i(TAG, "----fair_level--------" + json);

                    // A new client with 30-second timeouts is built for each request, the same as
                    // in cut_change_clothes.
                    client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
                    RequestBody body = RequestBody.create(JSON, String.valueOf(jsonObj));
                    Request request = new Request.Builder().url(MyApis.cut_check_pic_url).post(body).build();
                    // If the call throws, the catch below closes the progress popup and tells the
                    // user.
                    Response response = client.newCall(request).execute();

                    // str stays null when the reply has no body.
                    if (response.body() != null) {
                        str = response.body().string();
                        Log.e(TAG, "-制作并检测证件照-----------" + str);
                    }


                    // The reply string is handed to gethot3, which runs on the main looper.
                    Message msg = new Message();
                    msg.obj = str;
                    gethot3.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        Apiutils.closepopup();
                        Apiutils.SetToast(mContext, R.string.request_failed);
                    });
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber that onCreate registered, so no later event reaches this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Builds and shows the leave-confirmation popup. Cancel only dismisses it, while confirm
     * dismisses it and finishes the activity. The popup object is kept in popupW so that both
     * buttons can dismiss it.
     */
    public void windows(Context mcontext, View view){
        View contentView = LayoutInflater.from(mcontext).inflate(R.layout.popup_signout,null);
        TextView tv_tips = contentView.findViewById(R.id.tv_tips);
        tv_tips.setText("温馨提示");
        TextView tv_explain = contentView.findViewById(R.id.tv_explain);
        tv_explain.setText("您确定放弃当前证件照吗？");

        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupW.dismiss();
            }
        });
        TextView tv_determine = contentView.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupW.dismiss();
                finish();
            }
        });

        // The popup is created focusable and accepts outside touches. getAttributes is called with
        // 0.4f when it is shown and with 1f from the dismiss listener, whichever way the popup
        // closes.
        popupW = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupW.setTouchable(true);
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(IDPhotoEditActivity.this,1f);
            }
        });
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        PublicUtils.getAttributes(IDPhotoEditActivity.this,0.4f);
        popupW.showAtLocation(view, Gravity.CENTER,0,0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down half of the back key is consumed. It opens the same confirmation as
        // the title back button, so the activity is not finished directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            windows(mContext,rl_layout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
