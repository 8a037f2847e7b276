/*
 * Account and security screen. It reads the token, phone and stored password from the "UserInfor"
 * preferences, shows the phone number, and shows either a set-password row or a change-password
 * row. Taps route to the phone-change, password and account-cancellation flows. Child screens are
 * started for a result, and onActivityResult refreshes the rows when request 11 returns 110 or
 * request 12 returns 120. Cancellation first asks for confirmation in a popup. withdraw then posts
 * to the server on a worker thread and hands the raw reply to gethot2 on the main thread. On code
 * 0, gethot2 clears the preferences, posts SignoutSuccessBean on EventBus and closes the screen.
 */
package com.brirono.idphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.SignoutSuccessBean;
import com.brirono.idphoto.bean.SuccessfulBean;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 账号与安全
 */

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AccountSecurityActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Session token, read once in onCreate and sent by withdraw as the "token" header.
     */
    private String token;
    private TextView tv_phone;
    private String phone;//手机号
    /**
     * Only its emptiness matters: a non-empty value selects the change-password row, and an empty
     * or missing one selects the set-password row.
     */
    private String password;//密码
    private RelativeLayout rl_change_pwd;
    private RelativeLayout rl_set_pwd;
    private View view_change_pwd;
    private View view_set_pwd;
    /**
     * Kept as a field so the popup's cancel and confirm listeners can dismiss it; windows()
     * replaces it each time it builds a popup.
     */
    private PopupWindow popupW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        mContext = AccountSecurityActivity.this;
        // Preferences must be read before initView, because initView uses phone and password to
        // fill the text and choose which rows are visible.
        SharedPrefUtil sharedPrefUtil   = new SharedPrefUtil(mContext, "UserInfor");
        token     = sharedPrefUtil.getString("token", null);
        phone     = sharedPrefUtil.getString("phone", null);
        password  = sharedPrefUtil.getString("password", null);
        Log.e(TAG, "-phone-----------" + phone);
        initView();
    }
    private void initView() {
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.account_security);

        tv_phone = findViewById(R.id.tv_phone);
        view_change_pwd = findViewById(R.id.view_change_pwd);
        view_set_pwd = findViewById(R.id.view_set_pwd);
        RelativeLayout rl_phone = findViewById(R.id.rl_phone);
        rl_change_pwd = findViewById(R.id.rl_change_pwd);
        rl_set_pwd = findViewById(R.id.rl_set_pwd);
        RelativeLayout rl_log_off = findViewById(R.id.rl_log_off);

        //设置监听
        rl_back.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_change_pwd.setOnClickListener(this);
        rl_set_pwd.setOnClickListener(this);
        rl_log_off.setOnClickListener(this);

        // With no stored phone, tv_phone keeps whatever text the layout gives it.
        if (!PublicUtils.isEmpty(phone)) {
            tv_phone.setText(phone);
        }

        //有密码为修改密码，没密码为设置密码
        if (!PublicUtils.isEmpty(password)) {
            // Each row is paired with a divider view, and the two are shown or hidden together, so
            // exactly one row-and-divider pair is visible.
            rl_change_pwd.setVisibility(View.VISIBLE);
            view_change_pwd.setVisibility(View.VISIBLE);
            rl_set_pwd.setVisibility(View.GONE);
            view_set_pwd.setVisibility(View.GONE);
        }else {
            rl_change_pwd.setVisibility(View.GONE);
            view_change_pwd.setVisibility(View.GONE);
            rl_set_pwd.setVisibility(View.VISIBLE);
            view_set_pwd.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_phone://修改手机号
                // Request code 12 pairs with result 120 in onActivityResult, which
                // ChangePhoneFirstActivity returns only after the later phone-change steps report
                // success.
                Intent intent = new Intent(mContext, ChangePhoneFirstActivity.class);
                intent.putExtra("phone",phone);
                startActivityForResult(intent,12);
                break;
            case R.id.rl_set_pwd://设置密码
                Intent intent1 = new Intent(mContext, SetPasswordActivity.class);
                // Request 11 expects result 110, which flips the rows to change-password without
                // re-reading preferences.
                startActivityForResult(intent1,11);
                break;
            case R.id.rl_change_pwd://修改密码
                Intent intent2 = new Intent(mContext, ChangePasswordActivity.class);
                // Started without a result, because ChangePasswordActivity writes the new password
                // value itself and the visible rows do not change.
                startActivity(intent2);
                break;
            case R.id.rl_log_off://注销
               windows(mContext,view);
                break;
        }
    }
    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session covers the time
        // this screen is in front.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, " ---requestCode--------- "+requestCode);
        Log.i(TAG, " ---resultCode--------- "+resultCode);
        switch (requestCode)
        {
            // For request 11, result 110 means a password now exists, so the UI switches to the
            // same change-password pair that initView picks for a non-empty password.
            case 11:
                if (resultCode == 110) {
                    rl_change_pwd.setVisibility(View.VISIBLE);
                    view_change_pwd.setVisibility(View.VISIBLE);
                    rl_set_pwd.setVisibility(View.GONE);
                    view_set_pwd.setVisibility(View.GONE);
                }
                break ;
            case 12:
                if (resultCode == 120) {
                    // The new number is read back from preferences rather than from the result
                    // intent, so it is shown only if the phone-change chain has written it there.
                    SharedPrefUtil sharedPrefUtil   = new SharedPrefUtil(mContext, "UserInfor");
                    phone = sharedPrefUtil.getString("phone", null);
                    if (!PublicUtils.isEmpty(phone)) {
                        tv_phone.setText(phone);
                    }
                }
                break ;
        }

    }
    /**
     * 注销弹窗
     * @param context
     * @param view
     */
    public void windows(Context context, View view) {
        //关联popup_signout布局
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_signout, null);
        // Reuses the popup_signout layout and overwrites its tip and explanation texts with the
        // cancellation prompt.
        TextView tv_tips = popupView.findViewById(R.id.tv_tips);
        TextView tv_explain = popupView.findViewById(R.id.tv_explain);
        tv_tips.setText("确定注销？");
        tv_explain.setText("注销后无法恢复");
        //关闭
        TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupW.dismiss();
            }
        });
        //确定注销
        TextView tv_determine   = popupView.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // withdraw only starts the request, so the popup closes immediately and the
                // outcome arrives later through gethot2.
                withdraw();
                popupW.dismiss();
            }
        });
        popupW = new PopupWindow(popupView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupW.setTouchable(true);
        //点击消失事件
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window brightness, undoing the 0.4 dimming applied just before
                // showing; this runs on every dismissal, whether by cancel, confirm or an outside
                // touch.
                PublicUtils.getAttributes(AccountSecurityActivity.this,1.0f);
            }
        });
        //控制键盘是否可以获得焦点
        popupW.setFocusable(true);
        //点击弹窗外部可关闭
        popupW.setOutsideTouchable(true);
        //背景变暗
        PublicUtils.getAttributes(this,0.4f);
        //显示在parent的中间 0 0相对于parent的偏移
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    //注销
    private void withdraw(){
        // The network call runs on a plain thread because execute() blocks; the UI is touched only
        // through gethot2 or runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String returnValue = null;
                try {
                    final OkHttpClient client = new OkHttpClient();
                    // The form carries no fields, so the account is identified only by the token
                    // header.
                    FormBody formBody = new FormBody.Builder()
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.withdraw_url)
                            .post(formBody)
                            .addHeader("token",token)
                            .build();
                    final Response response = client.newCall(request).execute();
                    if (response.body() != null) {
                        returnValue = response.body().string();
                    }
                    Log.e(TAG, "-注销-----------" + returnValue);
                    Message msg = new Message();
                    msg.obj = returnValue;  // 将Json数据放入到消息msg当中
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any network or I/O failure a generic toast is posted to the main thread;
                    // the popup is already gone and nothing else changes.
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();

    }
    /**
     * Created on the main thread together with the activity, so handleMessage runs there and may
     * show toasts and call finish().
     */
    public Handler gethot2 = new Handler() {
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                // If parseReply returns null, handling ends without a toast.
                SuccessfulBean successfulBean = PublicUtils.parseReply(mContext, msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) return;
                // The server message is shown for both success and failure; only code 0 counts as
                // success.
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
                if (successfulBean.getCode() == 0) {
                    SharedPrefUtil sharedPrefUtil   = new SharedPrefUtil(mContext, "UserInfor");
                    // Clearing the whole "UserInfor" file removes the token, phone and password
                    // together. The EventBus event then lets subscribed screens react to the
                    // sign-out before this one closes.
                    sharedPrefUtil.clear();
                    EventBus.getDefault().post(new SignoutSuccessBean());
                    finish();
                }
            }
        }
    };
}
