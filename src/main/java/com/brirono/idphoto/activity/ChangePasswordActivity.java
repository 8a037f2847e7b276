/*
 * Change-password screen. When complete is tapped, it validates the old password and two entries
 * of the new one, then posts both passwords with the session token to UPPASSWORD_URL on a worker
 * thread. The raw reply goes to gethot2 on the main thread. On code 0, gethot2 stores
 * PublicUtils.passwordDigest of the new password under "password" in "UserInfor" and closes the
 * screen. The new password is kept in the newpwd field between the tap and the reply, because the
 * handler reads it from there.
 */
package com.brirono.idphoto.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.SuccessfulBean;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改密码
 */

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    private Context mContext;
    private EditText et_oldpwd,et_newpwd,et_newpwd_again;
    /**
     * Set on every complete tap, before validation, and read later by gethot2; a second tap before
     * the reply arrives overwrites it.
     */
    private String newpwd;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mContext = ChangePasswordActivity.this;
        token   = new SharedPrefUtil(mContext, "UserInfor").getString("token", null);
        initView();
    }
    private void initView() {
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.change_password);
        et_oldpwd = findViewById(R.id.et_oldpwd);
        et_newpwd = findViewById(R.id.et_newpwd);
        et_newpwd_again = findViewById(R.id.et_newpwd_again);
        Button complete = findViewById(R.id.complete);

        //设置监听
        rl_back.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.complete:
                String oldpwd = et_oldpwd.getText().toString();
                newpwd = et_newpwd.getText().toString();
                String newpwd_again = et_newpwd_again.getText().toString();
                // Checks run in a fixed order and stop at the first failure, so only one toast
                // appears: old empty, new empty, new length, repeat empty, then mismatch.
                if (PublicUtils.isEmpty(oldpwd)) {
                    Toast.makeText(mContext, R.string.enter_old_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PublicUtils.isEmpty(newpwd)) {
                    Toast.makeText(mContext, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length is counted in UTF-16 chars, and 6 to 20 inclusive passes: "abcde" (5) is
                // rejected, while a 20-char entry is accepted.
                if (newpwd.length() < 6 || newpwd.length() > 20) {
                    Toast.makeText(mContext, R.string.new_password_length, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PublicUtils.isEmpty(newpwd_again)) {
                    Toast.makeText(mContext, R.string.enter_new_password_again, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request is sent only when the two new entries match exactly, with case
                // counted.
                if (newpwd.equals(newpwd_again)) {
                    uppassword(oldpwd,newpwd);
                }else {
                    Toast.makeText(mContext, R.string.password_inconsistency, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    //修改密码
    private void uppassword(String oldpassword ,String newpassword){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String returnValue = null;
                try {
                    final OkHttpClient client = new OkHttpClient();
                    // The typed text is sent unchanged under the form keys oldpassword and
                    // newpassword.
                    FormBody formBody = new FormBody.Builder()
                            .add("oldpassword", oldpassword)
                            .add("newpassword", newpassword)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.UPPASSWORD_URL)
                            .post(formBody)
                            .addHeader("token",token)
                            .build();
                    final Response response = client.newCall(request).execute();
                    returnValue = response.body().string();
                    Log.e(TAG, "-修改密码-----------" + returnValue);
                    Message msg = new Message();
                    msg.obj = returnValue;  // 将Json数据放入到消息msg当中
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the screen stays open, so the user can try again.
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();

    }
    /**
     * Built on the main thread when the activity is constructed, so the toast and finish() run on
     * the UI thread.
     */
    public Handler gethot2 = new Handler() {
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean successfulBean = PublicUtils.parseReply(mContext, msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) return;
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
                if (successfulBean.getCode() == 0) {
                    SharedPrefUtil sharedPrefUtil   = new SharedPrefUtil(mContext, "UserInfor");
                    // The stored value is the digest, not the typed text; AccountSecurityActivity
                    // only checks whether this key is non-empty to decide which password row to
                    // show.
                    sharedPrefUtil.putString("password",PublicUtils.passwordDigest(newpwd));
                    // commit follows putString here so the digest is written before the screen
                    // finishes.
                    sharedPrefUtil.commit();
                    finish();
                }
            }
        }
    };
}
