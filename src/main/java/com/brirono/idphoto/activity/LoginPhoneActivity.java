/*
 * Runs the sign-in screen that uses a phone number and an SMS code. Clicks go through onClick: the
 * code button checks the number and calls sendcode, and the OK button runs initLogin's checks and
 * then login. Both network calls run on a new background thread and pass the raw JSON to a Handler
 * (gethot1 or gethot2) that parses it and updates the UI. A successful code request starts the
 * shared 60-second CountDownTimer, which disables the resend button. A successful login saves the
 * profile to shared preferences, posts LoginSuccessBean on EventBus and closes the screen.
 */
package com.brirono.idphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.LoginBean;
import com.brirono.idphoto.bean.LoginSuccessBean;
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
 * Handles its own clicks, so every view that initView registers ends up in onClick.
 */
public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginPhoneActivity.class.getSimpleName();
    /**
     * Holds the Secure ANDROID_ID read in onCreate, which login sends as the idfa form field.
     */
    private String szImei;
    /**
     * The activity itself, kept so the anonymous Handler and Thread bodies can build toasts and
     * intents.
     */
    private Context mContext;
    private EditText mPhone, mEtCode;
    private TextView mPhoneCode;
    private CheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        szImei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mContext = this;
        // initView must run after setContentView, because findViewById only finds views once the
        // layout is set.
        initView();
    }

    private void initView() {
        RelativeLayout rl_back = this.findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        mPhone = findViewById(R.id.phone);
        mEtCode = findViewById(R.id.et_code);
        mPhoneCode = findViewById(R.id.phone_code);
        mPhoneCode.setOnClickListener(this);
        TextView password_login = findViewById(R.id.password_login);
        password_login.setOnClickListener(this);
        Button ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);
        checkbox = findViewById(R.id.checkbox);
        TextView useragreement = findViewById(R.id.useragreement);
        useragreement.setOnClickListener(this);
        TextView privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case matches one view registered in initView; any other id matches no case and
        // nothing happens.
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.phone_code:
                String phone = mPhone.getText().toString();
                // Emptiness is checked first, so an empty field gets its own prompt instead of the
                // format message from the isMobileNO check.
                if (PublicUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PublicUtils.isMobileNO(phone)) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is not disabled here; it stays clickable until gethot1 sees code 0
                // and starts the timer.
                sendcode(phone);
                break;
            case R.id.password_login:
                Intent intent = new Intent(mContext, LoginPasswordActivity.class);
                startActivity(intent);
                // Calling finish replaces this screen with the password screen instead of stacking
                // them, so Back from there does not return here.
                finish();
                break;
            case R.id.ok:
                initLogin();
                break;
            case R.id.useragreement:
                Intent intent1 = new Intent(mContext, AgreementActivity.class);
                intent1.putExtra("titlename", "用户协议");
                // Both agreement links open the same activity and differ only in their titlename
                // and xy_url extras.
                intent1.putExtra("xy_url", MyApis.INDEX_URL);
                startActivity(intent1);
                break;
            case R.id.privacy:
                Intent intent2 = new Intent(mContext, AgreementActivity.class);
                intent2.putExtra("titlename", "隐私政策");
                intent2.putExtra("xy_url", MyApis.POLICY_URL);
                startActivity(intent2);
                break;
        }
    }

    public void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below, so Umeng analytics sees when the page is shown
        // and hidden.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Checks run in order: phone present, phone format, code present, agreement box ticked. The
     * first failure shows a toast and stops, so only a form that passes all four reaches login.
     */
    private void initLogin() {
        String phone = mPhone.getText().toString();
        String code = mEtCode.getText().toString();
        if (PublicUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PublicUtils.isMobileNO(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PublicUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkbox.isChecked()) {
            Toast.makeText(mContext, "请勾选用户协议", Toast.LENGTH_SHORT).show();
            return;
        }
        login(phone, code, szImei);
    }

    /**
     * Counts 60 s in 1 s steps. For example, a tick with millisUntilFinished 45300 gives
     * 45300/1000 = 45, so the button shows 45 with the resend suffix and stays disabled. onFinish
     * restores the label and enables the button again.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
            Log.e(TAG, "---倒计时---- " + seconds);
            mPhoneCode.setText(seconds + "s后重发");
            mPhoneCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            Log.v(TAG, "---倒计时完成---- ");
            mPhoneCode.setText("获取验证码");
            mPhoneCode.setEnabled(true);
        }
    };
    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Cancelling stops ticks that would write to mPhoneCode after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Created in a field initializer on the main thread, so the no-argument Handler binds to the
     * main Looper and handleMessage can touch views.
     */
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message mesage) {
            String json = mesage.obj.toString();
            if (!PublicUtils.isEmpty(json)) {
                SuccessfulBean obj = PublicUtils.parseReply(mContext, json, SuccessfulBean.class);
                // A null parse result ends handling with no toast at all.
                if (obj == null) {
                    return;
                }
                if (obj.getCode() == 0) {
                    //验证码
                    // onDestroy drops the timer when the screen was left before the reply
                    if (timer != null) {
                        timer.start();
                    }
                }
                // Shown for success and failure alike, with the server's own message text.
                Toast.makeText(mContext, obj.getMsg(), Toast.LENGTH_SHORT).show();

            }
        }
    };
    /**
     * Bound to the main Looper the same way as gethot1, and handles the login reply.
     */
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message mesage) {
            String json = mesage.obj.toString();
            if (!PublicUtils.isEmpty(json)) {
                LoginBean obj = PublicUtils.parseReply(mContext, json, LoginBean.class);
                if (obj == null) {
                    return;
                }
                // Code 0 is treated as success; any other code only shows the server message.
                if (obj.getCode() == 0) {
                    Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
                    LoginBean.ResultBean bean = obj.getResult();
                    if (bean!=null){
                        String id = bean.getId();//id
                        String phone = bean.getPhone();//手机号
                        String nickname = bean.getNickname();//昵称
                        String uhead = bean.getUhead();//头像
                        String password = bean.getPassword();//密码
                        String ip = bean.getIp();//用户IP
                        String appid = bean.getAppid();//appid
                        String openid = bean.getOpenid();//openid
                        String email = bean.getEmail();//邮箱
                        String uvip = bean.getUvip();//VIP
                        String token = bean.getToken();//token
                        // Saves each profile field under a fixed key in the UserInfor preference
                        // file, so code that reads it must use the same file and key names.
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
                        sharedPrefUtil.putString("user_id", id);
                        sharedPrefUtil.putString("phone", phone);
                        sharedPrefUtil.putString("nickname", nickname);
                        sharedPrefUtil.putString("uhead", uhead);
                        // The returned password is stored as its passwordDigest, not as received.
                        sharedPrefUtil.putString("password", PublicUtils.passwordDigest(password));
                        sharedPrefUtil.putString("ip", ip);
                        sharedPrefUtil.putString("appid", appid);
                        sharedPrefUtil.putString("openid", openid);
                        sharedPrefUtil.putString("email", email);
                        sharedPrefUtil.putString("uvip", uvip);
                        sharedPrefUtil.putString("token", token);
                        sharedPrefUtil.commit();
                        // Posted only after the preferences are committed.
                        EventBus.getDefault().post(new LoginSuccessBean());
                        // When the reply carries an empty password, SetPasswordActivity opens with
                        // pwd_tpye 10 before this screen closes.
                        if (PublicUtils.isEmpty(password)) {
                            Intent intent = new Intent(mContext, SetPasswordActivity.class);
                            intent.putExtra("pwd_tpye", 10);
                            startActivity(intent);
                        }
                        // finish sits inside the null check, so a success reply without a result
                        // leaves the screen open after the toast.
                        finish();
                    }

                } else {

                    Toast.makeText(mContext, obj.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * 获取验证码
     *
     * @param phone
     */
    private void sendcode(final String phone) {
        Log.e(TAG, "-验证码---phone--------" + phone);
        // The blocking OkHttp execute call runs on a new thread, because Android does not allow
        // network calls on the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody body = new FormBody.Builder().add("phone", phone).build();
                    Request request = new Request.Builder().url(MyApis.SENDCODE_URL).post(body).build();
                    Response response = client.newCall(request).execute();
                    String json = null;
                    // With no body, json stays null and is still sent to gethot1.
                    if (response.body() != null) {
                        json = response.body().string();
                    }
                    Log.e(TAG, "-验证码-----------" + json);
                    Message message = new Message();
                    message.obj = json;
                    gethot1.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a network failure, shows the request_failed string;
                    // runOnUiThread is needed because this code runs on the background thread.
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }
    /**
     * 手机验证码登录
     *
     * @param phone
     */
    private void login(final String phone,final String code,final String idfa) {
        Log.e(TAG, "-phone-----------" + phone);
        Log.e(TAG, "-idfa-----------" + idfa);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Sent as an application/x-www-form-urlencoded form with phone, code and the
                    // device id in the idfa field.
                    FormBody body = new FormBody.Builder().add("phone", phone).add("code", code).add("idfa", idfa).build();
                    Request request = new Request.Builder().url(MyApis.LOGIN_URL).post(body).build();
                    Response response = client.newCall(request).execute();
                    if (response.body() == null) {
                        // Without a body the thread ends here and gethot2 is never called, so the
                        // user gets no feedback.
                        return;
                    }
                    String json = response.body().string();
                    // the response carries the password and token, so only its size is logged
                    Log.e(TAG, "-手机号登录-----------" + json.length());
                    Message message = new Message();
                    message.obj = json;
                    // sendMessage queues the JSON for gethot2's handleMessage on the main thread.
                    gethot2.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }
}
