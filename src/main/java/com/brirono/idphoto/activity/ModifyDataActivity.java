/*
 * Lets the user change the profile nickname and avatar and sends each change to the server.
 * onCreate reads the token, nickname and avatar address from the "UserInfor" preferences, and
 * initView shows them. Saving the nickname calls combination, which posts the field on a worker
 * thread; gethot2 handles the reply on the main thread, stores the nickname, posts an event and
 * closes the screen. For the avatar, a bottom popup offers the camera or the gallery;
 * onActivityResult turns the result into a file, uploadPic sends it, and gethot3 stores the
 * returned address and passes it to combination. The fields parameter, parnum and new_nickname
 * carry state from the request side to the reply handlers.
 */
package com.brirono.idphoto.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.ModifyDataBean;
import com.brirono.idphoto.bean.SuccessfulBean;
import com.brirono.idphoto.bean.UploadPicBean;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for editing the nickname and avatar; it is its own click listener for the back button,
 * the save button and the avatar row.
 */
public class ModifyDataActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ModifyDataActivity.class.getSimpleName();
    private Context mContext;
    private EditText et_username;
    private ImageView iv_head;
    private PopupWindow popupWindow;// 底部的弹出框
    /**
     * Read once in onCreate and sent as the "token" header on every combination request.
     */
    private String token;
    /**
     * Form field name chosen by combination: "nickname" when num is 0, otherwise "uhead". It is
     * set on the main thread before the worker thread reads it.
     */
    private String parameter;
    /**
     * The text captured when Save is tapped; gethot2 stores this value after the server accepts
     * it.
     */
    private String new_nickname;
    /**
     * Records which field the latest combination call sent, so gethot2 knows whether it must store
     * the nickname.
     */
    private int parnum;
    /**
     * Value loaded at creation and used only to fill the name field.
     */
    private String nickname;
    /**
     * Avatar address loaded at creation and used only for the first display of the head image.
     */
    private String uhead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_data);
        mContext = this;

        // The same "UserInfor" preference file that gethot2 and gethot3 later write nickname and
        // uhead into.
        SharedPrefUtil prefUtil = new SharedPrefUtil(mContext, "UserInfor");
        token = prefUtil.getString("token", null);
        nickname = prefUtil.getString("nickname", null);
        uhead = prefUtil.getString("uhead", null);
        // Runs after the three preference reads because initView fills the views from nickname and
        // uhead.
        initView();
    }

    private void initView() {
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.modify_data);

        RelativeLayout rl_head = findViewById(R.id.rl_head);
        rl_head.setOnClickListener(this);
        iv_head = findViewById(R.id.iv_head);
        et_username = findViewById(R.id.et_username);
        // The default head image is shown while loading and on error, and the image is not taken
        // from Glide's memory cache. With no stored address, the default image is set directly.
        if (!PublicUtils.isEmpty(uhead)) {
            //加载图片
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.mine_head)
                    .placeholder(R.mipmap.mine_head)
                    .circleCrop()
                    .skipMemoryCache(true);
            Glide.with(mContext).load(uhead).apply(options).into(iv_head);

        } else {
            iv_head.setImageResource(R.mipmap.mine_head);
        }

        // An empty or missing nickname leaves the field with whatever text the layout gives it.
        if (!PublicUtils.isEmpty(nickname)) {
            et_username.setText(nickname);
        }
        Button modify_preservation = findViewById(R.id.preservation);

        rl_back.setOnClickListener(this);
        modify_preservation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.preservation:
                // The text is sent as typed, with no trimming and no check for empty; the server
                // decides whether it is accepted.
                new_nickname = et_username.getText().toString();
                // 0 selects the nickname field in combination.
                combination(new_nickname, 0);
                break;
            case R.id.rl_head:
                // A new popup is built on each tap of the avatar row.
                initPop();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is started here and paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * token Header传入
     * 修改头像、昵称
     *
     * @param str 要提交的昵称或头像地址
     * @param num 0--用户昵称   1--用户头像
     */
    private void combination(final String str, int num) {
        Log.e(TAG, "---str---------" + str);
        Log.e(TAG, "---num---------" + num);
        // parameter and parnum hold only the latest call's choice. For example, combination("Ann",
        // 0) posts nickname=Ann, and combination(url, 1) posts uhead=url.
        parnum = num;
        if (num == 0) {
            parameter = "nickname";
        } else {
            parameter = "uhead";
        }
        // The network call runs on a worker thread because OkHttp's execute() blocks. The reply is
        // passed back through gethot2; on any exception the user is told the request failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody body = new FormBody.Builder()
                            .add(parameter, str)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.combination_url)
                            .post(body)
                            .addHeader("token", token)
                            .build();

                    Response response = client.newCall(request).execute();
                    String html = null;
                    if (response.body() != null) {
                        html = response.body().string();
                    }
                    Log.e(TAG, "-修改头像、昵称-----------" + html);

                    // gethot2 was created on the main thread, so its handleMessage runs there and
                    // may update views and show toasts.
                    Message message = new Message();
                    message.obj = html;
                    gethot2.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is caught on the worker thread, so the toast is passed to the
                    // UI thread.
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }

    /**
     * Handles combination replies: it shows the server message, and on success saves and closes.
     */
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                // A null result from parseReply ends handling, with no toast from this method.
                SuccessfulBean successfulBean = PublicUtils.parseReply(mContext, msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) {
                    return;
                }
                // The server's message is shown whatever the code is, so failures are reported
                // too.
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
                // Code 0 is the only case treated as success; any other code leaves preferences
                // unchanged and the screen open.
                if (successfulBean.getCode() == 0) {
                    // Only a nickname update is saved here, from new_nickname. An avatar update was
                    // already saved to preferences in gethot3 before this request was sent.
                    if (parnum == 0) {
                        SharedPrefUtil prefUtil = new SharedPrefUtil(mContext, "UserInfor");
                        prefUtil.putString("nickname", new_nickname);
                        prefUtil.commit();
                    }

                    // Posted on the default EventBus so that any subscriber can refresh its view
                    // of the profile.
                    EventBus.getDefault().post(new ModifyDataBean());
                    // Closing is deferred by 100 ms through a new main-thread handler, after the
                    // toast and event have been issued.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            }
        }
    };

    /**
     * Handles upload replies: it reads the uploaded address, shows it, stores it and then sends it
     * as the new avatar through combination.
     */
    public Handler gethot3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj == null) {
                    return;
                }
                // Malformed JSON throws, which the catch below absorbs, so the avatar stays as it
                // was and no update is sent.
                UploadPicBean uploadPicBean = new Gson().fromJson(msg.obj.toString(), UploadPicBean.class);
                if (uploadPicBean == null) {
                    return;
                }
                // Only url is displayed, stored and sent; furl is only logged.
                String url = uploadPicBean.getUrl();
                String furl = uploadPicBean.getFurl();

                Log.i(TAG, "url ------上传图片------------ " + url);
                Log.i(TAG, "furl ------上传图片------------ " + furl);
                // An empty url stops the chain here, with no display change and no combination
                // call.
                if (!PublicUtils.isEmpty(url)) {
                    //加载图片
                    RequestOptions options = new RequestOptions()
                            .error(R.mipmap.mine_head)
                            .placeholder(R.mipmap.mine_head)
                            .circleCrop()
                            .skipMemoryCache(true);

                    Glide.with(mContext).load(url).apply(options).into(iv_head);
                    // The address is saved before the server confirms the avatar change, which is
                    // why gethot2 stores only nicknames.
                    SharedPrefUtil prefUtil = new SharedPrefUtil(mContext, "UserInfor");
                    prefUtil.putString("uhead", url);
                    prefUtil.commit();
                    // 1 selects the uhead field, and the reply then goes through gethot2 as for a
                    // nickname.
                    combination(url, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the bottom sheet with take-photo, pick-photo and cancel choices, and dims the screen
     * while it is open.
     */
    private void initPop() {
//        创建加载的xml视图
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.layout_pop, null, false);
        TextView tv_take = popupWindow_view.findViewById(R.id.take);
        TextView tv_photo = popupWindow_view.findViewById(R.id.photo);
        TextView tv_cancle = popupWindow_view.findViewById(R.id.cancle);
        // Full width, content height, shown at the bottom of the window.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 取得焦点
        //注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
        //设置背景半透明
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        // The camera and gallery choices each dismiss the popup inside photograph and openPhoto;
        // cancel dismisses it directly.
        tv_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamer();
            }
        });

        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Runtime permission is checked only from API 23 (M); on older versions the camera opens at
     * once. Request code 300 is the one matched in onRequestPermissionsResult.
     */
    private void showCamer() {
        String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, mPermissionList[0]);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, " ---1--------- ");
                ActivityCompat.requestPermissions(this, mPermissionList, 300);
            } else {
                Log.i(TAG, " ---2--------- ");
                photograph();
            }
        } else {
            photograph();
        }
    }

    private void photograph() {
        // popupWindow is set by initPop, which runs before either path that reaches here.
        popupWindow.dismiss();
        // 内存卡可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // No output location is passed, so the camera returns its picture as a small bitmap
            // under the "data" extra, handled for code 110.
            startActivityForResult(intent, 110);
        } else {
            Toast.makeText(this, "内存不可用", Toast.LENGTH_LONG).show();
        }
    }

    private void openPhoto() {
        popupWindow.dismiss();
        // Opens a picker over external images; the chosen item comes back under request code 100.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 100);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, " ---3--------- " + requestCode);
        // Only code 300 is handled, and the camera opens only when the user granted it.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photograph();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, " ---requestCode--------- " + requestCode);
        Log.i(TAG, " ---resultCode--------- " + resultCode);
        // 处理结果
        if (requestCode == 100) {
            // 照片的原始资源地址
            if (data != null) {
                Uri uri = data.getData();
                // uri2File resolves the picked item to a path; an empty path means none was found
                // and the user is told.
                File file = uri2File(uri);
                if (PublicUtils.isEmpty(file.getPath())) {
                    Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadPic(file);
            }

        } else if (requestCode == 110) {
            Log.i(TAG, "data ----拍照成功-------------- " + data);
            if (data == null) {
                return;
            }
            if (data.getData() != null || data.getExtras() != null) {
                Log.i(TAG, "data.getData() ----拍照成功-------------- " + data.getData());
                Log.i(TAG, "data.getExtras() ----拍照成功-------------- " + data.getExtras());
                Bundle extras = data.getExtras();

                Log.i(TAG, "bundle ----拍照成功-------------- " + extras);
                if (extras != null) {
                    // 获取data中的bitmap,宽高是缩略图的宽高
                    Bitmap photo = (Bitmap) extras.get("data");
                    Log.i(TAG, "photo ----拍照成功-------------- " + photo);
                    FileOutputStream fos = null;
                    try {
                        // Saved under a "dhj_Photos" folder at the external storage root; mkdir
                        // creates that single level if it is missing.
                        String path = Environment.getExternalStorageDirectory() + "/dhj_Photos";
                        File file = new File(path);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddssSSS");
                        // The name is "MT", then year, month, day, seconds and milliseconds, then
                        // ".jpg".
                        String filename = "MT" + simpleDateFormat.format(new Date()) + ".jpg";
                        File fNew = new File(path, filename);
                        fos = new FileOutputStream(fNew);
                        // Full-quality JPEG; compress has finished writing before uploadPic starts
                        // its thread.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        uploadPic(fNew);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 将Uri转换to File文件
    private File uri2File(Uri uri) {
        // Queries the media DATA column for the picked item. With no cursor it falls back to the
        // URI's own path; a missing column gives null, which becomes an empty path.
        String img_path;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        if (actualimagecursor == null) {
            img_path = uri.getPath();
        } else {
            // 按我个人理解 这个是获得用户选择的图片的索引值
            int actual_image_column_index = actualimagecursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界
            actualimagecursor.moveToFirst();
            // 最后根据索引值获取图片路径
            img_path = actual_image_column_index < 0 ? null : actualimagecursor
                    .getString(actual_image_column_index);

        }
        // a provider without a file path gives an empty path, which the caller refuses
        File file = new File(img_path == null ? "" : img_path);
        return file;
    }

    /**
     * 上传图片
     */
    public void uploadPic(File file) {
        Log.i(TAG, "file -----上传图片------------- " + file);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();

                    String markdown = "text/x-markdown; charset=utf-8";
                    MultipartBody requestBody = null;
                    if (file != null) {
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(markdown), file))
                                .build();
                    }
                    Request.Builder builder = new Request.Builder().url(MyApis.upload_url);
                    builder.post(requestBody);

                    Response response = client.newCall(builder.build()).execute();
                    Log.i(TAG, "response ------------------ " + response);
                    String htmlStr = response.body().string();
                    Log.i(TAG, "上传图片 ------------------ " + htmlStr);
                    Message message = new Message();
                    message.obj = htmlStr;
                    // gethot3 runs on the main thread, where it updates the avatar view and
                    // continues to combination.
                    gethot3.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
                }
            }
        }).start();
    }
}
