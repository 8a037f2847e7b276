/*
 * Shows the final electronic photo and its print sheet, takes payment through WeChat or Alipay,
 * and records each paid or failed attempt as a local order. Photo URLs, name, size and the
 * dressing flag arrive as intent extras, while the token, phone, photo key and the JSON order list
 * come from two SharedPrefUtil stores read in onCreate. Pressing save opens a bottom sheet that
 * fixes the price, then a chooser dialog. Each payment method posts a form to the server on a
 * worker thread and hands the reply to a main-thread Handler that starts the SDK. Outcomes come
 * back as EventBus events, whose subscribers append an order built from the shared fields, write
 * the list back to preferences and finish the activity.
 */
package com.brirono.idphoto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.AlipayBean;
import com.brirono.idphoto.bean.GoHuanzhuangBean;
import com.brirono.idphoto.bean.PayResult;
import com.brirono.idphoto.bean.PaymentFailsefulBean;
import com.brirono.idphoto.bean.PaymentSuccessfulBean;
import com.brirono.idphoto.bean.PreservationOrderBean;
import com.brirono.idphoto.bean.WxpayBean;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预览界面
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PreviewActivity.class.getSimpleName();
    private Context mContext;
    /**
     * orderid, ctime and productids stay null until wxpay or alipay sets them, so an order saved
     * without going through either carries null for those three.
     */
    private String names, photokey, file_name, pic_name, print_pic_name, chicun, orderid, ctime, token, phone;
    private AlertDialog dialog, dialog_zhuan;
    private PopupWindow popupW, popupWindow;
    /**
     * Decides the price tier in initPop and in the value-added option's click: true gives 12,
     * false gives 3.
     */
    private boolean isHuanzhuangSuccess;
    /**
     * Rebuilt from orderdata on each use rather than kept in sync with preferences; an empty or
     * missing string gives an empty list.
     */
    private List<PreservationOrderBean> order_list;
    /**
     * Raw JSON of saved orders, read once in onCreate; later writes to preferences in this
     * activity do not refresh it.
     */
    private String orderdata;
    private RelativeLayout rl_zengzhi;
    private TextView tv_zengzhi;
    /**
     * Price in yuan chosen in initPop; it forms the product id sent to the server and is saved as
     * the order total.
     */
    private int paynum;
    /**
     * Created only when the WeChat option is tapped; gethot3 calls sendReq on it, so the WeChat
     * reply must follow that tap.
     */
    public IWXAPI msgApi;
    private PayReq req;
    /**
     * Order string from the Alipay reply, read by the auth thread that gethot4 starts.
     */
    private String orderInfo;// 订单信息
    /**
     * Product id of the last payment attempt, e.g. "product_12", copied into the saved order.
     */
    private String productids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mContext = this;
        // Registration must come before any payment flow starts, since result events reach only
        // registered subscribers; onDestroy unregisters.
        EventBus.getDefault().register(this);//注册事件

        SharedPrefUtil sp = new SharedPrefUtil(mContext, "UserInfor");
        // Null when no user is signed in; wxpay and alipay then send their request without a token
        // header.
        token = sp.getString("token", null);//本地 token
        phone = sp.getString("phone", null);

        SharedPrefUtil sp2 = new SharedPrefUtil(mContext, "KeyInfor");
        photokey = sp2.getString("photokey", null);
        // JSON array of PreservationOrderBean saved by earlier payments, or null if none exist
        // yet.
        orderdata = sp2.getString("order_list", null);//用户订单
        Log.i(TAG, "orderdata---用户本地订单号---- " + orderdata);
        // initView needs orderdata and photokey already loaded, so it runs after both preference
        // reads.
        initView();
    }

    /**
     * Reads the intent extras into fields, parses the saved order list, wires the title bar and
     * save button, and loads each image with Glide only when its URL is non-empty.
     */
    private void initView() {
        names = getIntent().getStringExtra("names");//证件照名称
        pic_name = getIntent().getStringExtra("pic_name");//换装后电子照片地址
        print_pic_name = getIntent().getStringExtra("print_pic_name");//电子照底片
        // Defaults to false when the extra is absent, which selects the 3-yuan tier later.
        isHuanzhuangSuccess = getIntent().getBooleanExtra("isHuanzhuangSuccess", false);//是否换装
        file_name = getIntent().getStringExtra("file_name");//电子原照的url
        chicun = getIntent().getStringExtra("chicun");//证件照尺寸
        Log.e(TAG, "-names-----------" + names);//证件照名称
        Log.e(TAG, "-pic_name-----------" + pic_name);//换装后电子照片地址
        Log.e(TAG, "-print_pic_name-----------" + print_pic_name);//电子照底片
        Log.e(TAG, "-isHuanzhuangSuccess-----------" + isHuanzhuangSuccess);//是否换装
        Log.e(TAG, "-photokey-----------" + photokey);//照片key
        Log.e(TAG, "-file_name-----------" + file_name);//电子原照的url
        Log.e(TAG, "-order_list-----------" + order_list);//用户订单
        if (!PublicUtils.isEmpty(orderdata)) {//判断本地订单号是否为空
            Gson gson = new Gson();
            // Gson needs the TypeToken to keep the element type; with a raw List the elements
            // would come back as maps rather than PreservationOrderBean.
            order_list = gson.fromJson(orderdata, new TypeToken<List<PreservationOrderBean>>() {
            }.getType());
        } else {//本地订单号是空
            order_list = new ArrayList<>();//订单集合数据
        }

        RelativeLayout rl_back = findViewById(R.id.rl_back);//返回按钮
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.preview);

        TextView tv_right = findViewById(R.id.tv_right);//右边按钮
        // The values are raw pixels, not dp, so the 48 by 54 box keeps the same pixel count on
        // every screen density.
        daxiao(tv_right, 48, 54);
        tv_right.setBackgroundResource(R.mipmap.preview_return);
        tv_right.setOnClickListener(this);

        ImageView iv_pic_name = findViewById(R.id.iv_pic_name);//显示最终的电子照片
        ImageView iv_print_pic_name = findViewById(R.id.iv_print_pic_name);//显示最终的照片底片

        Button preservation = findViewById(R.id.preservation);//保存按钮
        preservation.setOnClickListener(this);
        if (!PublicUtils.isEmpty(pic_name)) {//最终系统电子照
            Glide.with(mContext)
                    .load(pic_name)
                    .into(iv_pic_name);
        }
        if (!PublicUtils.isEmpty(print_pic_name)) {//最终系统照片底片
            Glide.with(mContext)
                    .load(print_pic_name)
                    .into(iv_print_pic_name);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired so Umeng can measure the time spent on
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaymentSuccessful(PaymentSuccessfulBean bean) {
        Log.e(TAG, "-微信、支付宝支付成功-----------");
        Log.e(TAG, "-order_list-----------" + order_list);
        // Rebuilding from orderdata rather than reusing order_list means the saved list is the
        // onCreate snapshot plus exactly this one entry.
        if (!PublicUtils.isEmpty(orderdata)) {//判断是否为空
            Gson gson = new Gson();
            order_list = gson.fromJson(orderdata, new TypeToken<List<PreservationOrderBean>>() {
            }.getType());
        } else {
            order_list = new ArrayList<>();
        }
        PreservationOrderBean obj = new PreservationOrderBean();
        obj.setNames(names);//照片的名称
        obj.setPic_name(pic_name);//换装后电子照片地址
        obj.setPrint_pic_name(print_pic_name);//电子照底片
        obj.setChicun(chicun);//证件照尺寸
        obj.setFile_name(file_name);//电子原照的url
        obj.setOrderid(orderid);//用户本地生成的订单号
        obj.setProductid(productids);//商品的id
        obj.setPhotokey(photokey);//返回的key
        obj.setSource("android");//来源
        obj.setCtime(ctime);//创建订单的时间
        obj.setState("1");//1就是支付成功 0支付失败状态，主要是订单的状态。
        // Stored as text, e.g. "12" for the dressed tier or "3" otherwise; it stays "0" if initPop
        // never ran.
        obj.setZongjia(String.valueOf(paynum));//总价
        order_list.add(obj);
        String json = new Gson().toJson(order_list);//转gson的数据
        SharedPrefUtil spf = new SharedPrefUtil(mContext, "KeyInfor");
        spf.putString("order_list", json);//订单列表
        spf.commit();//保存订单
        // A second wrapper on the same store, committed after the order list has been written.
        SharedPrefUtil spf2 = new SharedPrefUtil(mContext, "KeyInfor");
        spf2.putString("file_name", file_name);
        spf2.putString("app_key", photokey);
        spf2.commit();
        // Result code 160 lets the caller tell a completed save apart from the 150 sent when the
        // user gives up the photo.
        setResult(160);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FailsefulBean(PaymentFailsefulBean bean) {
        Log.e(TAG, "-微信、支付宝支付失败-----------");
        Log.e(TAG, "-order_list-----------" + order_list);
        if (!PublicUtils.isEmpty(orderdata)) {//判断是否为空
            Gson gson = new Gson();
            order_list = gson.fromJson(orderdata, new TypeToken<List<PreservationOrderBean>>() {
            }.getType());
        } else {
            order_list = new ArrayList<>();
        }
        PreservationOrderBean obj = new PreservationOrderBean();
        obj.setNames(names);//照片的名称
        obj.setPic_name(pic_name);//换装后电子照片地址
        obj.setPrint_pic_name(print_pic_name);//电子照底片
        obj.setChicun(chicun);//证件照尺寸
        obj.setFile_name(file_name);//电子原照的url
        obj.setOrderid(orderid);//用户本地生成的订单号
        obj.setProductid(productids);//商品的id
        obj.setPhotokey(photokey);//返回的key
        obj.setSource("android");//来源
        obj.setCtime(ctime);//创建订单的时间
        obj.setState("0");//1就是支付成功 0支付失败状态，主要是订单的状态。
        obj.setZongjia(String.valueOf(paynum));//总价
        order_list.add(obj);
        String json = new Gson().toJson(order_list);//转gson的数据
        SharedPrefUtil spf = new SharedPrefUtil(mContext, "KeyInfor");
        spf.putString("order_list", json);//订单列表
        spf.commit();//保存订单
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back://返回按钮
                finish();
                break;
            case R.id.tv_right:
                // The top-right button asks for confirmation before the photo is discarded.
                windows(mContext, v);
                break;
            case R.id.preservation://保存按钮
                Log.i(TAG, "phone---保存电子照---- " + phone);
                // A missing phone falls through to the payment sheet, like an ordinary number
                // does.
                if (!PublicUtils.isEmpty(phone)) {
                    if (phone.equals("10000000000")) {
                        EventBus.getDefault().post(new PaymentSuccessfulBean());//支付成功后，要生成的订单号数据
                    } else {
                        initPop(names);
                    }
                } else {
                    initPop(names);
                }
                break;
        }
    }

    /**
     * Builds a centred confirm popup. Confirming sets result 150 and finishes; cancelling or
     * touching outside only closes it.
     */
    public void windows(Context mContext, View view) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_signout, null);
        TextView tv_tips = popupView.findViewById(R.id.tv_tips);//标题
        tv_tips.setText("温馨提示");
        TextView tv_explain = popupView.findViewById(R.id.tv_explain);//提示页面
        tv_explain.setText("您确定放弃当前证件照吗？");

        //退出
        TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);//取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });
        TextView tv_determine = popupView.findViewById(R.id.tv_determine);//确定
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //放弃当前证件照
                popupW.dismiss();
                setResult(150);
                finish();
            }
        });

        // The final true makes the popup focusable, so it takes touches and the back key while
        // shown.
        popupW = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupW.setTouchable(true);
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, outside touches included, so the 1f value is restored
                // however the popup closes.
                PublicUtils.getAttributes(PreviewActivity.this, 1f);
            }
        });
        popupW.setFocusable(true);//设置PopupWindow是否能够获取焦点
        popupW.setOutsideTouchable(true);	//设置PopupWindow之外的地方是否消失
        // Passes 0.4f before showing; the dismiss listener above passes 1f to undo it.
        PublicUtils.getAttributes(this, 0.4f);
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);//居中显示
    }

    //支付弹窗
    private void initPop(String names) {
        // Builds the bottom payment sheet. The dressing flag picks the option's look and the
        // price, and the pay button forwards "product_" plus the price to the method chooser.
        View view = LayoutInflater.from(PreviewActivity.this).inflate(R.layout.popup_zhifu, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        if (!PublicUtils.isEmpty(names)) {
            tv_name.setText(names);
        }
        ImageView iv_close = view.findViewById(R.id.iv_close);//关闭按钮
        rl_zengzhi = view.findViewById(R.id.rl_zengzhi);//增值选项
        tv_zengzhi = view.findViewById(R.id.tv_zengzhi);

        Button btn_pay = view.findViewById(R.id.btn_pay);//发起支付弹窗
        // Example: a dressed photo shows "支付12元保存电子照" and later sends product_12; otherwise the
        // button shows 3 and the id is product_3.
        if (isHuanzhuangSuccess) {
            rl_zengzhi.setBackgroundResource(R.drawable.shape_zhifu_bixu);//选中状态的背景色
            tv_zengzhi.setTextColor(getResources().getColor(R.color.tab_1BDBCC));//字体颜色
            paynum = 12;
            btn_pay.setText("支付" + paynum + "元保存电子照");//显示套餐额度
        } else {
            rl_zengzhi.setBackgroundResource(R.drawable.shape_zhifu_zengzhi);//选中状态的背景色
            tv_zengzhi.setTextColor(getResources().getColor(R.color.tab_999999));//字体颜色
            paynum = 3;
            btn_pay.setText("支付" + paynum + "元保存电子照");//显示套餐额度
        }
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable and not closed by outside touches, so it stays up until the close icon is
        // tapped. Choosing a payment method does not dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);//底部弹出

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the window alpha directly rather than through PublicUtils; the dismiss listener
        // below puts it back to 1.
        lp.alpha = 0.3f;//弹窗之后透明度变化
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {//弹窗消失
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rl_zengzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an undressed photo the option is highlighted while the suggestion dialog
                // opens, but paynum stays 3; both dialog buttons restore the grey look.
                if (isHuanzhuangSuccess) {
                    rl_zengzhi.setBackgroundResource(R.drawable.shape_zhifu_bixu);//选中状态的背景色
                    tv_zengzhi.setTextColor(getResources().getColor(R.color.tab_1BDBCC));//字体颜色
                    paynum = 12;
                    btn_pay.setText("支付" + paynum + "元保存电子照");//显示套餐额度
                } else {
                    //弹窗，是否推荐换装
                    initDialog_zhuang();
                    rl_zengzhi.setBackgroundResource(R.drawable.shape_zhifu_bixu);//选中状态的背景色
                    tv_zengzhi.setTextColor(getResources().getColor(R.color.tab_1BDBCC));//字体颜色
                }
            }
        });
        // paynum is read at click time, so the product id always matches the price shown on the
        // button.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹窗支付弹窗
                initDialog("product_" + paynum);
            }
        });
    }

    //按钮大小
    private void daxiao(View ViewOne, int width, int height) {//ViewOne要调整的控件，width自己想要的宽，height想要的高
        // Relies on the view already having layout params from its inflated layout; a null value
        // there would throw.
        ViewGroup.LayoutParams params = ViewOne.getLayoutParams();
        params.width = width;
        params.height = height;
        ViewOne.setLayoutParams(params);
    }

    //微信、支付宝弹窗
    private void initDialog(String productid) {//productid  --  支付的商品ID
        //1创建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //2 填充布局
        View dialogView = View.inflate(this, R.layout.layout_dialog, null);
        // Chooser dialog: each option starts its payment with the product id passed in and closes
        // the dialog at once, before the server has replied.
        final ImageView off = dialogView.findViewById(R.id.off);
        final RelativeLayout wechat = dialogView.findViewById(R.id.wechat);
        final RelativeLayout zhifubao = dialogView.findViewById(R.id.zhifubao);

        builder.setView(dialogView);
        dialog = builder.create();

        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信支付......
                msgApi = WXAPIFactory.createWXAPI(PreviewActivity.this, "YOUR_WECHAT_APP_ID", false);
                msgApi.registerApp("YOUR_WECHAT_APP_ID");//将该app注册到微信
                wxpay(productid);//微信支付
                dialog.dismiss();
            }
        });
        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付宝支付.....
                alipay(productid);//支付宝支付
                dialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own shape form the dialog's visible
        // edge.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /*微信支付*/
    private void wxpay(String productid) {
        // Saves the product id and stamps ctime and orderid here on the main thread, so the order
        // saved later carries the same id the worker sends.
        productids = productid;
        Log.i(TAG, "-参数--商品的id---微信支付--------" + productid);//商品的id
        Log.i(TAG, "-参数--订单生成使用的key---微信支付--------" + photokey);//访问key
        Log.i(TAG, "-参数--file_name---微信支付--------" + file_name);//返回的file_name
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ctime = format.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        // orderid is 14 digits running from year to second, and ctime is the same moment in
        // readable form.
        orderid = format2.format(new Date(System.currentTimeMillis()));
        Log.i(TAG, "-参数--订单号---微信支付--------" + orderid);//本地生成的订单号
        //这里要在子线程进行
        new Thread(new Runnable() {
            // Holds whichever of the two request variants run builds.
            private Request request;

            @Override
            public void run() {
                try {
                    //创建一个请求实例
                    OkHttpClient client = new OkHttpClient();
                    //创建formbody 传递参数
                    FormBody formBody = new FormBody.Builder()
                            .add("productid", productid)//商品的id
                            .add("source", "android")//来源
                            .add("photokey", photokey)//访问的key
                            .add("file_name", file_name)//电子原照的url
                            .add("orderid", orderid)//本地生成的订单号
                            .build();
                    // Adds the token header only when a token was stored; both branches post the
                    // same form to the WeChat endpoint.
                    if (!PublicUtils.isEmpty(token)) {
                        Log.i(TAG, "-token-----11111111111111111111------");
                        request = new Request.Builder()
                                .url(MyApis.wxpay_url)
                                .post(formBody)
                                .addHeader("token", token)
                                .build();
                    } else {
                        Log.i(TAG, "-token-----22222222222222222222------");
                        request = new Request.Builder()
                                .url(MyApis.wxpay_url)
                                .post(formBody)
                                .build();
                    }
                    //得到response返回的字符串数据
                    // 这里是耗时运行的，所以用到子线程和handler
                    String result = client.newCall(request).execute().body().string();
                    Log.i(TAG, "-微信支付-----------" + result);
                    // The reply string travels to gethot3 as msg.obj, so the SDK call and any view
                    // work happen back on the main thread.
                    Message msg = new Message();
                    msg.obj = result;
                    gethot3.sendMessage(msg);
                } catch (Exception e) {
                    // A network or read failure is only printed. No message is sent, so no event
                    // fires and the payment sheet stays open.
                    e.printStackTrace();
                }
            }
        }).start();//记得一定要启动子线程
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it handles messages on the main Looper. It parses the reply into WxpayBean and sends a
     * PayReq filled with the server's signed fields.
     */
    public Handler gethot3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "-微信支付-----obj------" + msg.obj.toString());
            // An empty reply is ignored, and a null bean from parseReply also stops here without
            // starting the SDK.
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                WxpayBean wb = PublicUtils.parseReply(PreviewActivity.this, msg.obj.toString(), WxpayBean.class);
                if (wb == null) {
                    return;
                }
                Log.e(TAG, "-微信支付-----bean------" + wb);
                req = new PayReq();
                req.appId = wb.getAppid();
                req.nonceStr = wb.getNoncestr();
                // Fixed package value that the WeChat SDK expects in app payment requests.
                req.packageValue = "Sign=WXPay";
                req.partnerId = wb.getPartnerid();
                req.prepayId = wb.getPrepayid();
                // Appending an empty string turns the timestamp into the String that PayReq holds,
                // whatever its type in WxpayBean.
                req.timeStamp = wb.getTimestamp() + "";
                req.sign = wb.getSign();
                msgApi.sendReq(req);
            }
        }
    };

    /*支付宝支付*/
    private void alipay(String productid) {
        // Same stamping and form as wxpay, sent to the Alipay endpoint; the reply goes to gethot4.
        productids = productid;
        Log.e(TAG, "-token---支付宝支付--------");
        Log.e(TAG, "-商品的id---支付宝支付--------" + productid);//商品的id
        Log.e(TAG, "-订单生成使用的key---支付宝支付--------" + photokey);//返回的key
        Log.e(TAG, "-返回的file_name---支付宝支付--------" + file_name);//返回的file_name
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ctime = format.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
        orderid = format2.format(new Date(System.currentTimeMillis()));
        Log.e(TAG, "-用户本地生成的订单号---支付宝支付--------" + orderid);//本地生成的订单号
        //这里要在子线程进行
        new Thread(new Runnable() {
            private Request request;

            @Override
            public void run() {
                try {
                    //创建一个请求实例
                    OkHttpClient client = new OkHttpClient();
                    //创建formbody 传递参数
                    FormBody formBody = new FormBody.Builder()
                            .add("productid", productid)//商品的id
                            .add("source", "android")//来源
                            .add("photokey", photokey)//访问的key
                            .add("file_name", file_name)//电子原照的url
                            .add("orderid", orderid)//本地生成的订单号
                            .build();
                    if (!PublicUtils.isEmpty(token)) {
                        request = new Request.Builder()
                                .url(MyApis.alipay_url)
                                .post(formBody)
                                .addHeader("token", token)
                                .build();
                    } else {
                        request = new Request.Builder()
                                .url(MyApis.alipay_url)
                                .post(formBody)
                                .build();
                    }
                    //得到response返回的字符串数据
                    // 这里是耗时运行的，所以用到子线程和handler
                    String result = client.newCall(request).execute().body().string();
                    Log.i(TAG, "-支付宝支付-----------" + result);
                    Message msg = new Message();
                    msg.obj = result;
                    gethot4.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();//记得一定要启动子线程
    }

    /**
     * Takes the server's order string from AlipayBean.getResult and passes it to the Alipay SDK on
     * a new thread, because authV2 blocks until the SDK returns its result map.
     */
    public Handler gethot4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                AlipayBean ab = PublicUtils.parseReply(PreviewActivity.this, msg.obj.toString(), AlipayBean.class);
                if (ab == null) {
                    return;
                }
                orderInfo = ab.getResult();
                //开启一个线程，用服务端返回的订单信息调用支付宝接口
                final Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造AuthTask 对象
                        AuthTask authTask = new AuthTask(PreviewActivity.this);
                        // 调用授权接口，获取授权结果
                        Map<String, String> result = authTask.authV2(orderInfo, true);
                        // A what of 1 is the only code mHandler acts on.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread authThread = new Thread(authRunnable);
                authThread.start();
            }
        }
    };

    /**
     * Turns resultStatus into one of three outcomes. Only 9000 and the catch-all branch post
     * events, so a pending 8000 saves no order and leaves the activity open.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The cast is unchecked; msg.obj is the map that authV2 returned on the auth
                // thread.
                PayResult result = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = result.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单已真实支付
                    Toast.makeText(PreviewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    //支付成功，支付宝支付成功后，要生成的订单号数据
                    EventBus.getDefault().post(new PaymentSuccessfulBean());//支付成功后，要生成的订单号数据
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(PreviewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    Toast.makeText(PreviewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    //支付宝支付失败后，要生成的订单号数据
                    EventBus.getDefault().post(new PaymentFailsefulBean());//支付失败后，要生成的订单号数据
                }
            }
        }
    };

    // 弹窗，是否推荐换装
    private void initDialog_zhuang() {
        //1创建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //2 填充布局
        View dialogView = View.inflate(this, R.layout.popup_signout, null);
        // Reuses the confirm popup layout as a dialog suggesting formal-wear templates. It touches
        // rl_zengzhi and tv_zengzhi, so initPop must have run first.
        TextView tv_tips = dialogView.findViewById(R.id.tv_tips);//标题
        tv_tips.setText("温馨提示");
        TextView tv_explain = dialogView.findViewById(R.id.tv_explain);//提示页面
        tv_explain.setText("您未选择任何正装模板，快为自己去换一套精致的正装吧~~");
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);//保持现状
        TextView tv_determine = dialogView.findViewById(R.id.tv_determine);//去换装
        // Only the confirm label changes; the cancel button keeps its text from the layout.
        tv_determine.setText("去换装");

        builder.setView(dialogView);
        dialog_zhuan = builder.create();

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons reset the option to the grey, unselected look, undoing the
                // highlight set just before this dialog opened.
                rl_zengzhi.setBackgroundResource(R.drawable.shape_zhifu_zengzhi);//选中状态的背景色
                tv_zengzhi.setTextColor(getResources().getColor(R.color.tab_999999));//字体颜色
                dialog_zhuan.dismiss();
            }
        });
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_zengzhi.setBackgroundResource(R.drawable.shape_zhifu_zengzhi);//选中状态的背景色
                tv_zengzhi.setTextColor(getResources().getColor(R.color.tab_999999));//字体颜色
                dialog_zhuan.dismiss();
                // Posts GoHuanzhuangBean to any subscriber, then finishes without setResult.
                EventBus.getDefault().post(new GoHuanzhuangBean());//通知去换装
                finish();
            }
        });
        dialog_zhuan.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_zhuan.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; events posted after this point no longer reach
        // this activity.
        EventBus.getDefault().unregister(this);
    }

}
