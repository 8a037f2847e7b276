/*
 * Second step of password recovery: it takes the phone number and verification code passed in by
 * ForgetPassword1Activity, checks the new password typed twice, and posts all three to the server.
 * retrieve runs the request on a worker thread and hands the reply string to gethot2 on the main
 * thread. When the reply code is 0, a digest of the new password is saved in the "UserInfor"
 * preferences and the screen finishes with the result from successResult, which makes the first
 * screen close in turn.
 */
package com.brirono.idphoto.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ForgetPassword2Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ForgetPassword2Activity.class.getSimpleName();

    /**
     * Filled from the launching intent in initView, and null when those extras are absent.
     */
    private String mobile, code;

    private EditText et_newpwd, et_newpwd_again;

    private Context mContext;

    /**
     * Kept as a field because gethot2 needs the password later, when the reply arrives, to store
     * its digest. It is overwritten on each tap of complete.
     */
    private String newpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password2);

        mContext = this;

        initView();
    }

    private void initView() {

        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        code = intent.getStringExtra("code");

        Log.e(TAG, "mobile---------- " + mobile);
        Log.e(TAG, "code---------- " + code);

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.forget_password);

        et_newpwd = findViewById(R.id.et_newpwd);
        et_newpwd_again = findViewById(R.id.et_newpwd_again);
        Button complete = findViewById(R.id.complete);

        complete.setOnClickListener(this);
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

                // The checks stop at the first failure: empty, then a length of 6 to 20 inclusive
                // (5 and 21 are rejected, 6 and 20 pass), then an empty confirmation, then
                // equality.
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

                // Only an exact, case-sensitive match sends the request, and the code from the
                // first screen is sent unchanged.
                if (newpwd.equals(newpwd_again)) {

                    retrieve(mobile, code, newpwd);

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

    // 找回密码
    protected void retrieve(final String phone, final String code, final String newpassword) {

        Log.e(TAG, "---phone---------" + phone);
        Log.e(TAG, "---code---------" + code);

        // The request uses the blocking execute, so it runs on its own thread. Results come back
        // only through gethot2 or runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    OkHttpClient mOkHttpClient = new OkHttpClient();

                    FormBody.Builder mBuilder = new FormBody.Builder()
                            .add("phone", phone)
                            .add("code", code)
                            .add("newpassword", newpassword);
                    RequestBody formBody = mBuilder.build();
                    Request request = new Request.Builder().url(MyApis.RETRIEVE_URL).post(formBody).build();
                    Call call = mOkHttpClient.newCall(request);
                    Response response = call.execute();

                    String result = response.body().string();
                    Log.e(TAG, "-找回密码-----------" + result);

                    Message message = new Message();
                    message.obj = result;
                    gethot2.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception the user sees a failure toast, and the screen stays open
                    // with its input intact.
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }

    // 成功时返回的结果码
    protected int successResult() {
        // ForgetPassword1Activity closes only when it receives exactly 50, so an override
        // returning another value would leave that screen open.
        return 50;
    }

    /**
     * Created with the activity on the main thread, so handleMessage may show toasts and finish
     * the screen.
     */
    @SuppressLint("HandlerLeak")
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String s = msg.obj.toString();

            if (!PublicUtils.isEmpty(s)) {

                SuccessfulBean successfulBean = PublicUtils.parseReply(mContext, s, SuccessfulBean.class);

                if (successfulBean == null) {
                    return;
                }

                // The server's message is shown for every parsed reply, success or not. Only code
                // 0 goes on to save the password and close the screen.
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();

                int code = successfulBean.getCode();

                if (code == 0) {

                    SharedPrefUtil sp = new SharedPrefUtil(mContext, "UserInfor");
                    // Stores the digest of the password captured at tap time, under the same key
                    // and digest the login screen uses, so both screens keep the password in one
                    // stored form.
                    sp.putString("password", PublicUtils.passwordDigest(newpwd));
                    sp.commit();

                    // Setting the result before finish is what lets the first screen's
                    // onActivityResult see 50 and close as well.
                    setResult(successResult());
                    finish();
                }
            }
        }
    };

}
