/*
 * First step of password recovery: it collects a phone number, asks the server to text a
 * verification code, and passes the number and the typed code to ForgetPassword2Activity. Tapping
 * the code button validates the number, and sendcode posts it on a worker thread. The reply string
 * travels to gethot1 on the main thread, which starts the 60-second countdown only when the reply
 * code is 0, and the countdown keeps the button disabled until it ends. The code itself is not
 * checked here, because the second screen sends it along with the new password. A result of 50
 * from that screen closes this one too.
 */
package com.brirono.idphoto.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ForgetPassword1Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ForgetPassword1Activity.class.getSimpleName();

    /**
     * Both fields are read again on each tap, and the typed code is only checked for emptiness
     * before it is forwarded.
     */
    private EditText et_mobile, et_code;

    private TextView phone_code;

    /**
     * Holds the activity itself so the worker-thread failure callback and the handler can show
     * toasts.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password1);

        mContext = this;

        initView();
    }

    private void initView() {

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.forget_password);

        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        phone_code = findViewById(R.id.phone_code);
        Button next_step = findViewById(R.id.next_step);

        phone_code.setOnClickListener(this);
        next_step.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_back:
                finish();
                break;

            case R.id.phone_code:

                String mobile = et_mobile.getText().toString();

                // These checks run on every code request so an empty or malformed number never
                // reaches the server. They repeat for the next step because the number can be
                // edited after the code was sent.
                if (PublicUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!PublicUtils.isMobileNO(mobile)) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                sendcode(mobile);

                break;

            case R.id.next_step:

                String et_mobile1 = et_mobile.getText().toString();
                String et_code1 = et_code.getText().toString();

                if (PublicUtils.isEmpty(et_mobile1)) {
                    Toast.makeText(mContext, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!PublicUtils.isMobileNO(et_mobile1)) {
                    Toast.makeText(this, R.string.enter_correct_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (PublicUtils.isEmpty(et_code1)) {
                    Toast.makeText(mContext, R.string.enter_verification_code, Toast.LENGTH_SHORT).show();
                    return;
                }


                // The code goes to the next screen unverified. Request code 5 is what
                // onActivityResult matches to close this screen after a successful reset.
                Intent intent = new Intent(mContext, ForgetPassword2Activity.class);
                intent.putExtra("mobile", et_mobile1);
                intent.putExtra("code", et_code1);
                startActivityForResult(intent, 5);

                break;

            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 5:
                // 50 is the value ForgetPassword2Activity.successResult returns once the server
                // accepts the new password. Any other result, such as backing out, leaves this
                // screen open for another try.
                if (resultCode == 50) {
                    finish();
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call to mark this screen's session for analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    // 获取验证码
    private void sendcode(final String phone) {

        Log.e(TAG, "-验证码---phone--------" + phone);

        // The request uses the blocking execute, so it runs on a new thread. It reports back to
        // the UI only through the gethot1 message or through runOnUiThread on failure.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    OkHttpClient mOkHttpClient = new OkHttpClient();

                    FormBody.Builder mBuilder = new FormBody.Builder()
                            .add("phone", phone)
                            .add("type", "1");
                    RequestBody formBody = mBuilder.build();
                    Request request = new Request.Builder().url(MyApis.SENDCODE_URL).post(formBody).build();
                    Call call = mOkHttpClient.newCall(request);
                    Response response = call.execute();

                    // The whole body is read as one string and passed on untouched, and parsing
                    // happens on the main thread in gethot1.
                    String result = response.body().string();
                    Log.e(TAG, "-验证码-----------" + result);

                    Message message = new Message();
                    message.obj = result;
                    gethot1.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including no network, only shows a failure toast. The
                    // countdown is not started, so the button stays usable.
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }

    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread where views and toasts may be touched.
     */
    @SuppressLint("HandlerLeak")
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String s = msg.obj.toString();

            if (!PublicUtils.isEmpty(s)) {

                SuccessfulBean successfulBean = PublicUtils.parseReply(mContext, s, SuccessfulBean.class);

                if (successfulBean == null) {
                    return;
                }

                int code = successfulBean.getCode();

                // Only a code of 0 starts the countdown, while the server's message below is shown
                // for every parsed reply, so errors reach the user too.
                if (code == 0) {

                    // onDestroy drops the timer when the screen was left before the reply
                    if (timer != null) {
                        timer.start();
                    }

                }
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs for 60 seconds with a tick each second. It is built along with the activity but started
     * only by gethot1.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates, so with 59,400 ms left this shows 59 followed by the
            // resend text.
            long seconds = millisUntilFinished / 1000;
            Log.e(TAG, "---倒计时---- " + seconds);
            phone_code.setText(seconds + "s后重发");

            // Disabled on every tick so a second code request cannot be sent until onFinish
            // enables the button again.
            phone_code.setEnabled(false);

        }

        @Override
        public void onFinish() {

            Log.v(TAG, "---倒计时完成---- ");
            phone_code.setText("获取验证码");

            phone_code.setEnabled(true);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops further ticks from writing to the views of a destroyed screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
