/*
 * Pays again for an unpaid order. onCreate takes the order fields and display text from the
 * launching Intent and the login token from "UserInfor"; the pay button opens a dialog for
 * choosing WeChat or Alipay. pay() posts the same form to the chosen backend URL on a worker
 * thread and hands the reply body to a Handler. gethot3 turns it into a WeChat PayReq, while
 * gethot4 runs Alipay's AuthTask on another thread and reports through mHandler. On status "9000",
 * mHandler posts a ModifyBean event, sets result code 170 and closes the screen.
 */
package com.brirono.idphoto.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.bumptech.glide.Glide;
import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.AlipayBean;
import com.brirono.idphoto.bean.ModifyBean;
import com.brirono.idphoto.bean.PayResult;
import com.brirono.idphoto.bean.WxpayBean;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 订单详情（待支付订单，再次支付）
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OrderDetailsActivity.class.getSimpleName();

    private Context mContext;

    /**
     * Order identifiers from the Intent, sent unchanged as form fields by pay(); token is null
     * when no login token is stored.
     */
    private String file_name, orderid, photokey, productid, token;

    /**
     * Kept as a field so each option's listener can dismiss it; a new dialog is built every time
     * the pay button is pressed.
     */
    private AlertDialog dialog;

    /**
     * Created only when the WeChat option is tapped; gethot3 sends the pay request through it, so
     * that handler depends on the WeChat branch having run first.
     */
    public IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        mContext = this;
        // The null default lets pay() leave out the token header for users who are not signed in.
        token = new SharedPrefUtil(mContext, "UserInfor").getString("token", null);

        Intent intent = getIntent();
        file_name = intent.getStringExtra("file_name");
        orderid = intent.getStringExtra("orderid");
        photokey = intent.getStringExtra("photokey");
        productid = intent.getStringExtra("productid");
        String pic_name = intent.getStringExtra("pic_name");

        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.bt_pay).setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText("订单详情");

        ((TextView) findViewById(R.id.tv_names)).setText(intent.getStringExtra("names"));
        ((TextView) findViewById(R.id.tv_chicun)).setText("尺寸：" + intent.getStringExtra("chicun"));
        ((TextView) findViewById(R.id.tv_ctime)).setText("下单时间：" + intent.getStringExtra("ctime"));
        ((TextView) findViewById(R.id.tv_money)).setText("¥" + intent.getStringExtra("money"));

        // The preview is loaded only when a picture address was passed; otherwise the ImageView
        // keeps what the layout gives it.
        if (!PublicUtils.isEmpty(pic_name)) {
            Glide.with(mContext).load(pic_name).into((ImageView) findViewById(R.id.iv_pic));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.bt_pay:
                initDialog();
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

    // 微信、支付宝弹窗
    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.layout_dialog, null);
        builder.setView(view);
        dialog = builder.create();
        view.findViewById(R.id.off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The API object is created and registered before pay() starts, so it is ready
                // when gethot3 later receives the server's prepay data on the main thread.
                msgApi = WXAPIFactory.createWXAPI(OrderDetailsActivity.this, "YOUR_WX_APP_ID", false);
                msgApi.registerApp("YOUR_WX_APP_ID");
                // 微信支付
                pay(MyApis.wxpay_url, gethot3);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.zhifubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 支付宝支付
                pay(MyApis.alipay_url, gethot4);
                dialog.dismiss();
            }
        });
        // A transparent window background removes the dialog's default frame, so only the inflated
        // layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * 微信、支付宝下单（参数相同）：productid, source, photokey, file_name, orderid，登录时加 token
     */
    private void pay(final String url, final Handler handler) {
        // Network work runs off the main thread; the reply goes back through the given Handler,
        // which was created on the main thread, so UI and SDK calls happen there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    FormBody formbody = new FormBody.Builder()
                            .add("productid", productid)
                            .add("source", "android")
                            .add("photokey", photokey)
                            .add("file_name", file_name)
                            .add("orderid", orderid)
                            .build();
                    Request.Builder builder = new Request.Builder().url(url).post(formbody);
                    // The header is added only for a non-empty token, so orders without a login
                    // are posted with the form alone.
                    if (!PublicUtils.isEmpty(token)) {
                        builder.addHeader("token", token);
                    }
                    Response response = okHttpClient.newCall(builder.build()).execute();
                    // Stays null when the response has no body, and that null is still sent as the
                    // message object.
                    String response_data = null;
                    if (response.body() != null) {
                        response_data = response.body().string();
                        Log.i(TAG, "-支付下单-----------" + response_data);
                    }
                    Message message = new Message();
                    message.obj = response_data;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    public Handler gethot3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                WxpayBean dataBean = PublicUtils.parseReply(mContext, msg.obj.toString(), WxpayBean.class);
                if (dataBean == null)
                    return;
                PayReq request_pay = new PayReq();
                request_pay.appId = dataBean.getAppid();
                request_pay.nonceStr = dataBean.getNoncestr();
                // A fixed package value that the WeChat app-pay request expects; the other fields
                // come straight from the server's signed data.
                request_pay.packageValue = "Sign=WXPay";
                request_pay.partnerId = dataBean.getPartnerid();
                request_pay.prepayId = dataBean.getPrepayid();
                // PayReq holds timeStamp as a String, so the bean's value is converted by
                // concatenating an empty string.
                request_pay.timeStamp = dataBean.getTimestamp() + "";
                request_pay.sign = dataBean.getSign();
                msgApi.sendReq(request_pay);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler gethot4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                AlipayBean dataBean = PublicUtils.parseReply(mContext, msg.obj.toString(), AlipayBean.class);
                if (dataBean == null)
                    return;
                final String orderInfo = dataBean.getResult();
                // 必须异步调用
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument asks the SDK to show its loading view; the returned
                        // map goes to mHandler as what = 1.
                        Map<String, String> result = new AuthTask(OrderDetailsActivity.this).authV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    // 订单页据此改为已支付并下载无水印照片
                    EventBus.getDefault().post(new ModifyBean());
                    // Result code 170 tells the calling screen that this order was paid; it is set
                    // before finish() so the caller receives it.
                    setResult(170);
                    finish();
                } else {
                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
