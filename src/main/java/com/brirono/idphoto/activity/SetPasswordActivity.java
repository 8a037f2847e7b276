/*
 * Sets a first password for a user who signed in with a code. It reuses ForgetPassword2Activity's
 * screen and input checks, changes the title and returns 110 as the success result code. retrieve
 * is overridden so that only the new password is posted to UPPASSWORD_URL, with the stored token
 * as a header instead of phone and code. The raw reply goes to the inherited gethot2 handler.
 */
package com.brirono.idphoto.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.SharedPrefUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置密码（验证码登录后还没有密码时）：与找回密码同一页面和检查，新密码凭 token 提交，成功时返回 110
 */
public class SetPasswordActivity extends ForgetPassword2Activity {

    private static final String TAG = SetPasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        // Runs after the parent's onCreate has set the layout, so the view exists and this text
        // replaces any title set there.
        tv_titile_name.setText("设置密码");
    }

    @Override
    protected int successResult() {
        return 110;
    }

    // 设置密码
    @Override
    protected void retrieve(final String phone, final String code, final String newpassword) {

        // The token is read on the calling thread before the worker starts, so the worker uses a
        // fixed value.
        final String token = new SharedPrefUtil(this, "UserInfor").getString("token", null);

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
                    // The message carries the raw reply body; parsing it and acting on the result
                    // are left to the inherited handler.
                    gethot2.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure toast is posted back to the UI thread, because a Toast cannot be
                    // shown from this worker thread.
                    runOnUiThread(() -> Apiutils.SetToast(SetPasswordActivity.this, R.string.request_failed));
                }
            }
        }).start();
    }
}
