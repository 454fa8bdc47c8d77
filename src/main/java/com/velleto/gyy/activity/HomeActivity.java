/*
 * Runs the app's home screen: a bottom tab bar where the home tab shows a fragment and the other
 * four tabs open pages in WebViewActivity. On load it checks the storage permission to start an
 * update check. It then asks the server for a device MAC address for the stored token, and when
 * one comes back it listens to that thermometer device and uploads each batch of readings. It also
 * serves picture requests: openCamera and openGallery store a callback id and JSON arguments in
 * fields, and onActivityResult saves a resampled, rotated copy of the picture and hands its path
 * to mainFragment.callJs. Push messages arrive through a listener set on every resume and a
 * receiver registered in initView and unregistered in onDestroy.
 */
package com.velleto.gyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.jalnolor.android.shecaresdk.ShecareSdk;
import com.jalnolor.android.shecaresdk.ble.connect.OnReceiveDataListener;
import com.jalnolor.android.shecaresdk.databean.user.Temperature;
import com.velleto.gyy.R;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.base.BaseFragmentActivity;
import com.velleto.gyy.bean.EventMessage;
import com.velleto.gyy.bean.ResultBean;
import com.velleto.gyy.fragment.ActiveFragment;
import com.velleto.gyy.fragment.FirstFragment;
import com.velleto.gyy.fragment.KnowledgeFragment;
import com.velleto.gyy.fragment.MainFragment;
import com.velleto.gyy.fragment.ShopFragment;
import com.velleto.gyy.jpush.MessageBroadcastManager;
import com.velleto.gyy.jpush.MyReceiver;
import com.velleto.gyy.jpush.PushExtrasUtils;
import com.velleto.gyy.update.ConfirmDialog;
import com.velleto.gyy.update.ConfirmListener;
import com.velleto.gyy.utils.BitmapFileUtils;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.ImagePickerUtils;
import com.velleto.gyy.utils.SharedPrefs;
import com.velleto.gyy.utils.UpdateUtils;
import com.velleto.gyy.utils.api.ApiRequests;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class supplies context, showToast and the getLayoutId, initData, initView and loadData
 * hooks overridden here. Every tab layout gets this activity as its click listener, so onClick
 * must handle each of their ids.
 */
public class HomeActivity extends BaseFragmentActivity {

	@BindView(R.id.tb_home_img)
	ImageView homeImg;
	@BindView(R.id.tb_home_text)
	TextView hometxt;
	@BindView(R.id.tb_knowledge_img)
	ImageView knowledgeImg;
	@BindView(R.id.tb_active_img)
	ImageView activeImg;
	@BindView(R.id.tb_me_img)
	ImageView mainImg;
	@BindView(R.id.tb_knowledge_text)
	TextView knowledgeTxt;
	@BindView(R.id.tb_active_text)
	TextView activeTxt;
	@BindView(R.id.tb_me_text)
	TextView mainTxt;
	@BindView(R.id.linear_bottom)
	LinearLayout bottom_linear;

	@BindView(R.id.homeLin)
	LinearLayout homeLin;
	@BindView(R.id.activeLin)
	LinearLayout activeLin;
	@BindView(R.id.knowledgeLin)
	LinearLayout knowledgeLin;
	@BindView(R.id.shopLin)
	LinearLayout shopLin;
	@BindView(R.id.meLin)
	LinearLayout meLin;

	@BindView(R.id.tb_shop_img)
	ImageView shopImg;
	@BindView(R.id.tb_shop_text)
	TextView shopTxt;

	/**
	 * Public and static, so other classes can read it; it is true between onResume and onPause.
	 */
	public static boolean isResumed = false;

	private FirstFragment firstFragment;
	private KnowledgeFragment knowledgeFragment;
	private ActiveFragment activeFragment;
	private ShopFragment shopFragment;
	private MainFragment mainFragment;
	/**
	 * Index 0 is firstFragment, the only entry this activity ever places into fragLayout.
	 */
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	/**
	 * callbackId, callbackMethod and params hold the one pending picture request; a second
	 * openCamera or openGallery call overwrites them before the first result arrives.
	 */
	private String callbackId;
	private String callbackMethod;
	private JSONObject params;
	/**
	 * The path is fixed when the activity is constructed, so every camera capture in this instance
	 * writes to the same file.
	 */
	private File imageFile = new File(createImageFilePath());
	private Uri imageUri;

	private String userId;
	private List<Temperature> temperatures = new ArrayList<>();

	@SuppressLint("ResourceAsColor")
	private void setTabSelected(ImageView imgView, int resId, TextView text, Fragment fragment) {
		imgView.setImageResource(resId);
		text.setTextColor(Color.parseColor("#1e82d2"));
	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	public void initData() {

	}

	private void uploadTemperatures(JSONArray data) {
		// The token is sent as-is; a null body or a network failure drops the batch with no retry,
		// and only a SUCCESS result code is logged.
		Call<ResultBean> call = ApiRequests.uploadTmpData(SharedPrefs.getToken(context), data);
		call.enqueue(new Callback<ResultBean>() {
			@Override
			public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
				if (response.body() == null) return;
				if (response.body().getResult_code().equals("SUCCESS")) {
					Log.i("xlyh", "体温上传成功");
				}
			}

			@Override
			public void onFailure(Call<ResultBean> call, Throwable t) {

			}
		});
	}

	/* 监听蓝牙设备数据 */
	private void listenToDevice(String macAddress) {
		// The listener is keyed by the MAC address returned in loadData; each callback replaces
		// the shared temperatures list and then builds and uploads the JSON inside runOnUiThread,
		// where showToast also runs.
		ShecareSdk.setOnDeviceDataListener(macAddress, new OnReceiveDataListener() {
			@Override
			public void onReceiverData(List<Temperature> list) {
				Log.i("xlyh", list.toString());
				// The list holds only this batch, so each reading is uploaded once.
				temperatures.clear();
				temperatures.addAll(list);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("设备连接成功");
						JSONObject object;
						JSONArray data = new JSONArray();
						// Each non-null reading becomes {"datetime": date, "tmp": temp}. A batch
						// of three with one null gives an array of two objects, and a
						// JSONException drops only the reading that raised it.
						for (Temperature temp : temperatures) {
							if (temp != null) {
								object = new JSONObject();
								try {
									object.put("datetime", temp.getDate());
									object.put("tmp", temp.getTemp());
									data.put(object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						uploadTemperatures(data);
					}
				});
			}
			@Override
			public void onReceiverFailure(int i, String s) {

			}
		});
	}

	@Override
	protected void loadData() {

		// The update check runs now if storage access is already granted; otherwise it runs later
		// from onRequestPermissionsResult case 123.
		requestStoragePermission();

		// The same token string is both the getMacAddress argument and the user id given to the
		// device SDK.
		userId = SharedPrefs.getToken(this);
		Call<ResultBean> call = ApiRequests.getMacAddress(userId);
		call.enqueue(new Callback<ResultBean>() {
			@Override
			public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
				if (response.body() == null) return;
				if (response.body().getResult_code().equals("SUCCESS")) {
					Log.i("xlyh", "获取mac地址：" + response.body().toString());
					String data = response.body().getData();
					// A null or empty address means there is no device to listen to, so nothing is
					// started.
					if (data != null && !data.equals("")) {
						ShecareSdk.setUserId(userId);
						listenToDevice(data);
					}
				}
			}

			@Override
			public void onFailure(Call<ResultBean> call, Throwable t) {

			}
		});
	}

	@Override
	protected void initView() {
		// Needed for onEvent to receive EventMessage; it is paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);

		fragments = new ArrayList<>();

		homeLin.setOnClickListener(this);
		knowledgeLin.setOnClickListener(this);
		activeLin.setOnClickListener(this);
		shopLin.setOnClickListener(this);
		meLin.setOnClickListener(this);

		firstFragment = new FirstFragment();
		knowledgeFragment = new KnowledgeFragment();
		activeFragment = new ActiveFragment();
		shopFragment = new ShopFragment();
		mainFragment = new MainFragment();
		fragments.add(firstFragment);
		fragments.add(knowledgeFragment);
		fragments.add(activeFragment);
		fragments.add(shopFragment);
		fragments.add(mainFragment);

		fragmentManager = getSupportFragmentManager();
		// Only the first fragment is added at start. The transaction field is reassigned on every
		// click in onClick.
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragLayout, fragments.get(0));
		transaction.commit();
		// Reset first, then highlight home, so exactly one tab shows the selected colour.
		resetTabColors();
		setTabSelected(homeImg, R.drawable.home_on, hometxt, firstFragment);
		registerMessageReceiver();
		boolean isMember = SharedPrefs.isMember(MyApplication.instance);
		Log.i("xlyh", "用户类型判断：" + isMember);
		// A non-member gets WebViewActivity opened straight over the home screen, with the app
		// channel in the query string.
		if (!isMember) {
			Intent commonIntent = new Intent(context, WebViewActivity.class);
			commonIntent.putExtra("url", "https://www.shop-portal.example/?apptype=" + MyApplication.channel);
			startActivity(commonIntent);
		}
	}

	private void requestStoragePermission() {
		// Below API 23 the permission is granted at install time, so the update check runs
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				// 检查更新
				UpdateUtils.checkUpdate(this);
			} else {
				// Request code 123 is matched in onRequestPermissionsResult, which either checks
				// for updates or offers the settings page.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
			}
		} else {
			// 检查更新
			UpdateUtils.checkUpdate(this);
		}
	}

	/**
	 * The flag is static, so it is shared by every instance. The first back press sets it and
	 * posts message 0 after 2000 ms, which clears it. A press at 0 s and another at 1.5 s exits; a
	 * second press at 2.5 s only shows the toast again.
	 */
	private static boolean exitConfirmPending = false;
	private void handleBackPress() {
		if (!exitConfirmPending) {
			exitConfirmPending = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			exitToHomeScreen();
			finish();
			System.exit(0);
		}
	}

	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that constructs
	 * the activity.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			exitConfirmPending = false;
		}
	};

	private void resetTabColors() {
		hometxt.setTextColor(Color.parseColor("#919191"));
		knowledgeTxt.setTextColor(Color.parseColor("#919191"));
		activeTxt.setTextColor(Color.parseColor("#919191"));
		shopTxt.setTextColor(Color.parseColor("#919191"));
		mainTxt.setTextColor(Color.parseColor("#919191"));
		homeImg.setImageResource(R.drawable.home_off);
		knowledgeImg.setImageResource(R.drawable.te_off);
		activeImg.setImageResource(R.drawable.activity_off);
		shopImg.setImageResource(R.drawable.shop_off);
		mainImg.setImageResource(R.drawable.my_off);
	}

	/**
	 * A failed createDir is only printed, and the path is still returned. The name is the current
	 * milliseconds plus ".png", as in image_data/<millis>.png, so two calls in the same
	 * millisecond return the same path.
	 */
	private String createImageFilePath() {
		String imagePath = FileUtils.baseDir + "image_data/";
		try {
			FileUtils.createDir(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagePath + System.currentTimeMillis() + ".png";
	}

	public void exitToHomeScreen() {
		// Sends the user to the launcher with FLAG_ACTIVITY_NEW_TASK before the process is ended
		// with System.exit.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		System.exit(0);
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Both CAMERA and READ_EXTERNAL_STORAGE must be granted. If either is missing, both are
	 * requested with code 3, and onRequestPermissionsResult then repeats the capture. If arguments
	 * fail to parse, params keeps its previous value.
	 */
	public void openCamera(String callbackId, String callbackMethod, String arguments) {
		this.callbackId = callbackId;
		this.callbackMethod = callbackMethod;
		try {
			params = new JSONObject(arguments);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
			|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
		} else {
			if (isSdCardMounted()) {
				imageUri = Uri.fromFile(imageFile);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					imageUri = FileProvider.getUriForFile(context, "com.velleto.gyy.provider", imageFile);
				}
				ImagePickerUtils.takePhoto(this, imageUri, 161);
			} else {
				showToast("设备没有SD卡！");
			}
		}
	}

	public void openGallery(String callbackId, String callbackMethod, String arguments) {
		this.callbackId = callbackId;
		this.callbackMethod = callbackMethod;
		try {
			params = new JSONObject(arguments);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Code 4 is matched in onRequestPermissionsResult, which opens the album once access
			// is granted.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
		} else {
			ImagePickerUtils.openAlbum(this, 160);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick is ignored, so the JS callback is not called for it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 161:
					// Code 161 reads the file the camera wrote, decodes a sampled bitmap, rotates
					// it using the source path, and saves it under a new path; the callback fires
					// only if that saved file exists.
					if (imageFile.exists()) {
						final String dstImagePath = createImageFilePath();
						Bitmap bitmap = BitmapFileUtils.decodeSampledBitmap(imageFile.getPath());
						bitmap = BitmapFileUtils.rotateBitmap(bitmap, imageFile.getPath());
						FileUtils.saveBitmap(bitmap, dstImagePath);
						if (new File(dstImagePath).exists()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										params.put("path", dstImagePath);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// If arguments were {"a":1}, the page receives
									// {"a":1,"path":".../image_data/<millis>.png"} under the
									// stored callbackId.
									mainFragment.callJs(callbackId, params.toString());
								}
							});
						}
					}
					break;
				case 160:
					if (isSdCardMounted()) {
						// Code 160 resolves the returned content Uri to a file path through
						// FileUtils, then runs the same resample, rotate and save steps as the
						// camera case.
						Uri uri = data.getData();
						final String uriImagePath = FileUtils.getPathFromUri(getApplicationContext(), uri);
						File uriImageFile = new File(uriImagePath);
						if (uriImageFile.exists()) {
							final String tmpFilePath = createImageFilePath();
							Bitmap bitmap = BitmapFileUtils.decodeSampledBitmap(uriImagePath);
							bitmap = BitmapFileUtils.rotateBitmap(bitmap, uriImagePath);
							FileUtils.saveBitmap(bitmap, tmpFilePath);
							if (new File(tmpFilePath).exists()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											params.put("path", tmpFilePath);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										mainFragment.callJs(callbackId, params.toString());
									}
								});
							}
						}
					} else {
						showToast("设备没有SD卡！");
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A new transaction is opened on every click but only the home tab puts anything in it.
		// The other tabs open WebViewActivity with the channel and a button_num from 2 to 5, and
		// the tab highlight stays unchanged.
		transaction = fragmentManager.beginTransaction();
		Intent commonIntent = new Intent(context, WebViewActivity.class);
		switch (v.getId()) {
			case R.id.homeLin:
				transaction.replace(R.id.fragLayout, fragments.get(0));
				resetTabColors();
				setTabSelected(homeImg, R.drawable.home_on, hometxt, firstFragment);
				break;
			case R.id.knowledgeLin:
				commonIntent.putExtra("url", "https://www.shop-portal.example/knw/index.php?ctls=knowledge&meds=knowledge_index&apptype=" + MyApplication.channel + "&button_num=2");
				startActivity(commonIntent);
				break;
			case R.id.activeLin:
				commonIntent.putExtra("url", "https://www.shop-portal.example/activity/index.php?ctls=activity&meds=toActivity&apptype=" + MyApplication.channel + "&button_num=3");
				startActivity(commonIntent);
				break;
			case R.id.shopLin:
				commonIntent.putExtra("url", "https://www.shop-portal.example/drp/index.php?ctls=drp_goods&meds=index&apptype=" + MyApplication.channel + "&button_num=4");
				startActivity(commonIntent);
				break;
			case R.id.meLin:
				commonIntent.putExtra("url", "https://www.shop-portal.example/gxpub/index.php?ctls=member_snsindex&meds=shop_wap_index&apptype=" + MyApplication.channel + "&button_num=5");
				startActivity(commonIntent);
				break;
		}
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		// Both registrations made in initView are undone before the base teardown runs.
		EventBus.getDefault().unregister(this);
		MessageBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	/**
	 * Any EventMessage, whatever its content, moves the highlight back to the home tab on the main
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage message) {
		resetTabColors();
		setTabSelected(homeImg, R.drawable.home_on, hometxt, firstFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.handleBackPress();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		isResumed = false;
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 3:
				// grantResults[0] is the CAMERA result, the first permission requested in
				// openCamera.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (isSdCardMounted()) {
						imageUri = Uri.fromFile(imageFile);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							imageUri = FileProvider.getUriForFile(context, "com.velleto.gyy.provider", imageFile);
						}
						ImagePickerUtils.takePhoto(this, imageUri, 161);
					} else {
						showToast("设备没有SD卡！");
					}
				} else {
					showToast("请允许打开相机！！");
				}
				break;
			case 4:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ImagePickerUtils.openAlbum(this, 160);
				} else {
					showToast("请允许打操作SDCard！！");
				}
				break;
			case 123: // 存储权限回调
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 开始检查更新
					UpdateUtils.checkUpdate(this);
				} else {
					// On denial a dialog is shown; choice 1 opens this app's system details page,
					// built from "package:" plus the package name, where the permission can be
					// granted by hand.
					new ConfirmDialog(this, new ConfirmListener() {
						@Override
						public void onChoice(int which) {
							if (which == 1) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.parse("package:" + getPackageName()));
								startActivity(intent);
							}
						}
					}).setTitleText("暂无读写SD卡权限\n是否前往设置？").show();
				}
				break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		isResumed = true;
		// Runs on every resume, so the push listener is set again each time the screen returns. It
		// opens WebViewActivity using the eventType string as the url extra.
		registerPushListener();
		super.onResume();
	}

	public void registerPushListener() {
		Log.i("xxx", "执行消息推送监听响应操作！！！");
		MyReceiver.setPushMessageListener(new MyReceiver.PushMessageListener() {
			@Override
			public void onPushMessage(String eventType, int referId) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", eventType);
				startActivity(intent);
			}
		});
	}

	//for receive customer msg from jpush server
	private MessageReceiver messageReceiver;

	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The same action string is checked again in onReceive, so only this action is shown as a
		// push message.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		MessageBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Builds "message : X\n", and adds "extras : Y\n" when extras are not empty; any
				// exception while doing so is swallowed, so the message is simply not shown.
				if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
					String message = intent.getStringExtra("message");
					String extras = intent.getStringExtra("extras");
					StringBuilder showMsg = new StringBuilder();
					showMsg.append("message : " + message + "\n");
					if (!PushExtrasUtils.isEmpty(extras)) {
						showMsg.append("extras : " + extras + "\n");
					}
					showPushMessage(showMsg.toString());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 以提示的形式显示推送消息
	 */
	private void showPushMessage(String message) {
		showToast(message);
	}
}
