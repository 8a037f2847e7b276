/*
 * Password login screen: it validates the phone number, the password and the agreement checkbox,
 * then posts them with the device's Android ID to the login endpoint on a worker thread. The reply
 * string goes to gethot2 on the main thread. On code 0, gethot2 stores the returned user fields
 * and token in the "UserInfor" preferences, posts a LoginSuccessBean on the default EventBus and
 * closes the screen. The screen also links to password recovery, code login, and the agreement and
 * privacy pages, and a toggle shows or hides the password.
 */
package com.brirono.idphoto.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.LoginBean;
import com.brirono.idphoto.bean.LoginSuccessBean;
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

import org.greenrobot.eventbus.EventBus;

public class LoginPasswordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = LoginPasswordActivity.class.getSimpleName();

    private EditText etPhone, etPassword;

    /**
     * Holds Settings.Secure.ANDROID_ID, which is read once in onCreate and sent as the idfa form
     * field on each attempt.
     */
    private String szImei;

    /**
     * Must be checked before any login request is sent.
     */
    private CheckBox checkbox;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);

        szImei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        mContext = this;

        initView();
    }

    private void initView() {

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        ToggleButton togglePwd = findViewById(R.id.togglePwd);

        TextView forget_password = findViewById(R.id.forget_password);
        TextView code_login = findViewById(R.id.code_login);
        Button ok = findViewById(R.id.ok);

        // The toggle drives onCheckedChanged, which switches how the password field is displayed.
        togglePwd.setOnCheckedChangeListener(this);
        forget_password.setOnClickListener(this);
        code_login.setOnClickListener(this);
        ok.setOnClickListener(this);

        checkbox = findViewById(R.id.checkbox);
        TextView useragreement = findViewById(R.id.useragreement);
        TextView privacy = findViewById(R.id.privacy);

        useragreement.setOnClickListener(this);
        privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_back:
                finish();
                break;

            case R.id.forget_password:
                // Starts recovery on top of this screen, which stays open. ForgetPassword1Activity
                // closes itself after a successful reset, which returns the user here.
                startActivity(new Intent(mContext, ForgetPassword1Activity.class));
                break;

            case R.id.ok:
                initLogin();
                break;

            case R.id.useragreement:
                // Both agreement links open the same AgreementActivity and differ only in their
                // title and URL extras.
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("titlename", "用户协议");
                intent.putExtra("xy_url", MyApis.INDEX_URL);
                startActivity(intent);
                break;

            case R.id.privacy:
                Intent intent2 = new Intent(mContext, AgreementActivity.class);
                intent2.putExtra("titlename", "隐私政策");
                intent2.putExtra("xy_url", MyApis.POLICY_URL);
                startActivity(intent2);
                break;

            case R.id.code_login:
                // Switching to code login replaces this screen instead of stacking on top of it.
                startActivity(new Intent(mContext, LoginPhoneActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The checks run in order and stop at the first failure with a toast: empty phone, malformed
     * phone, empty password, then unchecked agreement. Only after all of them pass is the request
     * sent.
     */
    private void initLogin() {

        String phone = etPhone.getText().toString();
        String password = etPassword.getText().toString();

        if (PublicUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!PublicUtils.isMobileNO(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (PublicUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkbox.isChecked()) {
            Toast.makeText(mContext, "请勾选用户协议", Toast.LENGTH_SHORT).show();
            return;
        }

        pwdlogin(phone, password, szImei);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            //状态为on时执行的方法
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置为文本可见状态
        } else {
            //状态为off时执行的方法
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置文字不可见
        }
    }


    // 密码登录
    private void pwdlogin(final String phone, final String password, final String idfa) {

        Log.e(TAG, "-phone-----------" + phone);
        Log.e(TAG, "-idfa-----------" + idfa);

        // The request uses the blocking execute on its own thread. The UI hears back only through
        // gethot2 or the failure toast.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    OkHttpClient mOkHttpClient = new OkHttpClient();

                    FormBody.Builder mBuilder = new FormBody.Builder()
                            .add("phone", phone)
                            .add("password", password)
                            .add("idfa", idfa);
                    RequestBody formBody = mBuilder.build();
                    Request request = new Request.Builder().url(MyApis.LOGIN_URL).post(formBody).build();
                    Call call = mOkHttpClient.newCall(request);
                    Response response = call.execute();

                    // A missing body ends the thread with no message or toast, so the screen
                    // simply stays as it was.
                    if (response.body() == null) {
                        return;
                    }

                    String result = response.body().string();
                    // the response carries the password and token, so only its size is logged
                    Log.e(TAG, "-密码登录-----------" + result.length());

                    Message message = new Message();
                    message.obj = result;
                    gethot2.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including no network, shows a failure toast and leaves the
                    // input in place.
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }


    /**
     * Bound to the main thread's looper because it is created with the activity, so handleMessage
     * can update views and show toasts.
     */
    @SuppressLint("HandlerLeak")
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String s = msg.obj.toString();

            if (!PublicUtils.isEmpty(s)) {

                LoginBean bean = PublicUtils.parseReply(mContext, s, LoginBean.class);

                if (bean == null) {
                    return;
                }

                int code = bean.getCode();

                // Success is code 0. Any other code shows the server's message, and the screen
                // stays open for another attempt.
                if (code == 0) {

                    Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();

                    LoginBean.ResultBean result = bean.getResult();

                    // With a null result, the success toast has already been shown, but nothing is
                    // saved and the screen stays open.
                    if (result != null) {
                        String id = result.getId();
                        String phone = result.getPhone();
                        String nickname = result.getNickname();
                        String uhead = result.getUhead();
                        String password = result.getPassword();
                        String ip = result.getIp();
                        String appid = result.getAppid();
                        String openid = result.getOpenid();
                        String email = result.getEmail();
                        String uvip = result.getUvip();
                        String token = result.getToken();

                        // All user fields go into one preferences file and are saved together by
                        // commit before the LoginSuccessBean event is posted. A subscriber reading
                        // "UserInfor" therefore finds the new values. The password is stored only
                        // as its digest, matching what the recovery screen writes.
                        SharedPrefUtil sp = new SharedPrefUtil(mContext, "UserInfor");
                        sp.putString("user_id", id);
                        sp.putString("phone", phone);
                        sp.putString("nickname", nickname);
                        sp.putString("uhead", uhead);
                        sp.putString("password", PublicUtils.passwordDigest(password));
                        sp.putString("ip", ip);
                        sp.putString("appid", appid);
                        sp.putString("openid", openid);
                        sp.putString("email", email);
                        sp.putString("uvip", uvip);
                        sp.putString("token", token);
                        sp.commit();

                        // 发送登录成功标识
                        EventBus.getDefault().post(new LoginSuccessBean());

                        finish();
                    }

                } else {
                    Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
