/*
 * Receives WeChat's payment callback: each creation or new intent is passed to
 * IWXAPI.handleIntent, which calls back onResp. A pay response becomes a PaymentSuccessfulBean or
 * a PaymentFailsefulBean posted on the default EventBus. The screen finishes after any response.
 */
package com.brirono.idphoto.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.PaymentFailsefulBean;
import com.brirono.idphoto.bean.PaymentSuccessfulBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：微信支付完成后启动本页，把结果发给等待支付结果的页面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest delivery when the existing instance
        // is reused.
        setIntent(intent);
        msgApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "-微信支付结果-----------" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any code other than ERR_OK, a user cancel included, posts the failure event.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new PaymentSuccessfulBean());//支付成功后，要生成的订单号数据
            } else {
                EventBus.getDefault().post(new PaymentFailsefulBean());//支付失败后，要生成的订单号数据
            }
        }
        // Reached for every response type, so the screen closes after each callback, whether it
        // was a pay response or not.
        finish();
    }
}
