/*
 * Runs the app's main screen: a bottom bar switches four tab fragments, and a camera button starts
 * an ID photo flow. At startup a background POST fetches API keys, and gethot1 stores them in the
 * "KeyInfor" preferences, where later requests read them. A captured photo is Base64-encoded and
 * shown in a confirmation popup; confirming posts it to the check/cut endpoint, and a 200 reply is
 * saved before the edit activity opens. EventBus payment events switch to the order tab on
 * failure. On success they request the final images and download them. Every network call runs on
 * a plain thread and hands its reply string to a Handler field on the main thread.
 */
package com.brirono.idphoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brirono.idphoto.activity.IDPhotoEditActivity;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.KeyBean;
import com.brirono.idphoto.bean.PaymentFailsefulBean;
import com.brirono.idphoto.bean.PaymentSuccessfulBean;
import com.brirono.idphoto.bean.TakeCutPicBean;
import com.brirono.idphoto.fragment.CustomerFragment;
import com.brirono.idphoto.fragment.HomePageFragment;
import com.brirono.idphoto.fragment.MineFragment;
import com.brirono.idphoto.fragment.OrderFragment;
import com.brirono.idphoto.utils.Apiutils;
import com.brirono.idphoto.utils.DonwloadSaveImg;
import com.brirono.idphoto.utils.PublicUtils;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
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
 * Serves as its own click listener for the four tab buttons and the camera button, and as an
 * EventBus subscriber from onCreate until onDestroy.
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	private ImageView iv_main_home, iv_main_customer, iv_main_mine, iv_main_order;
	private TextView main_home, main_mine, main_order, main_customer;
	/**
	 * Static and assigned in initView. setChioceItem uses it, so initView must run before any tab
	 * switch.
	 */
	private static FragmentManager fManager;
	
	/**
	 * Set by photograph() just before the camera is launched. Read back in onActivityResult,
	 * because the camera writes to this file instead of returning the image in the intent.
	 */
	private File currentImageFile;

	/**
	 * Each tab fragment is created on first selection, then kept and only hidden or shown, so its
	 * state survives tab switches.
	 */
	private HomePageFragment homeFragment;
	private MineFragment mimeFragment;
	private OrderFragment ordFragment;
	private CustomerFragment custFragment;

	private Context mContext;
	/**
	 * Time in ms of the last back press that showed the exit toast. Starting at 0 makes the first
	 * press always show the toast.
	 */
	private long exitTime = 0;
	/**
	 * popupW belongs to windows() and popupW_f to windows_fabrication(). Their button handlers
	 * dismiss whichever instance the field holds at that moment.
	 */
	private PopupWindow popupW, popupW_f;
	private RelativeLayout rl_layout;
	private ImageView iv_photo;
	/**
	 * model comes from Build.MODEL and selects the encoding path. cut_check_pickey and
	 * file_sixfour are set in cut_check_pic and saved by gethot3 on success. env_pickey is
	 * refreshed by the confirm button for env_pic. sixfour holds the captured image's Base64 text.
	 */
	private String model, cut_check_pickey, env_pickey, sixfour, file_sixfour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The request is asynchronous, so onCreate goes on without waiting; the answer arrives in
		// onRequestPermissionsResult with code 100.
		ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);

		setContentView(R.layout.activity_main);
		mContext = MainActivity.this;

		String device = Build.DEVICE;
		model = Build.MODEL;
		Log.e(TAG, "设备名称 ----------- " + device);
		Log.e(TAG, "设备型号 ----------- " + model);

		// Registration must come before any payment event can be posted; onDestroy removes it
		// again.
		EventBus.getDefault().register(this);

		SharedPrefUtil shared = new SharedPrefUtil(mContext, "UserInfor");
		String user_token = shared.getString("token", null);

		SharedPrefUtil shared_en = new SharedPrefUtil(mContext, "EnterApp");
		// Written as true every time this activity is created.
		shared_en.putBoolean("is_first_time", true);
		shared_en.commit();

		// initView selects the home tab. photokey then starts the key fetch in the background, so
		// the UI appears before the keys arrive.
		initView();
		photokey();
	}

	private void initView() {

		rl_layout = findViewById(R.id.rl_layout);
		// 相机
		iv_photo = findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);

		// 主页按钮
		RelativeLayout rl_main_home = findViewById(R.id.rl_main_home);
		 // 订单按钮
		RelativeLayout rl_main_order = findViewById(R.id.rl_main_order);
		// 客服按钮
		RelativeLayout rl_main_customer = findViewById(R.id.rl_main_customer);
		// 我的按钮
		RelativeLayout rl_main_mine = findViewById(R.id.rl_main_mine);
		rl_main_home.setOnClickListener(this);
		rl_main_order.setOnClickListener(this);
		rl_main_customer.setOnClickListener(this);
		rl_main_mine.setOnClickListener(this);

		iv_main_home = findViewById(R.id.iv_main_home);
		iv_main_order = findViewById(R.id.iv_main_order);
		iv_main_customer = findViewById(R.id.iv_main_customer);
		iv_main_mine = findViewById(R.id.iv_main_mine);

		main_home = findViewById(R.id.main_home);
		main_order = findViewById(R.id.main_order);
		main_customer = findViewById(R.id.main_customer);
		main_mine = findViewById(R.id.main_mine);

		// The home tab starts highlighted. The matching fragment is added by setChioceItem(1) once
		// fManager is set.
		iv_main_home.setImageResource(R.mipmap.main_homepage_select);
		main_home.setTextColor(this.getResources().getColor(R.color.tab_333333));
		fManager = getSupportFragmentManager();
		setChioceItem(1);

	}

	/**
	 * Called on the main thread when a payment fails. It performs the same reset, highlight and
	 * switch as tapping the order tab.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void FailsefulBean(PaymentFailsefulBean bean) {

		Log.e(TAG, "-微信、支付宝支付失败-----------");

		getBackGround();
		iv_main_order.setImageResource(R.mipmap.main_order_select);
		main_order.setTextColor(this.getResources().getColor(R.color.tab_333333));
		setChioceItem(2);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void PaymentSuccessful(PaymentSuccessfulBean bean) {
		Log.e(TAG, "-微信、支付宝支付成功-----------");

		// The handler is created on the main thread, since the subscriber runs there. file_name
		// and app_key are read from KeyInfor only after 500 ms. If either was never stored, null
		// is passed on unchanged.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				SharedPrefUtil shared = new SharedPrefUtil(mContext, "KeyInfor");
				final String file_name = shared.getString("file_name", null);
				final String photokey = shared.getString("app_key", null);

				Log.e(TAG, "-微信、支付宝支付成功-file_name----------" + file_name);
				Log.e(TAG, "-微信、支付宝支付成功-app_key----------" + (photokey != null));

				take_cut_pic_v2(file_name, photokey);

			}
		}, 500);

	}

	@Override
	protected void onResume() 
	{		
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);	
	}	
	@Override	
	protected void onPause() 
	{		
		super.onPause();
		MobclickAgent.onPause(this);	
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		// Each tab case first resets all tabs through getBackGround, then highlights its own icon
		// and label and selects fragment 1 to 4. The camera button only starts the permission
		// check.
		switch (v.getId()) {
		case R.id.rl_main_home:
			getBackGround();
			iv_main_home.setImageResource(R.mipmap.main_homepage_select);
			main_home.setTextColor(this.getResources().getColor(R.color.tab_333333));
			setChioceItem(1);
			break;
		case R.id.rl_main_order:
			getBackGround();
			iv_main_order.setImageResource(R.mipmap.main_order_select);
			main_order.setTextColor(this.getResources().getColor(R.color.tab_333333));
			setChioceItem(2);
			break;
		case R.id.rl_main_customer:
			getBackGround();
			iv_main_customer.setImageResource(R.mipmap.main_customer_select);
			main_customer.setTextColor(this.getResources().getColor(R.color.tab_333333));
			setChioceItem(3);
			break;
		case R.id.rl_main_mine:
			getBackGround();
			iv_main_mine.setImageResource(R.mipmap.main_mine_select);
			main_mine.setTextColor(this.getResources().getColor(R.color.tab_333333));
			setChioceItem(4);
			break;
		case R.id.iv_photo:
			showCamer();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets all four icons and labels to the unselected look. Callers must run this before
	 * highlighting one tab, or two tabs would look selected.
	 */
	private void getBackGround() {
		iv_main_home.setImageResource(R.mipmap.main_homepage);
		iv_main_order.setImageResource(R.mipmap.main_order);
		iv_main_customer.setImageResource(R.mipmap.main_customer);
		iv_main_mine.setImageResource(R.mipmap.main_mine);

		main_home.setTextColor(this.getResources().getColor(R.color.tab_999999));
		main_order.setTextColor(this.getResources().getColor(R.color.tab_999999));
		main_customer.setTextColor(this.getResources().getColor(R.color.tab_999999));
		main_mine.setTextColor(this.getResources().getColor(R.color.tab_999999));
	}

	/**
	 * Index 1 is home, 2 order, 3 customer and 4 mine; any other value hides every fragment and
	 * shows none. Example: the first switch from 1 to 2 hides homeFragment and adds a new
	 * OrderFragment. Switching back to 1 hides ordFragment and shows the kept homeFragment.
	 */
	public void setChioceItem(int index) {
		// 重置选项和隐藏所有Fragment
		FragmentTransaction transaction = fManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 1:
			if (homeFragment == null) {
				homeFragment = new HomePageFragment();
				transaction.add(R.id.super_content, homeFragment); // 将一个fragment添加进但钱的activity
			} else {
				// 显示fragment
				transaction.show(homeFragment);
			}
			break;
		case 2:
			if (ordFragment == null) {
				ordFragment = new OrderFragment();
				transaction.add(R.id.super_content, ordFragment); // 将一个fragment添加进但钱的activity
			} else {
				// 显示fragment
				transaction.show(ordFragment);
			}
			break;
		case 3:
			if (custFragment == null) {
				custFragment = new CustomerFragment();
				transaction.add(R.id.super_content, custFragment); // 将一个fragment添加进但钱的activity
			} else {
				// 显示fragment
				transaction.show(custFragment);
			}
			break;
		case 4:
			if (mimeFragment == null) {
				mimeFragment = new MineFragment();
				transaction.add(R.id.super_content, mimeFragment); // 将一个fragment添加进但钱的activity
			} else {
				// 显示fragment
				transaction.show(mimeFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss does not throw when called after the state has been saved, for
		// example from an event during a pause. The tab change may then be lost if the activity is
		// restored.
		transaction.commitAllowingStateLoss();
	}

	// 隐藏所有已创建的Fragment
	private void hideFragments(FragmentTransaction transaction) {
		// Null checks skip tabs that were never opened, since only added fragments can be hidden.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (ordFragment != null) {
			transaction.hide(ordFragment);
		}
		if (custFragment != null) {
			transaction.hide(custFragment);
		}
		if (mimeFragment != null) {
			transaction.hide(mimeFragment);
		}
	}

	@SuppressLint("SuspiciousIndentation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. Example: a press at t=0 shows the toast and sets
		// exitTime. A press at 1500 ms calls finish(); a press at 2500 ms shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Consumes the back key in both branches, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts an empty form to photokey_url using a default client. The reply text goes to gethot1.
	 * On an exception nothing is sent, so whatever keys are already in KeyInfor stay in use.
	 */
	private void photokey() {
		new Thread(new Runnable() {
			public void run() {
				try {
					OkHttpClient client = new OkHttpClient();
					RequestBody formBody = new FormBody.Builder().build();
					Request request = new Request.Builder().url(MyApis.photokey_url).post(formBody).build();
					Call call = client.newCall(request);
					Response response = call.execute();
					String response_data = null;
					if (response.body() != null) {
						response_data = response.body().string();
						Log.e(TAG, "-key接口-----------" + response_data.length());
					}
					Message msg = new Message();
					msg.obj = response_data;
					gethot1.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler gethot1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!PublicUtils.isEmpty(msg.obj.toString())) {
				Gson gson = new Gson();
				KeyBean result_bean;
				try {
					// Replies that are not valid JSON for KeyBean end here without any message to
					// the user.
					result_bean = gson.fromJson(msg.obj.toString(), KeyBean.class);
				} catch (JsonSyntaxException e) {
					return;
				}
				if (result_bean == null) {
					return;
				}
				KeyBean.ResultBean result = result_bean.getResult();
				if (result == null) {
					return;
				}
				// Keys are saved only when code is 0. A null result returns before this check
				// even on success.
				if (result_bean.getCode() == 0) {
					// Stores the four keys from the reply. cut_check_pic later reads
					// cut_check_pickey, and the confirm button reads env_pickey.
					SharedPrefUtil shared = new SharedPrefUtil(mContext, "KeyInfor");
					shared.putString("env_pickey", result.getEnv_pickey());
					shared.putString("cut_pickey", result.getCut_pickey());
					shared.putString("cut_check_pickey", result.getCut_check_pickey());
					shared.putString("cut_change_clotheskey", result.getCut_change_clotheskey());
					shared.commit();
				}
			}
		}
	};

	private void showCamer() {
		// On API 23 and up the camera permission must be checked at runtime. When it is missing,
		// request code 300 makes onRequestPermissionsResult open the camera after it is granted.
		// Below 23 the camera opens directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
			if (ContextCompat.checkSelfPermission(this, mPermissionList[0]) != PackageManager.PERMISSION_GRANTED) {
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		
		String state = Environment.getExternalStorageState();


		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(TAG, "state------------ " + state);
			// Photos go to a folder under the external storage root. It is created on demand, and
			// the result of mkdirs is not checked.
			File path = new File(Environment.getExternalStorageDirectory(), "dhj_Photos");
			if (!path.exists()) {
				path.mkdirs();
			}
			// The name has second resolution, 14 digits plus ".jpg". Two captures within the same
			// second get the same name; createNewFile is then skipped and the camera writes into
			// the existing file.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			currentImageFile = new File(path, str + ".jpg");

			if (!currentImageFile.exists()) {
				try {
					currentImageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	
			Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// If no app can handle the capture intent, nothing is launched and no message is
			// shown.
			if (cameraintent.resolveActivity(getPackageManager()) != null) {
				Uri uri = Uri.fromFile(currentImageFile);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Request code 110 is the value onActivityResult checks for.
				startActivityForResult(cameraintent, 110);
			}

		} else {
			Toast.makeText(this, "内存不可用", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, " ---3--------- " + requestCode);
		switch (requestCode) {
		// Code 300 is the camera request from showCamer(); the camera opens only when it was
		// granted. The startup request with code 100 falls through to the super call only.
		case 300:
			// grantResults can be empty when the request is interrupted; in that case the camera
			// is not opened.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photograph();
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i(TAG, " ---requestCode--------- " + requestCode);
		Log.i(TAG, " ---resultCode--------- " + resultCode);
		
		// Only a completed capture is handled; a cancelled capture (any result other than
		// RESULT_OK) is ignored.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				// The path comes from the field set in photograph(), not from the result intent,
				// because EXTRA_OUTPUT was used.
				String camerapath = currentImageFile.getAbsolutePath();
				Log.i(TAG, "拍照原图------  " + camerapath);
				if (!PublicUtils.isEmpty(camerapath)) {
					// For this fixed list of model strings the file is decoded to a Bitmap and
					// that bitmap is encoded. For every other model the file is encoded directly
					// by path.
					if(model.equals("CAZ-AL00") || model.equals("CAZ-AL10") || model.equals("CAZ-TL10") || model.equals("CAZ-TL20") || model.equals("SEA-AL00")
							|| model.equals("SEA-AL10") || model.equals("SEA-TL10") || model.equals("VOG-AL00") || model.equals("VOG-L29"))
					{
						Bitmap bitmap = BitmapFactory.decodeFile(camerapath);
						Log.i(TAG, "bitmap--拍照原图---- " + bitmap);
						sixfour = PublicUtils.bitmapToBase64(bitmap);
					} else {
						sixfour = PublicUtils.imageToBase64(camerapath);
					}
					// An empty result is treated as an encoding failure, and the confirmation
					// popup is not shown.
					if (!PublicUtils.isEmpty(sixfour)) {
						windows_fabrication(mContext, iv_photo, camerapath, sixfour);
					} else {
						Toast.makeText(mContext, "图片转64位编码失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "图片不存在，请重新拍照", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(MainActivity.this, "SD card is not avaiable/writeable right now.", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	/**
	 * Shows the loading popup, then posts a JSON body with the image, env_pickey and a set of
	 * threshold values, all sent as strings. The reply goes to gethot2.
	 */
	private void env_pic(final String file) {
		Apiutils.windows(MainActivity.this, rl_layout, "证件照制作中");
		Log.e(TAG, "-证件照环境检测---env_pickey--------" + (env_pickey != null));

		new Thread(new Runnable() {
			public void run() {
				try {
					MediaType mediaTypejson = MediaType.parse("application/json; charset=utf-8");
					JSONObject json = new JSONObject();
					json.put("file", file);
					json.put("app_key", env_pickey);
					json.put("facepose", "40");
					json.put("eyegaze", "40");
					json.put("eyeskew", "35");
					json.put("shoulderskew", "20");
					json.put("darkillum", "50");
					json.put("unbalanceillum", "50");
					json.put("bfsimilarity", "60");

					// Each request builds its own client with 30 s connect, write and read
					// timeouts; photokey uses a client with default timeouts.
					OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
							.writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

					RequestBody body = RequestBody.create(mediaTypejson, String.valueOf(json));

					Request request = new Request.Builder().url(MyApis.env_pic_url).post(body).build();
					Call call = mOkHttpClient.newCall(request);
					Response response = call.execute();
					String response_data = null;
					if (response.body() != null) {
						response_data = response.body().string();
						Log.e(TAG, "-证件照环境检测-----------" + response_data);
					}

					Message msg = new Message();
					msg.obj = response_data;
					gethot2.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler gethot2 = new Handler() {
		private JSONObject success_Object;

		@Override
		public void handleMessage(Message msg) {
			if (!PublicUtils.isEmpty(msg.obj.toString())) {
				try {

					success_Object = new JSONObject(msg.obj.toString());

					String code = success_Object.getString("code");
					Log.e(TAG, "-code-----------" + code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Builds a fixed "no face detected" popup. The window is dimmed to 0.4 alpha while it shows,
	 * and the dismiss listener restores 1.0.
	 */
	public void windows(Context mContext, View iv_photo) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View popupView = inflater.inflate(R.layout.popup_no_face, null);

		TextView tv_tips = popupView.findViewById(R.id.tv_tips);
		TextView tv_explain = popupView.findViewById(R.id.tv_explain);
		TextView tv_determine = popupView.findViewById(R.id.tv_determine);
		tv_tips.setText("出错啦！");
		tv_explain.setText("未检测到面部");

		tv_determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupW.dismiss();
			}
		});

		popupW = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupW.setTouchable(true);

		popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				PublicUtils.getAttributes(MainActivity.this, 1F);
			}
		});

		popupW.setFocusable(true);
		popupW.setOutsideTouchable(true);
		// Dimming is applied before showing. Dismissing by button or by an outside tap runs the
		// listener that undoes it.
		PublicUtils.getAttributes(MainActivity.this, 0.4F);
		popupW.showAtLocation(iv_photo, Gravity.CENTER, 0, 0);

	}

	/**
	 * Shows the captured photo, loaded by Glide from its path, with cancel and start buttons.
	 * Start sends the Base64 text captured by this call to cut_check_pic.
	 */
	public void windows_fabrication(Context mContext, View iv_photo, String camerapath, final String sixfour) {
		LayoutInflater fabrication_inflater = LayoutInflater.from(mContext);
		View fabrication_popupView = fabrication_inflater.inflate(R.layout.popup_fabrication, null);
		ImageView iv_photo_edit = fabrication_popupView.findViewById(R.id.iv_photo); // 照片
		Glide.with(this.mContext).load(camerapath).into(iv_photo_edit);

		TextView tv_cancel = fabrication_popupView.findViewById(R.id.tv_cancel); // 取消
		TextView tv_determine = fabrication_popupView.findViewById(R.id.tv_determine); // 开始制作

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupW_f.dismiss();
			}
		});

		tv_determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// env_pickey is refreshed from preferences on every confirm, so keys stored by
				// gethot1 after startup are picked up.
				SharedPrefUtil shared = new SharedPrefUtil(MainActivity.this.mContext, "KeyInfor");
				env_pickey = shared.getString("env_pickey", null);
				cut_check_pic(sixfour);
				// Dismissing also runs the listener that restores the window alpha. The loading
				// popup opened by cut_check_pic stays until gethot3 or the error path closes it.
				popupW_f.dismiss();
			}
		});

		popupW_f = new PopupWindow(fabrication_popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupW_f.setTouchable(true);

		popupW_f.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				PublicUtils.getAttributes(MainActivity.this, 1F);
			}
		});

		// With focus and outside touch both off, taps outside do not close the popup; the two
		// buttons close it.
		popupW_f.setFocusable(false);
		popupW_f.setOutsideTouchable(false);
		PublicUtils.getAttributes(MainActivity.this, 0.4F);
		popupW_f.showAtLocation(iv_photo, Gravity.CENTER, 0, 0);

	}

	/**
	 * Keeps the Base64 image in file_sixfour so gethot3 can save it, then shows the loading popup.
	 * It posts the image, spec_id and cut_check_pickey, and the reply goes to gethot3.
	 */
	private void cut_check_pic(final String file) {
		file_sixfour = file;
		Apiutils.windows(this, rl_layout, "证件照制作中");
		Log.i(TAG, "-制作并检测证件照---file--------" + file);
		Log.e(TAG, "-制作并检测证件照---file_sixfour--------" + file_sixfour);

		SharedPrefUtil shared = new SharedPrefUtil(mContext, "KeyInfor");
		cut_check_pickey = shared.getString("cut_check_pickey", null);
		Log.i(TAG, "-制作并检测证件照---cut_check_pickey--------" + (cut_check_pickey != null));

		new Thread(new Runnable() {
			public void run() {
				try {

					MediaType mediaTypejson = MediaType.parse("application/json; charset=utf-8");
					JSONObject json = new JSONObject();
					json.put("file", file);
					// The same spec_id value is passed to the edit activity in gethot3; both must
					// change together.
					json.put("spec_id", "476");
					json.put("app_key", cut_check_pickey);

					OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
							.writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

					RequestBody body = RequestBody.create(mediaTypejson, String.valueOf(json));
					Request request = new Request.Builder().url(MyApis.cut_check_pic_url).post(body).build();
					Log.e(TAG, "-request-----------" + request);
					Call call = mOkHttpClient.newCall(request);
					Response response = call.execute();
					Log.e(TAG, "-response-----------" + response);
					String response_data = null;
					if (response.body() != null) {
						response_data = response.body().string();
						Log.e(TAG, "-制作并检测证件照-----------" + response_data);
					}

					Message msg = new Message();
					msg.obj = response_data;
					gethot3.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// View and toast calls must run on the main thread, so the failure path moves
					// there to close the loading popup and report the error.
					runOnUiThread(() -> {
						Apiutils.closepopup();
						Apiutils.SetToast(mContext, R.string.request_failed);
					});
				}
			}
		}).start();

	}

	@SuppressLint("HandlerLeak")
	public Handler gethot3 = new Handler() {
		private JSONObject success_Object;

		@Override
		public void handleMessage(Message msg) {
			if (!PublicUtils.isEmpty(msg.obj.toString())) {
				try {
					success_Object = new JSONObject(msg.obj.toString());
					String code = success_Object.getString("code");
					Log.e(TAG, "-code-----------" + code);
					// Code is compared as a string here. Both branches close the loading popup
					// from Apiutils.windows, as does an unreadable reply; an empty body leaves it open.
					if (code.equals("200")) {
						Apiutils.closepopup();

						// Saves the full reply text, the submitted Base64 image and the key used,
						// in a single commit, before the edit activity starts.
						SharedPrefUtil shared = new SharedPrefUtil(mContext, "KeyInfor");
						shared.putString("edit_data", msg.obj.toString());
						shared.putString("image64", file_sixfour);
						shared.putString("photokey", cut_check_pickey);
						shared.commit();

						Toast.makeText(mContext, "证件照制作成功", Toast.LENGTH_SHORT).show();

						// Extras carry fixed display text for the size together with the spec_id
						// that was sent in the request.
						Intent intent_edit = new Intent(mContext, IDPhotoEditActivity.class);
						intent_edit.putExtra("name", "一寸");
						intent_edit.putExtra("chicun", "25 × 35 mm");
						intent_edit.putExtra("xiangsu", "295 × 413 px");
						intent_edit.putExtra("spec_id", "476");
						startActivity(intent_edit);
					} else {
						Apiutils.closepopup();
						// getString throws if the reply lacks "error"; the catch below then shows
						// that the request failed.
						String error = success_Object.getString("error");
						Log.e(TAG, "-error-----------" + error);
						Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT).show();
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
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no events reach a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Posts the stored file name and key to take_cut_pic_v2_url, and the reply goes to gethot4. No
	 * loading popup is involved, so the failure path only shows a toast, on the main thread.
	 */
	private void take_cut_pic_v2(final String file_name, final String photokey) {
		Log.i(TAG, "-file_name---同时获取无水印单张和排版图片--------" + file_name);
		Log.i(TAG, "-app_key---同时获取无水印单张和排版图片--------" + (photokey != null));
		new Thread(new Runnable() {
			public void run() {
				try {
					MediaType mediaTypejson = MediaType.parse("application/json; charset=utf-8");
					JSONObject json = new JSONObject();
					json.put("file_name", file_name);
					json.put("app_key", photokey);

					OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
							.writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

					RequestBody body = RequestBody.create(mediaTypejson, String.valueOf(json));
					Request request = new Request.Builder().url(MyApis.take_cut_pic_v2_url).post(body).build();
					Call call = mOkHttpClient.newCall(request);
					Response response = call.execute();
					String response_data = null;
					if (response.body() != null) {
						response_data = response.body().string();
						Log.e(TAG, "-同时获取无水印单张和排版图片-----------" + response_data);
					}
					Message msg = new Message();
					msg.obj = response_data;
					gethot4.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(() -> Apiutils.SetToast(mContext, R.string.request_failed));
				}
			}
		}).start();

	}

	@SuppressLint("HandlerLeak")
	public Handler gethot4 = new Handler() {
		private JSONObject success_Object;

		@Override
		public void handleMessage(Message msg) {
			if (!PublicUtils.isEmpty(msg.obj.toString())) {
				try {

					success_Object = new JSONObject(msg.obj.toString());

					// Unlike gethot3, the code here is read as an int nested under "data"; a
					// missing "data" object throws JSONException, which shows the same failure.
					int code = success_Object.getJSONObject("data").getInt("code");
					Log.e(TAG, "-code-----------" + code);
					if (code == 200) {

						Gson gson = new Gson();
						TakeCutPicBean cutPic_Bean = gson.fromJson(msg.obj.toString(), TakeCutPicBean.class);
						if (cutPic_Bean == null) {
							return;
						}
						TakeCutPicBean.DataBean data = cutPic_Bean.getData();
						if (data == null) {
							return;
						}

						String file_name = data.getFile_name();
						final String file_name_list = data.getFile_name_list();
						Log.e(TAG, "-file_name-----------" + file_name);
						Log.e(TAG, "-file_name_list-----------" + file_name_list);

						// The single image download starts at once. The layout image follows 1500
						// ms later through a Handler on the main thread, which is why
						// file_name_list is final for the runnable.
						DonwloadSaveImg.donwloadImg(MainActivity.this, file_name);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								DonwloadSaveImg.donwloadImg(MainActivity.this, file_name_list);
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
}
