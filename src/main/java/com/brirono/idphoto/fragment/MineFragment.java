/*
 * Shows the user's page: it inflates the profile layout and reads the saved login fields from the
 * "UserInfor" preferences. It then switches between the logged-out and logged-in rows, and sends
 * row clicks to other screens, sharing, the app market or a sign-out dialog. Only setInfor
 * rebuilds the view state. It runs once from initView and again on each login, sign-out or
 * profile-change event that EventBus delivers on the main thread. Confirming sign-out clears the
 * preferences and posts the sign-out event, which this same fragment receives and uses to redraw
 * itself as logged out.
 */
package com.brirono.idphoto.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brirono.idphoto.R;
import com.brirono.idphoto.activity.AboutUsActivity;
import com.brirono.idphoto.activity.AccountSecurityActivity;
import com.brirono.idphoto.activity.AgreementActivity;
import com.brirono.idphoto.activity.LoginPasswordActivity;
import com.brirono.idphoto.activity.ModifyDataActivity;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.bean.LoginSuccessBean;
import com.brirono.idphoto.bean.ModifyDataBean;
import com.brirono.idphoto.bean.SignoutSuccessBean;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MineFragment.class.getSimpleName();
    private RelativeLayout rl_login;
    /**
     * Kept as fields because setInfor toggles their visibility on every refresh; rl_sign_out also
     * anchors the sign-out popup.
     */
    private RelativeLayout rl_sign_out, rl_login_success;
    private Context mContext;
    private ImageView iv_head;
    private TextView tv_name;
    /**
     * Copies of the saved token and avatar URL, refreshed by each setInfor call; onClick reads
     * token to choose between a profile screen and the login screen, and fenxiang uses uhead as
     * the share thumbnail.
     */
    private String token;
    private String uhead;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        // Taken from the host activity once; preferences, Glide, popups and intents all go through
        // it afterwards.
        mContext = getActivity();
        // Registered here but unregistered in onDestroy, not onDestroyView, so a second
        // onCreateView on the same instance finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(v);
        return v;
    }
    /**
     * Binds each row to this fragment's onClick and calls setInfor last, because setInfor writes
     * to iv_head, tv_name and the row views, which must be looked up first.
     */
    public void initView(View v){
        iv_head = v.findViewById(R.id.iv_head);//头像
        tv_name = v.findViewById(R.id.tv_name);//名称
        rl_login = v.findViewById(R.id.rl_login);//登录
        rl_login_success = v.findViewById(R.id.rl_login_success);//已登录
        rl_login.setOnClickListener(this);
        rl_login_success.setOnClickListener(this);
        //获取版本号
        String version_name = PublicUtils.getVersion(mContext);
        TextView tv_version = v.findViewById(R.id.tv_version);//版本号
        // When the version lookup yields nothing, the layout's own text stays in place.
        if (!PublicUtils.isEmpty(version_name)){
            tv_version.setText(version_name);
        }
        TextView tv_newest = v.findViewById(R.id.tv_newest);//最新版本
        tv_newest.setText("已是最新版本");
        RelativeLayout rl_help_center = v.findViewById(R.id.rl_help_center);//帮助中心
        RelativeLayout rl_privacy_policy = v.findViewById(R.id.rl_privacy_policy);//隐私政策
        RelativeLayout rl_share = v.findViewById(R.id.rl_share);//分享给好友
        RelativeLayout rl_account_security = v.findViewById(R.id.rl_account_security);//账号安全
        RelativeLayout rl_modify_data = v.findViewById(R.id.rl_modify_data);//修改资料
        RelativeLayout rl_favorable_comments = v.findViewById(R.id.rl_favorable_comments);//就是好评
        RelativeLayout rl_version_number = v.findViewById(R.id.rl_version_number);//版本号
        rl_sign_out = v.findViewById(R.id.rl_sign_out);//退出登录
        rl_help_center.setOnClickListener(this);
        rl_privacy_policy.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_account_security.setOnClickListener(this);
        rl_modify_data.setOnClickListener(this);
        rl_favorable_comments.setOnClickListener(this);
        rl_version_number.setOnClickListener(this);
        rl_sign_out.setOnClickListener(this);
        setInfor();
    }
    /**
     * Rebuilds the visible login state from the stored values alone, so it can be called any
     * number of times. A non-empty token counts as logged in: the login row is hidden and the
     * name, profile row and sign-out row are shown. An empty or missing token does the reverse.
     */
    private void setInfor() {
        SharedPrefUtil sharedPrefUtil  = new SharedPrefUtil(mContext,"UserInfor");
        String phone = sharedPrefUtil.getString("phone" ,null);
        String nickname = sharedPrefUtil.getString("nickname" ,null);
        uhead = sharedPrefUtil.getString("uhead" ,null);
        token = sharedPrefUtil.getString("token" ,null);
        Log.e(TAG,"-phone-----------"+phone);
        Log.e(TAG,"-nickname-----------"+nickname);
        Log.e(TAG,"-uhead-----------"+uhead);
        Log.e(TAG,"-token-----------"+(PublicUtils.isEmpty(token) ? "empty" : "***"));
        if (!PublicUtils.isEmpty(token)){
            //已登录
            rl_login.setVisibility(View.GONE);
            tv_name.setVisibility(View.VISIBLE);
            rl_login_success.setVisibility(View.VISIBLE);
            rl_sign_out.setVisibility(View.VISIBLE);
        }else {
            //未登录
            rl_login.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.GONE);
            rl_login_success.setVisibility(View.GONE);
            rl_sign_out.setVisibility(View.GONE);
        }
        // skipMemoryCache makes a new avatar stored under the same URL load again rather than come
        // from memory. The default head image covers both loading and failure, and is set directly
        // when no URL is stored.
        if (!PublicUtils.isEmpty(uhead)){
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.mipmap.mine_head)             //图片加载出错的时候显示的图片
                    .placeholder(R.mipmap.mine_head)            //加载过程中显示的图片
                    .circleCrop()       //将图片转换成圆形
                    .skipMemoryCache(true);   //是否跳过内存缓存
            Glide.with(mContext)
                    .load(uhead)
                    .apply(requestOptions)
                    .into(iv_head);
        }else {
            iv_head.setImageResource(R.mipmap.mine_head);
        }
        // Nickname wins over phone number: with the nickname empty and the phone set, the phone is
        // shown. When both are empty, tv_name keeps whatever text it already had.
        if (!PublicUtils.isEmpty(nickname)){
            tv_name.setText(nickname);
        }else if (!PublicUtils.isEmpty(phone)){
            tv_name.setText(phone);
        }
    }

    /**
     * All three subscribers run on the main thread because setInfor touches views; each one just
     * rereads the preferences, so the contents of the event objects are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginSuccess(LoginSuccessBean event) {
        Log.i(TAG,"-登录成功回调函数-----------");
        setInfor();
    }
    //退出登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SignoutSuccess(SignoutSuccessBean event) {
        Log.i(TAG,"-退出登录-----------");
        setInfor();
    }
    //修改头像、昵称
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ModifyData(ModifyDataBean event) {
        Log.i(TAG,"-修改头像、昵称-----------");
        setInfor();
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            // The help center row takes the click but does nothing.
            case R.id.rl_help_center://帮助中心
                break;
            case R.id.rl_privacy_policy://隐私政策
                intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("titlename", "隐私政策");
                intent.putExtra("xy_url", MyApis.POLICY_URL);
                startActivity(intent);
                break;
            case R.id.rl_share://分享给好友
                fenxiang();
                break;
            case R.id.rl_account_security://账号安全
                // Uses the token cached by the last setInfor, so a login or sign-out shows up here
                // only after its event has triggered a refresh.
                if (!PublicUtils.isEmpty(token)){
                    skipActivity(AccountSecurityActivity.class);
                }else {
                    skipActivity(LoginPasswordActivity.class);
                }

                break;
            case R.id.rl_modify_data://修改头像、昵称、描述
            // The logged-in profile row shares the modify-data path: with a token it opens the
            // editor, otherwise the login screen.
            case R.id.rl_login_success:
                if (!PublicUtils.isEmpty(token)){
                    skipActivity(ModifyDataActivity.class);
                }else {
                    skipActivity(LoginPasswordActivity.class);
                }
                break;
            case R.id.rl_login://登录
                skipActivity(LoginPasswordActivity.class);
                break;
            case R.id.rl_favorable_comments://就是好评
                PublicUtils.toMarket(mContext);
                break;
            case R.id.rl_version_number://版本号
                skipActivity(AboutUsActivity.class);
                break;
            case R.id.rl_sign_out://退出登录
                // Opens the confirmation popup anchored on the sign-out row; nothing is cleared
                // until its confirm button is pressed.
                windows(mContext,rl_sign_out);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Replaced on every windows call; the button listeners read this field when clicked, so they
     * dismiss the most recently created popup.
     */
    private PopupWindow popupW;
    //弹出确定框
    public void windows(Context context, View parent){
        //利用layoutInflater获得View
        View view = LayoutInflater.from(context).inflate(R.layout.popup_signout, null);
        TextView tv_tips=  view.findViewById(R.id.tv_tips);//温馨提示
        tv_tips.setText("温馨提示");
        TextView tv_explain= view.findViewById(R.id.tv_explain);//描述
        tv_explain.setText("您确定要退出登录");
        TextView tv_cancel=  view.findViewById(R.id.tv_cancel);//取消
        //取消按钮点击事件
        tv_cancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                popupW.dismiss();
            }
        });
        TextView tv_determine=  view.findViewById(R.id.tv_determine);//确定
        //确定按钮点击事件
        tv_determine.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //清除本地保存的数据
                SharedPrefUtil sharedPrefUtil  = new SharedPrefUtil(mContext,"UserInfor");
                sharedPrefUtil.clear();
                EventBus.getDefault().post(new SignoutSuccessBean());
                popupW.dismiss();
            }
        });
        popupW=new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        popupW.setTouchable(true);
        // The dismiss listener needs the host activity; requireNonNull throws if the fragment has
        // been detached by the time the popup closes.
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //当popupwindow消失的时候，窗口背景透明度调整为不透明
                PublicUtils.getAttributes(Objects.requireNonNull(getActivity()),1);
            }
        });
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        //当popupwindow弹出的时候，窗口背景透明度调整为半透明
        PublicUtils.getAttributes(Objects.requireNonNull(getActivity()),0.4f);
        popupW.showAtLocation(parent, Gravity.CENTER,0,0);
    }
    /**
     * 意图跳转
     *
     * @param c 跳转activity
     */
    private void skipActivity(Class c) {
        // Starts the given activity with no extras; used for each destination that needs no
        // parameters.
        Intent intent = new Intent(getActivity(), c);
        startActivity(intent);
    }
    public void fenxiang() {
        // The stored avatar URL becomes the thumbnail, and the app name serves as both the link
        // title and the share text; the target platform is fixed to WEIXIN.
        UMImage image = new UMImage(getActivity(), uhead);
        /* 缩略图*/
        UMWeb web = new UMWeb("https://sj.qq.com/myapp/detail.htm?apkName=com.work.formaldehyde");
        web.setTitle(getResources().getString(R.string.app_name));/*标题*/
        web.setThumb(image);  //缩略图
        web.setDescription("证件照");
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                .withText(getResources().getString(R.string.app_name)).withMedia(web).share();
    }
}
