/*
 * Shows the requirements of one ID-photo format, takes a photo from the gallery or camera, and
 * submits it for processing. The format arrives as a JSON array in the intent extra
 * "str_selected"; initView copies the first element into fields and builds the size and pixel
 * strings that are later forwarded. A picked or captured image is turned into Base64 in
 * onActivityResult, previewed in a confirm popup, and then posted by cut_check_pic on a worker
 * thread together with spec_id and a key read from "KeyInfor" in onCreate. The response text
 * reaches gethot2 on the main thread; on code "200" it stores the result in preferences and opens
 * IDPhotoEditActivity. onCreate must run first, because model, the keys and the display fields are
 * all set there and read by the later steps.
 */
package com.brirono.idphoto.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirono.idphoto.R;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.FormatsBean;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DescriptionActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DescriptionActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate and used by the handlers and popups for toasts, preferences
     * and inflation.
     */
    private Context mContext;
    /**
     * Parsed from the "str_selected" extra; only element 0 is read, so any further elements are
     * ignored.
     */
    private List<FormatsBean> list;
    /**
     * Background colour names of the selected format, shown joined with commas.
     */
    private List<String> colors;
    /**
     * Plain strings copied from the first FormatsBean in initView, with some exceptions. chicun
     * and xiangsu are display strings built there. sixfour holds the latest Base64 image, and
     * file_sixfour holds the one actually submitted. env_pickey and cut_check_pickey are the keys
     * read from preferences.
     */
    private String name, width, height, format, max_size, min_size, resolution,
            imageString,px1,px2,describe,other,is_hot,type,spec_id,file_sixfour,xiangsu,chicun,
            env_pickey,cut_check_pickey,model,formatType,sixfour;
    /**
     * rl_album and rl_camera anchor the confirm popup for their own flow; rl_layout anchors the
     * loading popup.
     */
    private RelativeLayout rl_album,rl_camera,rl_layout;
    /**
     * Assigned in photograph() before the camera starts and read back when request code 110
     * returns, so the two calls must run in that order.
     */
    private File currentImageFile;
    /**
     * Hold the most recently built popups; the button and dismiss listeners refer to these fields,
     * not to a local copy.
     */
    private PopupWindow popupW,popupW_f;
    private String file_name = "https://photo-results.example/result%2F" +
            "02a21ff3bd58277da66294947b426ad41sid_476blue3.jpg?OSSAccessKeyId=YOUR_ACCESS_KEY_ID" +
            "&Expires=1605953216&Signature=YOUR_SIGNATURE";
    private String file_name_list = "https://photo-results.example/result%2F" +
            "02a21ff3bd58277da66294947b426ad41sid_476blue3_print.jpg?OSSAccessKeyId=" +
            "YOUR_ACCESS_KEY_ID&Expires=1605953216&Signature=YOUR_SIGNATURE";


    public Handler gethot1 = new Handler() {
        private JSONObject success_Object;

        @Override
        public void handleMessage(Message message) {
            if (!PublicUtils.isEmpty(message.obj.toString())) {
                try {
                    success_Object = new JSONObject(message.obj.toString());
                    String code = success_Object.getString("code");
                    Log.e(TAG, "-code-----------" + code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it is tied
     * to the main thread's Looper and may touch the UI; it receives the response text sent by
     * cut_check_pic.
     */
    public Handler gethot2 = new Handler() {
        private JSONObject success_Object;

        @Override
        public void handleMessage(Message message) {
            // An empty response does nothing here, so the loading popup stays open in that case.
            if (!PublicUtils.isEmpty(message.obj.toString())) {
                try {
                    success_Object = new JSONObject(message.obj.toString());
                    String code = success_Object.getString("code");
                    Log.e(TAG, "-code-----------" + code);
                    // Android's JSONObject.getString coerces numbers to text, so a numeric code
                    // 200 and a string "200" both take the success path.
                    if (code.equals("200")) {//提交成功
                        Apiutils.closepopup();//dismiss()
                        // The full response, the submitted Base64 and the key are saved under
                        // "KeyInfor" as edit_data, image64 and photokey; the intent below carries
                        // only four extras, so the rest of the result travels through these stored
                        // values.
                        SharedPrefUtil sp = new SharedPrefUtil(mContext, "KeyInfor");
                        sp.putString("edit_data", message.obj.toString());
                        sp.putString("image64", file_sixfour);
                        sp.putString("photokey", cut_check_pickey);
                        sp.commit();
                        Toast.makeText(mContext, "证件照制作成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, IDPhotoEditActivity.class);
                        intent.putExtra("name",name);
                        intent.putExtra("chicun",chicun);
                        intent.putExtra("xiangsu",xiangsu);
                        intent.putExtra("spec_id",spec_id);
                        startActivity(intent);
                        // Closing this screen means back from the edit screen does not return to
                        // the upload step.
                        finish();
                    } else {
                        Apiutils.closepopup();
                        // getString throws if "error" is missing; the catch below then shows that
                        // the request failed.
                        String error = success_Object.getString("error");
                        Log.e(TAG, "-error-----------" + error);
                        Toast.makeText(mContext, error+"", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Apiutils.closepopup();
                    Apiutils.SetToast(mContext, R.string.request_failed);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_description);
        // Must be assigned before initView and before any handler runs, since they all use
        // mContext.
        mContext = DescriptionActivity.this;

        String device = Build.DEVICE;//设备名
        // Stored in a field because onActivityResult compares it against a fixed list of model
        // strings to pick the Base64 route.
        model = Build.MODEL;//设备型号
        Log.e(TAG, "设备名称 ----------- " + device);
        Log.e(TAG, "设备型号 ----------- " + model);
        // Both keys are null when absent; Android's JSONObject.put with a null value removes the
        // key, so the request would then carry no app_key.
        SharedPrefUtil sp = new SharedPrefUtil(mContext, "KeyInfor");
        //证件照环境检测
        env_pickey = sp.getString("env_pickey", null);
        //证件照制作+检测--接口
        cut_check_pickey = sp.getString("cut_check_pickey", null);
        initView();
    }

    private void initView() {

        // When "str_selected" is missing or empty, every format field stays null; the size and
        // pixel lines then read "null × null mm" and "null × null px", because Java string
        // concatenation renders null as text.
        Intent intent = getIntent();
        String str_selected = intent.getStringExtra("str_selected");
        if (!PublicUtils.isEmpty(str_selected)){
            // The anonymous TypeToken subclass keeps the generic List<FormatsBean> type at
            // runtime, which a plain List.class cannot give Gson.
            Type listType = new TypeToken<List<FormatsBean>>() {}.getType();
            Gson gson = new Gson();
            list = gson.fromJson(str_selected, listType);
            Log.i(TAG,"list------- "+list.size());
            name = list.get(0).getName();
            spec_id = list.get(0).getSpec_id();
            colors = list.get(0).getColor();
            width = list.get(0).getWidth();
            height = list.get(0).getHeight();
            px1 = list.get(0).getPx1();
            px2 = list.get(0).getPx2();
            resolution = list.get(0).getResolution();
            max_size = list.get(0).getMax_size();
            min_size = list.get(0).getMin_size();
            format = list.get(0).getFormat();
            other = list.get(0).getOther();
            describe = list.get(0).getDescribe();
            is_hot = list.get(0).getIs_hot();
            imageString = list.get(0).getImageString();
            type = list.get(0).getType();
            formatType = list.get(0).getFormatType();
        }


        rl_layout = findViewById(R.id.rl_layout);
        RelativeLayout rl_back = findViewById(R.id.rl_back);//返回
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);//标题
        tv_titile_name.setText(R.string.description);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_chongyin = findViewById(R.id.tv_chongyin);
        TextView tv_xiangsu = findViewById(R.id.tv_xiangsu);
        TextView tv_fenbianlv = findViewById(R.id.tv_fenbianlv);
        TextView tv_daxiao = findViewById(R.id.tv_daxiao);
        TextView tv_beijingse = findViewById(R.id.tv_beijingse);
        TextView tv_geshi = findViewById(R.id.tv_geshi);
        TextView tv_other = findViewById(R.id.tv_other);

        rl_album = findViewById(R.id.rl_album);//选择照片
        rl_camera = findViewById(R.id.rl_camera);//重新拍摄
        rl_album.setOnClickListener(this);
        rl_camera.setOnClickListener(this);

        if (!PublicUtils.isEmpty(name)){
            tv_name.setText(name);
        }

        // Kept in a field because gethot2 passes it to the edit screen; e.g. width "35" and height
        // "45" give "35 × 45 mm".
        chicun = width+" × "+height+" mm";
        tv_chongyin.setText(chicun);

        // Same pattern for pixels, e.g. px1 "295" and px2 "413" give "295 × 413 px"; also
        // forwarded by gethot2.
        xiangsu = px1+" × "+px2+" px";
        tv_xiangsu.setText(xiangsu);

        if (!PublicUtils.isEmpty(resolution)){
            tv_fenbianlv.setText(resolution);
        }

        // Four cases for the size range: both bounds, only max, only min, or neither ("无要求"). E.g.
        // min "10", max "20" shows "10 ~ 20 KB".
        if (!PublicUtils.isEmpty(min_size) && !PublicUtils.isEmpty(max_size)) {
            tv_daxiao.setText(min_size+" ~ "+max_size+" KB");
        }else if (PublicUtils.isEmpty(min_size) && !PublicUtils.isEmpty(max_size)){
            tv_daxiao.setText(max_size+" KB以下");
        }else if (!PublicUtils.isEmpty(min_size) && PublicUtils.isEmpty(max_size)){
            tv_daxiao.setText(min_size+" KB以上");
        }else {
            tv_daxiao.setText("无要求");
        }

        // List.toString yields "[white, blue]", and the substring drops the first and last
        // characters, leaving "white, blue".
        if (colors!= null && colors.size()>0) {
            String substring = colors.toString().substring(1,colors.toString().length()-1);
            tv_beijingse.setText(substring);
        }

        // Empty values in this method leave the layout's own text in place rather than clearing
        // it.
        if (!PublicUtils.isEmpty(format)){
            tv_geshi.setText(format);
        }

        if (!PublicUtils.isEmpty(other)){
            tv_other.setText(other);
        }

    }

    @Override
    public void onClick(View v) {
        // Each button maps to one flow: back closes the screen, album opens the gallery, camera
        // goes through the permission check.
        switch (v.getId()) {
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.rl_album://选择照片
                openPhoto();
                break;
            case R.id.rl_camera://重新拍摄
                showCamer();
                break;

            default:
                break;
        }
    }

    // 相册选择照片
    private void openPhoto() {
        // Request code 100 is matched in onActivityResult, which resolves the returned content Uri
        // to a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 100);
    }

    // 调用相机
    private void showCamer() {
        // 申请动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the camera permission is requested at runtime with code 300;
            // onRequestPermissionsResult then calls photograph() only when it was granted, so a
            // denial ends the flow silently.
            String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
            if (ContextCompat.checkSelfPermission(mContext, mPermissionList[0]) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, " ---1--------- ");
                ActivityCompat.requestPermissions(this, mPermissionList, 300);
            } else {
                Log.i(TAG, " ---2--------- ");
                // 调用系统相机
                photograph();
            }
        } else {
            // 调用系统相机
            photograph();
        }
    }

    // 调用系统相机
    private void photograph() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // 获取SD卡状态
        String state = Environment.getExternalStorageState();
        // Without mounted external storage no file is created and only a toast is shown.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, "state------------ " + state);
            // 创建文件夹
            File file = new File(Environment.getExternalStorageDirectory(), "dhj_Photos");
            if (!file.exists()) {
                file.mkdirs();
            }

            // 照片命名
            String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // 实例化file
            currentImageFile = new File(file, filename+".jpg");
            if (!currentImageFile.exists()) {
                try {
                    // The empty target file is created up front; a creation error is only printed,
                    // and the camera is still launched.
                    currentImageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 跳转到系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app handles ACTION_IMAGE_CAPTURE, nothing is launched and the user gets no
            // message.
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentImageFile));
                // With EXTRA_OUTPUT set, the image is written to currentImageFile, which is why
                // case 110 reads that field rather than the returned intent.
                startActivityForResult(intent, 110);
            }

        } else {
            Toast.makeText(this, "内存不可用", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, " ---3--------- " + requestCode);
        // photograph() runs for code 300 only when the camera permission was granted.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 调用系统相机
            photograph();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, " ---requestCode--------- " + requestCode);
        Log.i(TAG, " ---resultCode--------- " + resultCode);
        Log.i(TAG, " ---data--------- " + data);
        // Code 100 is the gallery pick and 110 the camera shot; any other code falls through and
        // does nothing.
        switch (requestCode) {
            case 100:// 相册选择照片
                // The gallery branch checks only that data is present; it does not look at
                // resultCode.
                if (data != null) {
                    //将从相册选择的图片转换成uri
                    Uri uri = data.getData();
                    // uri2File never returns null, but its path is empty when the cursor has no file
                    // path; the isEmpty check catches it.
                    File file = uri2File(uri);
                    String path = file.getPath();
                    Log.i(TAG, "从相册返回的数据-------------- " + path);
                    if (!PublicUtils.isEmpty(path)) {
                        // For the nine listed model strings, the file is decoded to a Bitmap and
                        // re-encoded with bitmapToBase64; every other model has the file encoded
                        // directly by imageToBase64.
                        if (model.equals("CAZ-AL00") || model.equals("CAZ-AL10") || model.equals("CAZ-TL10")
                                || model.equals("CAZ-TL20") || model.equals("SEA-AL00") || model.equals("SEA-AL10")
                                || model.equals("SEA-TL10") || model.equals("VOG-AL00") || model.equals("VOG-L29")) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            Log.i(TAG, "bitmap--从相册选择---- " + bitmap);
                            sixfour = PublicUtils.bitmapToBase64(bitmap);
                        }else {
                            sixfour = PublicUtils.imageToBase64(path);
                        }

                        // An empty Base64 result stops the flow with a toast, so no request is
                        // sent.
                        if (!PublicUtils.isEmpty(sixfour)) {
                            // The popup is anchored on the album row; the camera branch below
                            // passes rl_camera instead.
                            windows_fabrication(mContext, rl_album, path, sixfour);
                        } else {
                            Toast.makeText(mContext, "图片转64位编码失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "图片不存在，请重新选择", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 110:// 调用系统相机返回
                // A cancelled shot returns without RESULT_OK and is ignored, leaving the
                // pre-created empty file in place.
                if (resultCode == RESULT_OK) {
                    // 判断手机是否有SD卡。
                    boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    if (hasSDCard) {// 有SD卡
                        String path = currentImageFile.getAbsolutePath();
                        Log.i(TAG, "拍照原图------------  " + path);
                        if (!PublicUtils.isEmpty(path)) {//原图存在
                            // Same model-based choice between the Bitmap route and direct file
                            // encoding as in the gallery branch.
                            if (model.equals("CAZ-AL00") || model.equals("CAZ-AL10") || model.equals("CAZ-TL10")
                                    || model.equals("CAZ-TL20") || model.equals("SEA-AL00") || model.equals("SEA-AL10")
                                    || model.equals("SEA-TL10") || model.equals("VOG-AL00") || model.equals("VOG-L29")) {
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                Log.i(TAG, "bitmap--拍照原图---- " + bitmap);
                                sixfour = PublicUtils.bitmapToBase64(bitmap);
                            } else {
                                sixfour = PublicUtils.imageToBase64(path);
                            }
                            if (!PublicUtils.isEmpty(sixfour)) {
                                windows_fabrication(mContext, rl_camera, path, sixfour);
                            } else {
                                Toast.makeText(mContext, "图片转64位编码失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "图片不存在，请重新拍照", Toast.LENGTH_SHORT).show();
                        }
                    } else {// 没有SD卡。
                        Toast.makeText(this, "SD card is not avaiable/writeable right now.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    // 将URI转换成File(或URI转file)
    private File uri2File (Uri uri) {
        // Asks the media provider for the DATA column, which holds a file path for the picked
        // image.
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery returns a cursor whose lifecycle is handled by the activity, so it is not
        // closed here.
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        String img_path;
        if (actualimagecursor == null) {
            img_path = uri.getPath();
        } else {
            int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            // A missing DATA column gives index -1; the ternary turns that into null instead of
            // calling getString with -1.
            img_path = actual_image_column_index < 0 ? null : actualimagecursor.getString(actual_image_column_index);
        }
        // new File(null) throws NullPointerException, so a null path is replaced by "" and the
        // caller sees an empty path.
        File file = new File(img_path == null ? "" : img_path);
        return file;
    }

    /**
     * 环境检测
     */
    private void env_pic(final String file) {
        Apiutils.windows(DescriptionActivity.this,rl_layout,"证件照制作中");
        Log.e(TAG,"-证件照环境检测---env_pickey--------" + (env_pickey != null ? "***" : null));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("file", file);
                    jsonObject.put("app_key", env_pickey);
                    jsonObject.put("facepose", "40");
                    jsonObject.put("eyegaze", "40");
                    jsonObject.put("eyeskew", "35");
                    jsonObject.put("shoulderskew", "20");
                    jsonObject.put("darkillum", "50");
                    jsonObject.put("unbalanceillum", "50");
                    jsonObject.put("bfsimilarity", "60");
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                            .writeTimeout(30, TimeUnit.SECONDS) //设置写入数据超时时间
                            .readTimeout(30, TimeUnit.SECONDS)//设置读取数据超时时间
                            .build();
                    RequestBody requestBody = RequestBody.create(JSON, String.valueOf(jsonObject));
                    Request request = new Request.Builder()
                            .url(MyApis.env_pic_url)
                            .post(requestBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    String result = null;
                    if (response.body()!= null){
                        result = response.body().string();
                        Log.e(TAG, "-证件照环境检测-----------" + result);
                    }
                    Message message = new Message();
                    message.obj = result;
                    gethot1.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //没有检测到面部
    public void windows(Context mContext,View view) {
        // Shows a centred "no face detected" message; the OK button dismisses it, and the dismiss
        // listener restores the window attribute set to 0.4 below back to 1.0.
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_no_face, null);
        TextView tv_tips = popupView.findViewById(R.id.tv_tips);
        tv_tips.setText("出错啦！");
        TextView tv_explain = popupView.findViewById(R.id.tv_explain);
        tv_explain.setText("未检测到面部");
        TextView tv_determine = popupView.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });
        //构造PopupWindow
        popupW = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupW.setTouchable(true);
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(DescriptionActivity.this, 1.0f);
            }
        });
        //设置点击区域
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        //背景变暗
        PublicUtils.getAttributes(DescriptionActivity.this, 0.4f);
        //显示pupopwindow
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    //证件照制作1
    public void windows_fabrication(Context context, View view, final String path, final String sixfour) {
        // Builds the confirm popup for one chosen image: path feeds the preview, and sixfour is
        // what gets submitted if the user confirms.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_fabrication, null);
        ImageView iv_photo = popupView.findViewById(R.id.iv_photo);
        // Glide loads the local path asynchronously, so the preview may appear after the popup is
        // shown.
        Glide.with(mContext).load(path).into(iv_photo);

        TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);//取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW_f.dismiss();
            }
        });
        TextView tv_determine = popupView.findViewById(R.id.tv_determine);//确定
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts and shows its loading popup first; dismissing this popup then
                // runs its dismiss listener, which sets the attribute back to 1.0.
                cut_check_pic(sixfour);//证件照制作+检测
                popupW_f.dismiss();
            }
        });
        //构造PopupWindow
        popupW_f = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupW_f.setTouchable(true);
        popupW_f.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(DescriptionActivity.this, 1.0f);
            }
        });
        //设置点击区域
        popupW_f.setFocusable(false);
        popupW_f.setOutsideTouchable(false);
        //背景变暗
        PublicUtils.getAttributes(DescriptionActivity.this, 0.4f);
        //显示pupopwindow
        popupW_f.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 证件照制作+检测
     */
    private void cut_check_pic(final String file) {
        // Saved before the thread starts so that gethot2 can store exactly the image that was
        // submitted.
        file_sixfour = file;
        // The loading popup stays up until gethot2 or the catch block below calls
        // Apiutils.closepopup().
        Apiutils.windows(DescriptionActivity.this,rl_layout,"证件照制作中");
        Log.i(TAG,"-制作并检测证件照---file--------" + file);
        Log.e(TAG,"-制作并检测证件照---file_sixfour--------" + file_sixfour);
        Log.i(TAG,"----app_key--------" + (cut_check_pickey != null ? "***" : null));
        Log.i(TAG,"----已有的规格ID--------" + spec_id);
        // The blocking network call must run off the main thread; results come back through
        // gethot2, and failures come back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    JSONObject jsonObject = new JSONObject();
                    // The body is {"file", "spec_id", "app_key"} posted as UTF-8 JSON, with
                    // spec_id taken from the format chosen in initView.
                    jsonObject.put("file", file);
                    jsonObject.put("spec_id", spec_id);
                    jsonObject.put("app_key", cut_check_pickey);
                    // A new client with 30-second connect, write and read timeouts is built for
                    // every submission.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                            .writeTimeout(30, TimeUnit.SECONDS) //设置写入数据超时时间
                            .readTimeout(30, TimeUnit.SECONDS)//设置读取数据超时时间
                            .build();
                    RequestBody requestBody = RequestBody.create(JSON, String.valueOf(jsonObject));
                    Request request = new Request.Builder()
                            .url(MyApis.cut_check_pic_url)
                            .post(requestBody)
                            .build();
                    // execute() blocks this worker until the response arrives or a timeout throws,
                    // which is handled by the catch below.
                    Response response = client.newCall(request).execute();
                    String result = null;
                    if (response.body()!= null){
                        result = response.body().string();
                        Log.e(TAG, "-制作并检测证件照-----------" + result);
                    }
                    // The text, or null when there is no body, is passed to gethot2 on the main
                    // Looper, where the JSON is parsed and the UI is updated.
                    Message message = new Message();
                    message.obj = result;
                    gethot2.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or timeout failures reach here on the worker thread, so closing the
                    // popup and showing the toast are posted to the UI thread.
                    runOnUiThread(() -> {
                        Apiutils.closepopup();
                        Apiutils.SetToast(mContext, R.string.request_failed);
                    });
                }
            }
        }).start();
    }

}
