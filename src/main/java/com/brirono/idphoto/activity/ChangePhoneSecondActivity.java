/*
 * Second step of changing the phone number. The user enters a number and an SMS code; sendcode
 * requests the code and combination submits both, each on its own worker thread. Replies come back
 * as raw strings to gethot1 and gethot2 on the main thread. gethot1 starts the 60-second resend
 * countdown on success, and gethot2 on success opens ChangePhoneThirdActivity for request 22. A
 * 220 result from that screen makes this one return 210 and close, which ChangePhoneFirstActivity
 * passes upward as 120.
 */
package com.brirono.idphoto.activity;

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
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改手机号第二步
 */

public class ChangePhoneSecondActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChangePhoneSecondActivity.class.getSimpleName();
    private Context mContext;
    private EditText et_mobile,et_code;
    private TextView phone_code;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_second);
        mContext = ChangePhoneSecondActivity.this;
        SharedPrefUtil sharedPrefUtil   = new SharedPrefUtil(mContext, "UserInfor");
        // Used only by combination; sendcode sends no token.
        token   = sharedPrefUtil.getString("token", null);
        initView();
    }
    private void initView() {
        Intent intent    = getIntent();
        String phone     = intent.getStringExtra("phone");
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.change_phone_num);
        et_mobile = findViewById(R.id.et_mobile);
        et_code   = findViewById(R.id.et_code);
        phone_code   = findViewById(R.id.phone_code);
        Button determine   = findViewById(R.id.determine);
        //设置监听
        rl_back.setOnClickListener(this);
        phone_code.setOnClickListener(this);
        determine.setOnClickListener(this);
        // Prefills the number field with the value passed from the first step.
        if (!PublicUtils.isEmpty(phone)) {
            et_mobile.setText(phone);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.phone_code:
                // Same checks as the determine branch: empty first, then PublicUtils.isMobileNO,
                // each failure with its own toast.
                String mobile = et_mobile.getText().toString();
                if (PublicUtils.isEmpty(mobile)) {
                    Toast.makeText(mContext, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PublicUtils.isMobileNO(mobile)) {
                    Toast.makeText(this, R.string.enter_correct_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays enabled until a code-0 reply starts the countdown.
                sendcode(mobile);
                break;
            case R.id.determine://下一步
                String mobile2 = et_mobile.getText().toString();
                String code    = et_code.getText().toString();
                if (PublicUtils.isEmpty(mobile2)) {
                    Toast.makeText(mContext, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PublicUtils.isMobileNO(mobile2)) {
                    Toast.makeText(this, R.string.enter_correct_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code is checked only for emptiness; whether it is correct is left to the
                // server reply.
                if (PublicUtils.isEmpty(code)) {
                    Toast.makeText(mContext, R.string.enter_verification_code, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Phone and code go together in one request, with the token header.
                combination(mobile2,code);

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
    //验证码
    private void sendcode(String phone){
        Log.e(TAG, "-验证码---phone--------" + phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String returnValue = null;
                try {
                    final OkHttpClient client = new OkHttpClient();
                    // Posted as form field phone to SENDCODE_URL, with no token header.
                    FormBody formBody = new FormBody.Builder()
                            .add("phone", phone)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.SENDCODE_URL)
                            .post(formBody)
                            .build();
                    final Response response = client.newCall(request).execute();
                    returnValue = response.body().string();
                    Log.e(TAG, "-验证码-----------" + returnValue);
                    Message msg = new Message();
                    msg.obj = returnValue;  // 将Json数据放入到消息msg当中
                    gethot1.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();

    }
    public Handler gethot1 = new Handler() {
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean successfulBean = PublicUtils.parseReply(mContext, msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) return;
                // Only code 0 starts the countdown; on any other code the button stays usable and
                // only the server message is shown.
                if (successfulBean.getCode() == 0) {
                    // onDestroy drops the timer when the screen was left before the reply
                    if (timer != null) {
                        timer.start();
                    }
                }
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    //验证码倒计时
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, by integer division: 59000 ms gives 59 and 58999 ms gives 58.
            // The button is disabled on every tick.
            long time = millisUntilFinished / 1000;
            Log.e(TAG,"---倒计时---- " + time);
            phone_code.setText(time + "s后重发");
            phone_code.setEnabled(false);
        }

        public void onFinish() {
            Log.v(TAG,"---倒计时完成---- ");
            // Restores the label and re-enables the button so a new code can be requested.
            phone_code.setText("获取验证码");
            phone_code.setEnabled(true);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating phone_code after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    //更换绑定手机号
    private void combination(String phone,String code){
        Log.e(TAG, "---phone---------" + phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String returnValue = null;
                try {
                    final OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("phone", phone)
                            .add("code", code)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.combination_url)
                            .post(formBody)
                            .addHeader("token",token)
                            .build();
                    final Response response = client.newCall(request).execute();
                    if (response.body() != null) {
                        returnValue = response.body().string();
                    }
                    Log.e(TAG, "-修改手机号-----------" + returnValue);
                    Message msg = new Message();
                    msg.obj = returnValue;  // 将Json数据放入到消息msg当中
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure only shows a toast, and the entered number and code stay for
                    // another try.
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();

    }
    /**
     * The server message shows either way; on code 0, step three opens under request 22 and this
     * screen stays beneath it until that step reports 220.
     */
    public Handler gethot2 = new Handler() {
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean successfulBean = PublicUtils.parseReply(mContext, msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) return;
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
                if (successfulBean.getCode() == 0) {
                    Intent intent = new Intent(mContext, ChangePhoneThirdActivity.class);
                    startActivityForResult(intent,22);
                }
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            if (resultCode == 220) {
                // 210 is the result ChangePhoneFirstActivity waits for under request 21; any other
                // result leaves this screen open.
                setResult(210);
                finish();
            }
        }
    }
}
