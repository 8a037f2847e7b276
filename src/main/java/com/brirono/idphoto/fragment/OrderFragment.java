/*
 * Shows the orders saved on the device, lets the user reopen, delete or pay again for an order,
 * and shows a tappable banner image. The list is read from the "KeyInfor" preferences as a JSON
 * array into order_list, which the adapter shares, and the whole list is written back as JSON
 * after each removal or state change. Network calls run on plain threads and pass raw response
 * strings to Handlers that parse them and update views on the main thread. Payment goes from a
 * row's pay tap through initDialog to wxpay or alipay, and the results come back as EventBus
 * events that either reload the list or mark the selected row paid and fetch its images. The row
 * taps set mPosition, file_name, orderid and photokey, and the later pay, download and result
 * steps read them, so those steps act on the last row tapped.
 */
package com.brirono.idphoto.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.AuthTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brirono.idphoto.R;
import com.brirono.idphoto.activity.OrderDetailsActivity;
import com.brirono.idphoto.activity.WebpageActivity;
import com.brirono.idphoto.adapter.OrderAdapter;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.bean.AlipayBean;
import com.brirono.idphoto.bean.BannerBean;
import com.brirono.idphoto.bean.LoginSuccessBean;
import com.brirono.idphoto.bean.ModifyBean;
import com.brirono.idphoto.bean.PayResult;
import com.brirono.idphoto.bean.PaymentFailsefulBean;
import com.brirono.idphoto.bean.PaymentSuccessfulBean;
import com.brirono.idphoto.bean.PreservationOrderBean;
import com.brirono.idphoto.bean.SignoutSuccessBean;
import com.brirono.idphoto.bean.TakeCutPicBean;
import com.brirono.idphoto.bean.WxpayBean;
import com.brirono.idphoto.utils.DonwloadSaveImg;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment---订单列表
 */
public class OrderFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = OrderFragment.class.getSimpleName();
    /**
     * Set to the hosting activity in onCreateView. It is used for preferences, toasts, dialogs and
     * Glide, so every step here expects onCreateView to have run first.
     */
    private Context mContext;
    private ImageView iv_h5;
    private TextView tv_num;
    /**
     * The adapter holds this same list object, so removals and state edits made here show up once
     * notifyDataSetChanged is called. FailsefulBean replaces the object and then hands the new one
     * to the adapter through setList, so the two keep sharing one list.
     */
    private List<PreservationOrderBean> order_list;
    private OrderAdapter orderAdapter;
    private String orderdata;
    private AlertDialog dialog;
    /**
     * Selection state written by the row-tap, pay and delete callbacks. Modify, take_cut_pic_v2,
     * wxpay, alipay and onActivityResult read it later, so it always refers to the most recently
     * tapped row.
     */
    private int mPosition;
    private String file_name;
    private String orderid;
    private String photokey;
    /**
     * Created only when the WeChat option in the pay dialog is tapped. gethot3 sends the payment
     * request through it, so it must already exist when that handler runs.
     */
    public IWXAPI msgApi;
    /**
     * Login token loaded by setInfor. When it is non-empty, the pay requests send it as a "token"
     * header.
     */
    private String token;
    /**
     * Banner link taken from the first banner entry. It stays null until gethot2 has parsed a
     * response, and it is passed as "urls" to WebpageActivity.
     */
    private String photourl;
    /**
     * Signed order string from the Alipay pay response. The auth thread started in gethot4 reads
     * it.
     */
    private String orderInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        // Must be set before initView and setInfor run, because both read preferences through this
        // context.
        mContext = getActivity();
        // 注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard keeps a re-created view from registering this fragment a second time.
            // onDestroy unregisters it.
            EventBus.getDefault().register(this);
        }
        // 首先取用户本地订单号信息
        SharedPrefUtil sp_ = new SharedPrefUtil(mContext, "KeyInfor");
        // This is null when nothing has been saved yet. initView then starts with an empty list.
        orderdata = sp_.getString("order_list", null);
        Log.i(TAG, "orderdata---用户本地订单号---- " + orderdata);
        // Runs after orderdata has been read, because initView parses it to build the list.
        initView(view);
        // Banner
        banner();
        return view;
    }

    @SuppressLint("WrongConstant")
    public void initView(View view) {
        iv_h5 = view.findViewById(R.id.iv_h5);
        iv_h5.setOnClickListener(this);
        tv_num = view.findViewById(R.id.tv_num);
        Log.e(TAG, "-order_list-----------" + order_list);
        // The saved JSON becomes the list the adapter displays. For example, a stored array with
        // two orders gives two rows and the label "共2单".
        if (!PublicUtils.isEmpty(orderdata)) {
            Gson gson = new Gson();
            order_list = gson.fromJson(orderdata, new TypeToken<List<PreservationOrderBean>>() {
            }.getType());
        } else {
            order_list = new ArrayList<>();
        }
        // 调用Adapter显示
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        orderAdapter = new OrderAdapter(getActivity(), order_list);
        rv.setAdapter(orderAdapter);
        Log.i(TAG, "保存的集合---添加---- " + order_list.size());
        // 点击事件，传递
        if (order_list != null && order_list.size() > 0) {
            tv_num.setText("共" + order_list.size() + "单");
            orderAdapter.setList(order_list);
            orderAdapter.notifyDataSetChanged();
        }
        orderAdapter.setOnitem(new OrderAdapter.Onitem() {
            @Override
            public void itemclick(int position) {
                // Each tap stores the row's key fields in member fields, but only an order whose
                // state is "0" opens the details screen. Taps on rows in any other state do
                // nothing beyond that.
                mPosition = position;
                file_name = order_list.get(position).getFile_name();
                orderid = order_list.get(position).getOrderid();
                photokey = order_list.get(position).getPhotokey();
                String productid = order_list.get(position).getProductid();
                String source = order_list.get(position).getSource();
                String chicun = order_list.get(position).getChicun();
                String pic_name = order_list.get(position).getPic_name();
                String print_pic_name = order_list.get(position).getPrint_pic_name();
                String names = order_list.get(position).getNames();
                String zongjia = order_list.get(position).getZongjia();
                String ctime = order_list.get(position).getCtime();
                String state = order_list.get(position).getState();
                Log.i(TAG, "file_name------- " + file_name);
                Log.i(TAG, "orderid------- " + orderid);
                Log.i(TAG, "photokey------- " + photokey);
                Log.i(TAG, "productid------- " + productid);
                Log.i(TAG, "source------- " + source);
                Log.i(TAG, "chicun------- " + chicun);
                Log.i(TAG, "pic_name------- " + pic_name);
                Log.i(TAG, "print_pic_name------- " + print_pic_name);
                Log.i(TAG, "names------- " + names);
                Log.i(TAG, "state------- " + state);
                if (!PublicUtils.isEmpty(state) && state.equals("0")) {
                    // 待支付---再点一次
                    Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                    intent.putExtra("file_name", file_name);
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("photokey", photokey);
                    intent.putExtra("productid", productid);
                    intent.putExtra("source", source);
                    intent.putExtra("chicun", chicun);
                    intent.putExtra("pic_name", pic_name);
                    intent.putExtra("print_pic_name", print_pic_name);
                    intent.putExtra("names", names);
                    // The total price travels under the key "money", not "zongjia".
                    intent.putExtra("money", zongjia);
                    intent.putExtra("ctime", ctime);
                    intent.putExtra("state", state);
                    // Request code 17 lets onActivityResult recognise the return from this screen
                    // and remove the row when the result code is 170.
                    startActivityForResult(intent, 17);
                }
            }
        });
        // 点击事件，再次支付
        orderAdapter.setOnitempay(new OrderAdapter.Onitempay() {
            @Override
            public void itemclickpay(int position) {
                // Stores which row is being paid, so the pay request and a later Modify event act
                // on this order.
                mPosition = position;
                file_name = order_list.get(position).getFile_name();
                orderid = order_list.get(position).getOrderid();
                photokey = order_list.get(position).getPhotokey();
                String productid = order_list.get(position).getProductid();
                // 显示对话框
                initDialog(productid);
            }
        });
        // 删除事件
        orderAdapter.setOnitemcancel(new OrderAdapter.Onitemcancel() {
            @Override
            public void itemclickcancel(int position) {
                mPosition = position;
                // Removes the row by position from the list the adapter shares. The notify call
                // that follows redraws it.
                order_list.remove(mPosition);
                //刷新
                orderAdapter.notifyDataSetChanged();
                // 刷新数量
                if (order_list != null && order_list.size() > 0) {
                    tv_num.setText("共" + order_list.size() + "单");
                } else {
                    tv_num.setText("共0单");
                }
                // 本地更新
                Gson gson = new Gson();
                String json = gson.toJson(order_list);
                SharedPrefUtil sp_ = new SharedPrefUtil(mContext, "KeyInfor");
                sp_.putString("order_list", json);
                sp_.commit();
            }
        });
        // Loads the token at startup. The login and logout events below reload it later.
        setInfor();
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginSuccess(LoginSuccessBean event) {
        // Reloads the token so the next pay request includes the header, or leaves it out after a
        // logout.
        setInfor();
    }

    /**
     * 退出登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SignoutSuccess(SignoutSuccessBean event) {
        setInfor();
    }

    /**
     * 数据设置
     */
    private void setInfor() {
        // 首先取得用户登录后的返回信息
        SharedPrefUtil sp_ = new SharedPrefUtil(mContext, "UserInfor");
        // This is null when no login has been saved, and the pay requests then go out without the
        // header.
        token = sp_.getString("token", null);
        Log.e(TAG, "-token-----------" + !PublicUtils.isEmpty(token));
    }

    @Override
    public void onClick(View v) {
        // iv_h5 is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.iv_h5:
                Intent intent = new Intent(mContext, WebpageActivity.class);
                intent.putExtra("titlename", "Done");
                // This is null if the banner response has not arrived or held no entries.
                intent.putExtra("urls", photourl);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 反注册eventbus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取banner广告位信息
     */
    private void banner() {
        // execute() blocks, so the request runs on its own thread. The body string is then handed
        // to gethot2 to be handled on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    FormBody formbody = new FormBody.Builder()
                            .add("type", "1")
                            .build();
                    Request request_ = new Request.Builder()
                            .url(MyApis.list_url)
                            .post(formbody)
                            .build();
                    Response response = okHttpClient.newCall(request_).execute();
                    // Stays null when the response has no body, and gethot2 receives that null as
                    // msg.obj.
                    String response_data = null;
                    if (response.body() != null) {
                        response_data = response.body().string();
                    }
                    Log.e(TAG, "-banner列表-----------" + response_data);
                    Message message = new Message();
                    message.obj = response_data;
                    gethot2.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Parses the banner response. The no-argument Handler binds to the looper of the thread that
     * builds this fragment, which is where handleMessage runs.
     */
    public Handler gethot2 = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                BannerBean dataBean;
                try {
                    dataBean = new Gson().fromJson(msg.obj.toString(), BannerBean.class);
                } catch (JsonSyntaxException e) {
                    // A response that is not valid JSON is dropped without any message to the
                    // user.
                    return;
                }
                if (dataBean == null)
                    return;
                int code = dataBean.getCode();
                // This endpoint signals success with code 0 at the top level, whereas the picture
                // endpoint handled in gethot5 uses 200 inside "data".
                if (code == 0) {
                    List<BannerBean.ResultBean> result = dataBean.getResult();
                    if (result != null && result.size() > 0) {
                        for (int i = 0; i < result.size(); i++) {
                            // Each pass reads entry 0, so both the link and the image always come
                            // from the first result entry.
                            photourl = result.get(0).getPhotourl();
                            String photo = result.get(0).getPhoto();
                            // When the entry has no photo, the banner's visibility is left
                            // unchanged.
                            if (!PublicUtils.isEmpty(photo)) {
                                // 显示图片
                                Glide.with(mContext).load(photo).into(iv_h5);
                                iv_h5.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // An empty or missing result list hides the banner.
                        iv_h5.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    // 当支付失败的时候执行这里面的代码，刷新一次订单列表数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FailsefulBean(PaymentFailsefulBean event) {
        // Reloads the whole list from preferences rather than editing it in memory, so the screen
        // matches whatever was last saved there.
        Log.e(TAG, "-微信、支付宝支付失败-----------");
        // 延迟500
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPrefUtil sp_ = new SharedPrefUtil(mContext, "KeyInfor");
                orderdata = sp_.getString("order_list", null);
                Log.i(TAG, "支付宝支付失败---用户本地订单号---- " + orderdata);
                if (!PublicUtils.isEmpty(orderdata)) {
                    Gson gson = new Gson();
                    // This replaces order_list with a new object. setList then gives the adapter
                    // the same object, so later removals through mPosition still match what is
                    // shown.
                    order_list = gson.fromJson(orderdata, new TypeToken<List<PreservationOrderBean>>() {
                    }.getType());
                } else {
                    order_list = new ArrayList<>();
                }
                Log.e(TAG, "支付宝支付失败-order_list-----------" + String.valueOf(order_list));
                // 调用Adapter显示
                orderAdapter.setList(order_list);
                orderAdapter.notifyDataSetChanged();
                // 刷新数量
                if (order_list != null && order_list.size() > 0) {
                    tv_num.setText("共" + order_list.size() + "单");
                } else {
                    tv_num.setText("共0单");
                }
            }
        }, 500);
    }

    // 支付成功时预览页同样新增了订单，刷新一次订单列表数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaymentSuccessful(PaymentSuccessfulBean event) {
        // Reuses the reload. FailsefulBean never reads its event argument, so passing null is
        // harmless.
        FailsefulBean(null);
    }

    // 更改支付状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Modify(ModifyBean event) {
        // Marks the selected order as paid, saves the list and then asks the server for the
        // order's images.
        Log.e(TAG, "-微信、支付宝支付成功---订单--------");
        // 保存无水印单张和排版图片
        // 改变状态
        order_list.get(mPosition).setState("1");
        orderAdapter.notifyDataSetChanged();
        // 刷新数量
        if (order_list != null && order_list.size() > 0) {
            tv_num.setText("共" + order_list.size() + "单");
        } else {
            tv_num.setText("共0单");
        }
        // 本地更新
        Gson gson = new Gson();
        String json = gson.toJson(order_list);
        SharedPrefUtil sp_ = new SharedPrefUtil(mContext, "KeyInfor");
        sp_.putString("order_list", json);
        sp_.commit();

        // 同时获取无水印单张和排版图片
        take_cut_pic_v2();

    }

    /**
     * 同时获取无水印单张和排版图片
     * <p>
     * 获取返回的参数---file_name---后面用到
     * 然后使用该参数，调用下载图片的方法
     */
    private void take_cut_pic_v2() {
        // Sends file_name, and photokey as "app_key", in a JSON body. It waits up to 30 seconds
        // for connecting, writing and reading, then hands the body to gethot5.
        Log.i(TAG, "-file_name---同时获取无水印单张和排版图片--------" + file_name);
        Log.i(TAG, "-app_key---同时获取无水印单张和排版图片--------" + photokey);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("file_name", file_name);
                    jsonObject.put("app_key", photokey);

                    // 当遭遇网络io的情况，会出现socket timeout异常
                    // 系统默认的有10秒的超时时间，所以我们可以自己设置超时时间
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                            .writeTimeout(30, TimeUnit.SECONDS)  //设置写入超时时间
                            .readTimeout(30, TimeUnit.SECONDS)  //设置读取数据超时时间
                            .build();
                    // String.valueOf turns the JSONObject into its JSON text for the request body.
                    RequestBody body = RequestBody.create(JSON, String.valueOf(jsonObject));
                    Request request = new Request.Builder()
                            .url(MyApis.take_cut_pic_v2_url)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    String response_data = null;
                    if (response.body() != null) {
                        response_data = response.body().string();
                        Log.e(TAG, "-同时获取无水印单张和排版图片-----------" + response_data);
                    }
                    Message message = new Message();
                    message.obj = response_data;
                    gethot5.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posting through gethot5 shows the failure toast on that handler's thread
                    // instead of the worker thread.
                    gethot5.post(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }

    /**
     * Keeps the last picture response parsed by gethot5. Nothing outside that handler reads it.
     */
    private JSONObject success_Object;

    public Handler gethot5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                try {
                    success_Object = new JSONObject(msg.obj.toString());
                    JSONObject data = success_Object.getJSONObject("data");
                    // The status code sits inside the "data" object. A response without "data" or
                    // "code" throws JSONException and shows the failure toast.
                    int code = data.getInt("code");
                    Log.e(TAG, "-code-----------" + code);
                    if (code == 200) {
                        // The same text is parsed again with Gson to get typed fields for the two
                        // file names.
                        TakeCutPicBean cutPicBean = new Gson().fromJson(msg.obj.toString(), TakeCutPicBean.class);
                        if (cutPicBean == null)
                            return;
                        TakeCutPicBean.DataBean dataBean = cutPicBean.getData();
                        if (dataBean == null)
                            return;
                        // This local variable shadows the field, so the field keeps the name that
                        // was sent in the request.
                        String file_name = dataBean.getFile_name();
                        String file_name_list = dataBean.getFile_name_list();
                        Log.e(TAG, "-file_name-----------" + file_name);
                        Log.e(TAG, "-file_name_list-----------" + file_name_list);
                        // Starts the single photo download now and the layout sheet download 1500
                        // ms later. For example, if the first download starts at time t, the
                        // second starts at t + 1.5 s on this handler's thread.
                        DonwloadSaveImg.donwloadImg(getActivity(), file_name);
                        // 因为这里要同时下载两个图片
                        // 所以在下载一个之后要延时再下载另外一个
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DonwloadSaveImg.donwloadImg(getActivity(), file_name_list);
                            }
                        }, 1500);
                    } else {
                        Toast.makeText(mContext, "返回数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "返回数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 17 from OrderDetailsActivity together with result 170 removes the row. The
        // removal and saving steps match the delete callback.
        switch (requestCode) {
            case 17:
                if (resultCode == 170) {
                    // 再次支付---删除本地订单号
                    order_list.remove(mPosition);
                    //刷新
                    orderAdapter.notifyDataSetChanged();
                    // 刷新数量
                    if (order_list != null && order_list.size() > 0) {
                        tv_num.setText("共" + order_list.size() + "单");
                    } else {
                        tv_num.setText("共0单");
                    }
                    // 本地更新
                    Gson gson = new Gson();
                    String json = gson.toJson(order_list);
                    SharedPrefUtil sp_ = new SharedPrefUtil(mContext, "KeyInfor");
                    sp_.putString("order_list", json);
                    sp_.commit();
                }
                break;
        }
    }

    /**
     * 弹出Dialog
     */
    @SuppressLint("SetTextI18n")
    private void initDialog(final String productid) {
        // Builds the payment choice dialog. productid is final so the click listeners can pass it
        // on to the pay methods.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.layout_dialog, null);
        ImageView off = view.findViewById(R.id.off);
        RelativeLayout wechat = view.findViewById(R.id.wechat);
        RelativeLayout zhifubao = view.findViewById(R.id.zhifubao);
        builder.setView(view);
        // Kept in a field so each listener can dismiss the dialog it belongs to.
        dialog = builder.create();
        // 点叉关闭弹出层
        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The API object is created and registered before wxpay runs, so gethot3 can send
                // through msgApi once the server replies.
                msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
                msgApi.registerApp("YOUR_WX_APP_ID");
                // 微信支付
                wxpay(productid);
                // 关闭弹出层
                dialog.dismiss();
            }
        });
        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 支付宝支付
                alipay(productid);
                // 关闭弹出层
                dialog.dismiss();
            }
        });
        // getWindow() is available after create(). The transparent background leaves only the
        // inflated layout drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * 微信支付
     * <p>
     * productid	String	是	商品对应的ID
     * source	String	否	客户机类型，ios或者android，默认为空
     * photokey	String	是	订单生成使用的key
     * file_name	String	否	返回的file_name
     * orderid	String	是	订单号（旧的已存在的订单号）
     */
    private void wxpay(String productid) {
        // Posts the stored order fields as a form, adding the token header when logged in, and
        // passes the reply to gethot3.
        Log.i(TAG, "-商品的id---微信支付--------" + productid);
        Log.i(TAG, "-订单生成使用的key---微信支付--------" + photokey);
        Log.i(TAG, "-返回的file_name---微信支付--------" + file_name);
        new Thread(new Runnable() {
            private Request request;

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
                    if (!PublicUtils.isEmpty(token)) {
                        // 用户已经登录，有token返回，身份验证中加入token
                        request = new Request.Builder()
                                .url(MyApis.wxpay_url)
                                .post(formbody)
                                .addHeader("token", token)
                                .build();
                    } else {
                        // 用户没有登录，不需要身份验证
                        request = new Request.Builder()
                                .url(MyApis.wxpay_url)
                                .post(formbody)
                                .build();
                    }
                    // Runs on the worker thread because execute() blocks until the server replies.
                    Response response = okHttpClient.newCall(request).execute();
                    String response_data = null;
                    if (response.body() != null) {
                        response_data = response.body().string();
                        Log.i(TAG, "-微信支付-----------" + response_data);
                    }
                    Message message = new Message();
                    message.obj = response_data;
                    gethot3.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns the server's signed WeChat order into a PayReq and sends it through msgApi.
     */
    public Handler gethot3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                // When parseReply returns null, no payment request is sent.
                WxpayBean dataBean = PublicUtils.parseReply(mContext, msg.obj.toString(), WxpayBean.class);
                if (dataBean == null)
                    return;
                PayReq request_pay = new PayReq();
                request_pay.appId = dataBean.getAppid();
                request_pay.nonceStr = dataBean.getNoncestr();
                // Fixed package value used by WeChat SDK app payments, unlike the other fields,
                // which come from the server.
                request_pay.packageValue = "Sign=WXPay";
                request_pay.partnerId = dataBean.getPartnerid();
                request_pay.prepayId = dataBean.getPrepayid();
                // PayReq takes the timestamp as a string, so the number is converted by string
                // concatenation.
                request_pay.timeStamp = dataBean.getTimestamp() + "";
                request_pay.sign = dataBean.getSign();
                msgApi.sendReq(request_pay);
            }
        }
    };

    /**
     * 支付宝支付
     * <p>
     * productid	String	是	商品对应的ID
     * source	String	否	客户机类型，ios或者android，默认为空
     * photokey	String	是	订单生成使用的key
     * file_name	String	否	返回的file_name
     * orderid	String	是	订单号（旧的已存在的订单号）
     */
    @SuppressLint("LongLogTag")
    private void alipay(String productid) {
        // Works like wxpay but posts to alipay_url and passes the reply to gethot4.
        Log.e(TAG, "-token---支付宝支付--------" + !PublicUtils.isEmpty(token));
        Log.e(TAG, "-商品的id---支付宝支付--------" + productid);
        Log.e(TAG, "-订单生成使用的key---支付宝支付--------" + photokey);
        Log.e(TAG, "-返回的file_name---支付宝支付--------" + file_name);
        new Thread(new Runnable() {
            private Request request;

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
                    // The token field is read when the thread runs, so a login event received just
                    // before still counts.
                    if (!PublicUtils.isEmpty(token)) {
                        // 用户已经登录，有token返回，身份验证中加入token
                        request = new Request.Builder()
                                .url(MyApis.alipay_url)
                                .post(formbody)
                                .addHeader("token", token)
                                .build();
                    } else {
                        // 用户没有登录，不需要身份验证
                        request = new Request.Builder()
                                .url(MyApis.alipay_url)
                                .post(formbody)
                                .build();
                    }
                    Response response = okHttpClient.newCall(request).execute();
                    String response_data = null;
                    if (response.body() != null) {
                        response_data = response.body().string();
                        Log.i(TAG, "-支付宝支付-----------" + response_data);
                    }
                    Message message = new Message();
                    message.obj = response_data;
                    gethot4.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Takes the signed order string from the reply and starts the Alipay SDK call on a new thread.
     * The result map goes to mHandler with what = 1.
     */
    public Handler gethot4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                AlipayBean dataBean = PublicUtils.parseReply(mContext, msg.obj.toString(), AlipayBean.class);
                if (dataBean == null)
                    return;
                // 组装好的参数（需要向支付宝的服务器提交订单，也就是orderInfo就是订单信息）
                orderInfo = dataBean.getResult();
                // 调用支付宝支付
                final Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造AuthTask 对象
                        AuthTask authTask = new AuthTask(getActivity());
                        // 调用授权接口，获取授权结果
                        Map<String, String> result = authTask.authV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread authThread = new Thread(authRunnable);
                authThread.start();
            }
        }
    };

    /**
     * Reacts only to what = 1. Status "9000" posts ModifyBean, which reaches Modify here, and
     * "8000" only shows a toast, leaving the list as it is.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new ModifyBean());
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                        // 调用EventBus进行数据的异步传递
                        EventBus.getDefault().post(new PaymentFailsefulBean());

                    }
                    break;
                }
            }
        }
    };

}
