/*
 * Shows the signed-in user's inquiry thread, or a sign-in prompt when no token is stored, and lets
 * the user send a new inquiry. setInfor reads the token and avatar from the UserInfor preferences,
 * switches between the two layouts, and for a signed-in user calls dcwms with empty text to load
 * the thread. dcwms posts to the server on a background thread and hands the raw reply to the
 * gethot2 handler, which refills the list shared with the adapter and, after a real submission,
 * clears the input and hides the keyboard. Login and sign-out events from EventBus rerun setInfor,
 * so the page follows the account state.
 */
package com.brirono.idphoto.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.activity.LoginPasswordActivity;
import com.brirono.idphoto.adapter.FeedBackAdapter;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.bean.FeedBackBean;
import com.brirono.idphoto.bean.LoginSuccessBean;
import com.brirono.idphoto.bean.SignoutSuccessBean;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerFragment extends Fragment implements View.OnClickListener {

    private static final String TAG= CustomerFragment.class.getSimpleName();
    private Context mContext;

    private RelativeLayout rl_nologin, rl_all, rl_feed, rl_feed_send;//已登录布局，未登录布局
    private EditText mEtContent;
    /**
     * Both are reloaded by setInfor; token goes out as a request header in dcwms, and uhead is
     * handed to the adapter after each refresh.
     */
    private String token,uhead;
    private FeedBackAdapter adapter;
    /**
     * This is the same list object the adapter receives, so the handler refills it in place and
     * then notifies the adapter.
     */
    private List<FeedBackBean.ResultBean>list=new ArrayList<>();
    private String last_content;//最近一次提交的问询内容，为空表示仅刷新列表

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer,container,false);
        mContext=getActivity();
        //在fragment中注册订阅者EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    public void initView(View v) {
        //登录
        rl_nologin=v.findViewById(R.id.rl_nologin);
        rl_nologin.setOnClickListener(this);
        //布局
        rl_all=v.findViewById(R.id.rl_all);
        rl_feed=v.findViewById(R.id.rl_feed);
        rl_feed_send=v.findViewById(R.id.rl_feed_send);

        mEtContent=v.findViewById(R.id.et_content);
        RecyclerView lvChat=v.findViewById(R.id.lv_feed);
        TextView tvCommit=v.findViewById(R.id.commit);
        tvCommit.setOnClickListener(this);

        //adapter

        adapter = new FeedBackAdapter(mContext,list);
        lvChat.setAdapter(adapter);

        //LinearLayoutManager 列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Stacking from the end keeps the newest messages at the bottom of the list.
        linearLayoutManager.setStackFromEnd(true);
        lvChat.setLayoutManager(linearLayoutManager);
        // Runs only after all views are found, because it toggles rl_nologin and rl_all and may
        // start a load whose reply writes to the adapter.
        setInfor();
        // Each focus change calls controlKeyboardLayout, which adds a global layout listener on
        // rl_feed that scrolls it to keep rl_feed_send above the keyboard.
        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                controlKeyboardLayout (rl_feed,rl_feed_send);
            }
        });


        //列表滚动时隐藏软键盘
        lvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(TAG,"--------newState-----------"+newState);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                if (getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus().getWindowToken()!=null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    //监听登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginSuccess(LoginSuccessBean event){
        // Delivered on the main thread because setInfor changes views; rereading the preferences
        // here is what shows the thread right after sign-in.
        Log.i(TAG,"--------登录成功-----------");
        setInfor();
    }
    //监听退出登陆
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SignoutSuccess(SignoutSuccessBean event){
        // If the stored token has been cleared, setInfor hides the thread layout and shows the
        // sign-in prompt again.
        Log.i(TAG,"--------退出登录-----------");
        setInfor();
    }

    //onclick
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_nologin://登录
                skipActivity(LoginPasswordActivity.class);
                break;
            case R.id.commit://提交问询
                String content = mEtContent.getText().toString();
                // Empty input is stopped here with a prompt, because dcwms treats empty text as a
                // plain refresh rather than a submission.
                if(PublicUtils.isEmpty(content)) {
                    Toast.makeText(mContext, "请输入您要咨询的问题", Toast.LENGTH_SHORT).show();
                    return;
                }

                dcwms(content);
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销订阅者EventBu
        EventBus.getDefault().unregister(this);
    }
    //----------------------页面跳转-----------------------
    private void skipActivity(Class<?> cls) {
        Intent intent=new Intent(getActivity(),cls);
        startActivity(intent);
    }
    //----------------------页面初始值-----------------------
    private void setInfor() {
        // The session is read fresh on every call rather than cached, so a login or sign-out made
        // elsewhere is picked up the next time this runs.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        token = sharedPrefUtil.getString("token", null);
        uhead = sharedPrefUtil.getString("uhead", null);
        Log.e(TAG, "-uhead-----------" + uhead);
        if(!PublicUtils.isEmpty(token)) {
            rl_nologin.setVisibility(View.GONE);
            rl_all.setVisibility(View.VISIBLE);
            dcwms("");
        }else{
            rl_all.setVisibility(View.GONE);
            rl_nologin.setVisibility(View.VISIBLE);
        }
    }
    /**
     *
     *  监听键盘是否弹出，自动调整布局
     *
     * @param root       最外层布局，需要调整的布局
     * @param scrollToView 被键盘遮挡的scrollToView，滚动root,使scrollToView在root可视区域的底部

     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // Worked case: with a root view 2000 px tall and a visible frame ending at 1200, 800 px
        // are hidden, which is above the 100 px threshold. If scrollToView starts at y 1100 and is
        // 150 px tall, its bottom plus dp2px(10) at density 3 is 1280, so root scrolls up by 80
        // px, leaving the view 10 dp above the keyboard. Below the threshold, the scroll is reset
        // to zero.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //准备具体的数据
                        Rect rect = new Rect();
                        //获取当前窗口的可见区域
                        root.getWindowVisibleDisplayFrame(rect);
                        //根布局高度减去可见区域底部，即被遮挡的高度
                        int rootInVisibleHeight = root.getRootView().getHeight() - rect.bottom;
                        //被遮挡高度大于100时认为键盘已弹出
                        if (rootInVisibleHeight > 100) {
                            //root底部与被遮挡的view的底部距离,坐标为view的左下顶点
                            int listviewBottomH;
                            //获取scrollToView在窗体的坐标
                            int[] location = new int[2];
                            scrollToView.getLocationInWindow(location);

                            listviewBottomH = (location[1] + scrollToView.getHeight()) +dp2px(10) ;
                            //调整root的scrolly坐标
                            int scrollHeight = (listviewBottomH - rect.bottom);
                            root.scrollTo(0, scrollHeight);
                        } else {
                            //键盘隐藏
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }
    //dp转px
    private int dp2px(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    //意见反馈
    private void dcwms(String content){
        // Stored in the field so that both the worker thread and gethot2 can tell a submission
        // from a refresh.
        last_content=content;
        Log.e(TAG,"---content---------"+content);
        Log.e(TAG,"---last_content---------"+last_content);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking execute call runs on this separate thread because Android
                    // forbids network work on the main thread; results return through gethot2.
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody;
                    // Only a non-empty submission adds the content field; a refresh posts an empty
                    // form. Both carry the token header.
                    if(!PublicUtils.isEmpty(last_content)) {
                        formBody = new FormBody.Builder()
                                .add("content",content)
                                .build();
                    }else {
                        formBody = new FormBody.Builder()
                                .build();
                    }
                    Request request_dcwms = new Request.Builder()
                            .url(MyApis.dcwms_url)
                            .post(formBody)
                            .addHeader("token", token)
                            .build();
                    Response response = client.newCall(request_dcwms).execute();
                    // This stays null when the response has no body; the raw text, not a parsed
                    // bean, is what goes to the handler.
                    String dcwms_json = null;
                    if (response.body() != null) {
                        dcwms_json = response.body().string();
                    }
                    Log.i(TAG,"-意见反馈-----------"+dcwms_json);
                    Message msg= new Message();
                    msg.obj=dcwms_json;
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including network and I/O errors, shows a request-failed toast
                    // through gethot2's post, so the toast runs on the handler's thread rather
                    // than on the worker.
                    gethot2.post(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }
    //意见反馈刷新handler
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(!PublicUtils.isEmpty(msg.obj.toString())) {
                // A null bean ends handling with no change to the list or the input box.
                FeedBackBean bean = PublicUtils.parseReply(mContext, msg.obj.toString(), FeedBackBean.class);
                if(bean==null){
                    return;
                }
                List<FeedBackBean.ResultBean> list_result = bean.getResult();
                // An empty or missing result leaves the current thread on screen; otherwise the
                // list is emptied and refilled in place, so the adapter's reference stays valid.
                if(list_result!=null&&list_result.size()>0) {
                    if(list!=null) {
                        if (list.size() > 0) {
                            list.clear();
                        }
                    }
                    list.addAll(list_result);
                    adapter.setList(list);
                    // The avatar is passed again on every refresh, since setInfor may have
                    // reloaded it after a login.
                    adapter.setHead(uhead);
                    adapter.notifyDataSetChanged();
                }
                // Only after a real submission is the server message shown, the box cleared and
                // the keyboard hidden; plain refreshes skip all three steps.
                if (!PublicUtils.isEmpty(last_content)) {
                    Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    mEtContent.setText("");
                    // mContext is the activity even when the reply comes after the fragment is detached
                    Activity activity = (Activity) mContext;
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    if (activity.getCurrentFocus()!=null && activity.getCurrentFocus().getWindowToken()!=null) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
    };
}
