/*
 * Lets a signed-in user replace their phone number in two network steps: ask the server to text a
 * code to the new number, then send the number and code along with the stored token. Each request
 * runs OkHttp synchronously on a new background thread and passes the raw reply string to a
 * main-thread Handler, which parses it into a SuccessfulBean and shows its message. On a code-0
 * reply, the send-code handler starts a 60-second countdown on the code button. On a code-0 reply,
 * the submit handler saves the new number, opens the success screen, sets result 220 and closes.
 * The field mobile is shared between the click handling and the submit handler.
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

public class ChangePhoneThirdActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = ChangePhoneThirdActivity.class.getSimpleName();
    private Context mContext;
    private EditText et_mobile;//新手机号码
    private EditText et_code;//验证码
    private TextView phone_code;
    /**
     * Read once in onCreate from the "UserInfor" preferences, with null when no token is stored,
     * and sent as the "token" header by combination.
     */
    private String token;
    /**
     * Overwritten from the input on every click of either button, and read later by gethot2 when
     * saving, so it holds the number from the most recent click rather than a copy tied to the
     * request.
     */
    private String mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_third);
        mContext = this;

        SharedPrefUtil sspUtil= new SharedPrefUtil(mContext, "UserInfor");
        token = sspUtil.getString("token", null);


        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView titile_name = findViewById(R.id.tv_titile_name);
        titile_name.setText(R.string.change_phone_num);
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        phone_code = findViewById(R.id.phone_code);
        phone_code.setOnClickListener(this);
        Button complete=findViewById(R.id.complete);
        complete.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.phone_code:
                //获取验证码
                mobile = et_mobile.getText().toString();
                if (PublicUtils.isEmpty(mobile)){
                    Toast.makeText(mContext, R.string.enter_phone_number,Toast.LENGTH_SHORT).show();
                    return;
                }else if (!PublicUtils.isMobileNO(mobile)){
                    Toast.makeText(this, R.string.enter_correct_phone_number,Toast.LENGTH_SHORT).show();
                    return;
                }
                //请求验证码
                sendcode(mobile);
                break;

            case R.id.complete:
                mobile = et_mobile.getText().toString();
                String code = et_code.getText().toString();
                if (PublicUtils.isEmpty(mobile)){
                    Toast.makeText(mContext, R.string.enter_phone_number,Toast.LENGTH_SHORT).show();
                    return;
                }else if (!PublicUtils.isMobileNO(mobile)){
                    Toast.makeText(this, R.string.enter_correct_phone_number,Toast.LENGTH_SHORT).show();
                    return;
                }else if (PublicUtils.isEmpty(code)) {
                    Toast.makeText(mContext, R.string.enter_verification_code,Toast.LENGTH_SHORT).show();
                    return;
                }


                // The checks run in order: empty number, bad number format, empty code. The first
                // one that fails shows its toast and returns, so the request is sent only when all
                // three pass.
                combination(mobile,code);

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

    /**
     * Runs for 60000 ms and ticks every 1000 ms. Each tick shows whole seconds left: for example,
     * 45500 ms left gives 45500 / 1000 = 45, shown as "45s后重发".
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        //1.CountDownTimer(long millisInFuture, long countDownInterval)
        //CountDownTimer中的第一个参数是millisInFuture，表示你想让Timer执行多久，即多少毫秒，
        // 第二个参数是countDownInterval，表示你每隔多久（毫秒）运行一次onTick()方法

        //更新时间按钮文字
        @Override
        public void onTick(long millisUntilFinished) {
            long num = millisUntilFinished / 1000;
            Log.e(TAG , "---倒计时---- "+num);
            phone_code.setText(num+"s后重发");
            // Disabling on every tick keeps the button from sending a second code request until
            // onFinish enables it again.
            phone_code.setEnabled(false);
        }
        // 执行完毕. 当时间走完时, 进行的操作, 即时间的关闭
        @Override
        public void onFinish() {
            Log.v(TAG , "---倒计时完成---- ");
            phone_code.setText("获取验证码");
            phone_code.setEnabled(true);
        }
    };

    /**
     * Builds a new OkHttpClient for each call and blocks the worker thread on execute(). Any
     * exception, including a null body at string(), skips the Handler message and posts the
     * failure toast to the UI thread instead.
     */
    private void sendcode(final String phone){
        Log.e(TAG, "-验证码---phone--------" + phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody body= new FormBody.Builder()
                            .add("phone",phone)
                            .build();
                    Request request= new Request.Builder()
                            .url(MyApis.SENDCODE_URL)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    String json = response.body().string();
                    Log.e(TAG, "-验证码-----------" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    gethot1.sendMessage(msg);
                } catch (Exception e) {
                    // On any failure the button stays enabled and the user is told to try again.
                    e.printStackTrace();
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }
    /**
     * Built without a Looper argument while the activity is being constructed, so it is bound to
     * the main thread and can touch views and show toasts. An empty reply does nothing, and an
     * unparsable one returns before any toast.
     */
    public Handler gethot1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!PublicUtils.isEmpty(msg.obj.toString())){
                SuccessfulBean info = PublicUtils.parseReply(mContext, msg.obj.toString(), SuccessfulBean.class);
                if(info==null){
                    return;
                }
                if(info.getCode()==0){
                    // The countdown starts only after the server answers with code 0. A failed
                    // send or unreadable reply leaves the button enabled so the user can retry at
                    // once. onDestroy drops the timer when the screen was left before the reply.
                    if (timer != null) {
                        timer.start();
                    }
                }
                // The server's message is shown for every parsed reply, so failures with a
                // non-zero code reach the user as well.
                Toast.makeText(mContext, info.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Posts phone and code to the change-number endpoint and sends the token as a header. Network
     * failures end in the same failure toast as sendcode.
     */
    private void combination(final String phone,final String code){
        Log.e(TAG, "---phone---------" + phone);
        Log.e(TAG, "---code---------" + code);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody body= new FormBody.Builder()
                            .add("phone",phone)
                            .add("code",code)
                            .build();
                    Request request= new Request.Builder()
                            .url(MyApis.combination_url)
                            .post(body)
                            .addHeader("token",token)
                            .build();
                    Response response = client.newCall(request).execute();
                    // Stays null when the response has no body, and that null is what the Message
                    // carries to gethot2.
                    String json = null;
                    if (response.body()!=null){
                        json = response.body().string();
                    }
                    Log.e(TAG, "-修改手机号-----------" + json);
                    Message msg = new Message();
                    msg.obj = json;
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }
    public Handler gethot2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Same reply handling as gethot1, except the toast comes first, so it shows whether or
            // not the change succeeded.
            if(!PublicUtils.isEmpty(msg.obj.toString())){
                SuccessfulBean info = PublicUtils.parseReply(mContext, msg.obj.toString(), SuccessfulBean.class);
                if(info==null){
                    return;
                }
                Toast.makeText(mContext, info.getMsg(), Toast.LENGTH_SHORT).show();
                if(info.getCode()==0){
                    // Stores the new number under "phone" in the same "UserInfor" file the token
                    // came from. commit() runs before the next screen starts.
                    SharedPrefUtil sspUtil = new SharedPrefUtil(mContext, "UserInfor");
                    sspUtil.putString("phone", mobile);
                    sspUtil.commit();
                    Intent intent = new Intent(mContext, ChangePhoneSuccessActivity.class);
                    startActivity(intent);
                    // The result is set before finish() so the calling activity receives 220 in
                    // its result callback. Leaving through rl_back sets no result.
                    setResult(220);
                    finish();
                }
            }
        }
    };
}
