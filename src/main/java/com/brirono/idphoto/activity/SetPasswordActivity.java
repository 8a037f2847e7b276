package com.brirono.idphoto.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.SuccessfulBean;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置密码（验证码登录后还没有密码时）
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SetPasswordActivity.class.getSimpleName();

    private Context mContext;

    private EditText et_newpwd, et_newpwd_again;

    private String newpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password2);

        mContext = this;

        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText("设置密码");

        et_newpwd = findViewById(R.id.et_newpwd);
        et_newpwd_again = findViewById(R.id.et_newpwd_again);
        findViewById(R.id.complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_back:
                finish();
                break;

            case R.id.complete:

                newpwd = et_newpwd.getText().toString();
                String newpwd_again = et_newpwd_again.getText().toString();

                if (PublicUtils.isEmpty(newpwd)) {
                    Toast.makeText(mContext, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (newpwd.length() < 6 || newpwd.length() > 20) {
                    Toast.makeText(mContext, R.string.new_password_length, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (PublicUtils.isEmpty(newpwd_again)) {
                    Toast.makeText(mContext, R.string.enter_new_password_again, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (newpwd.equals(newpwd_again)) {
                    setPassword(newpwd);
                } else {
                    Toast.makeText(mContext, R.string.password_inconsistency, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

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

    // 设置密码
    private void setPassword(final String newpassword) {

        final String token = new SharedPrefUtil(mContext, "UserInfor").getString("token", null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("newpassword", newpassword)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.UPPASSWORD_URL)
                            .post(formBody)
                            .addHeader("token", token)
                            .build();
                    Response response = client.newCall(request).execute();

                    String result = response.body().string();
                    Log.e(TAG, "-设置密码-----------" + result);

                    Message message = new Message();
                    message.obj = result;
                    gethot2.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String s = msg.obj.toString();

            if (!PublicUtils.isEmpty(s)) {

                SuccessfulBean successfulBean = new Gson().fromJson(s, SuccessfulBean.class);

                if (successfulBean == null) {
                    return;
                }

                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();

                if (successfulBean.getCode() == 0) {

                    SharedPrefUtil sp = new SharedPrefUtil(mContext, "UserInfor");
                    sp.putString("password", newpwd);
                    sp.commit();

                    setResult(110);
                    finish();
                }
            }
        }
    };

}
