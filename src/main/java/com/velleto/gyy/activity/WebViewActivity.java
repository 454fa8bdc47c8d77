/*
 * Hosts a web page in a WebView and lets the page's script drive native features such as the
 * camera, gallery, location, a temperature device, chat and cookies. initView reads the url from
 * the launching intent, configures the WebView, registers plugin objects under script names and
 * loads the page. Public methods store the page's callback function names in fields, request
 * permissions where needed, and later reply through callJavascript. Results come back through
 * onActivityResult and onRequestPermissionsResult, keyed by request codes that must match the ones
 * used when each request was started. The callback and parameter fields are shared, so each new
 * request overwrites those of the previous one.
 */
package com.velleto.gyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalnolor.android.shecaresdk.ShecareSdk;
import com.jalnolor.android.shecaresdk.ble.connect.OnReceiveDataListener;
import com.jalnolor.android.shecaresdk.databean.user.Temperature;
import com.velleto.gyy.R;
import com.velleto.gyy.alkBluetooth.ALKService;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.base.BaseActivity;
import com.velleto.gyy.bean.ResultBean;
import com.velleto.gyy.im.ChatActivity;
import com.velleto.gyy.utils.BitmapFileUtils;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.ImagePickerUtils;
import com.velleto.gyy.utils.ServiceRegistry;
import com.velleto.gyy.utils.SharedPrefs;
import com.velleto.gyy.utils.SpUtils;
import com.velleto.gyy.utils.api.ApiRequests;
import com.velleto.gyy.web_plugin.ALKPlugin;
import com.velleto.gyy.web_plugin.BaiduLocationPlugin;
import com.velleto.gyy.web_plugin.BluetoothPlugin;
import com.velleto.gyy.web_plugin.Camera;
import com.velleto.gyy.web_plugin.IMPlugin;
import com.velleto.gyy.web_plugin.JPushPlugin;
import com.velleto.gyy.web_plugin.Media;
import com.velleto.gyy.web_plugin.Plugin;
import com.velleto.gyy.weixin.WeiXin;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView页面
 */

public class WebViewActivity extends BaseActivity {
    @BindView(R.id.webview)
    public WebView webView;
    @BindView(R.id.linear_back)
    LinearLayout backLin;
    @BindView(R.id.errorLayout)
    LinearLayout errorLayout;
    @BindView(R.id.refreshLayout)
    LinearLayout refreshLin;
    private String title;
    private String url;
    /**
     * The path is fixed once, when the activity object is constructed. Every photo taken by this
     * instance is written to the same file, and onActivityResult copies it to a fresh path before
     * reporting it to the page.
     */
    private File imageFile = new File(createImageFilePath());
    private Uri imageUri;
    /**
     * Parameters the page passes to openCamera or openGallery. onActivityResult adds a "path" key
     * and sends the whole object to successCallback, so one of those calls must come before a 160
     * or 161 result.
     */
    private JSONObject jsonParams;
    private String successCallback;
    private String failureCallback;
    private LocationClient locationClient;
    private BaiduLocationListener locationListener;
    /**
     * Kept so that a later grant of request 1122 can start listening on the same device that
     * connectDevice was given.
     */
    private String deviceMac;
    private String errorCallback;
    /**
     * Shared by location fixes and the device-info upload. Whatever page function was set last
     * receives all of them.
     */
    private String uploadCallback;

    public static boolean isSdCardMounted() {
        // Only the read-write MEDIA_MOUNTED state counts. A read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 在image_data目录下生成一个以当前时间命名的png路径
     */
    private String createImageFilePath() {
        // The result is the directory followed by the current milliseconds plus ".png", for
        // example image_data/123456789.png. If creating the directory throws, the trace is printed
        // and the path is returned anyway.
        String dir = FileUtils.baseDir + "image_data/";
        try {
            FileUtils.createDir(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir + String.valueOf(System.currentTimeMillis() + ".png");
    }

    private void startLocation() {
        // The setup is posted to the UI thread, so callers on any thread get the same behaviour.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new client and listener and replaces the fields. stopLocation
                // and onDestroy reach only the most recent client.
                locationClient = new LocationClient(context);
                locationListener = new BaiduLocationListener();
                locationClient.registerLocationListener(locationListener);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                option.setProdName("BaiduLoc");
                option.setLocationNotify(true);
                locationClient.setLocOption(option);
                locationClient.start();
                // The client is started before a fix is requested. Fixes arrive in
                // BaiduLocationListener.onReceiveLocation.
                locationClient.requestLocation();
            }
        });
    }

    @Override
    public void initData() {
    }

    public void setUploadCallback(String uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    // native调用js方法提供给js使用。
    public void callJavascript(final String functionName, final String objStr) {
        Log.i("xlyh", "javascript:" + functionName + "(" + objStr + ")");
        // The script is built as name(objStr), so objStr must already be a valid JavaScript
        // expression. For example, a name of onPhoto with the JSON text {"a":1} runs
        // onPhoto({"a":1}), and JSONObject.quote output becomes a string literal. Nothing is sent
        // once onDestroy has cleared webView. The evaluation is posted because it must run on the
        // UI thread, and its return value is ignored.
        if (webView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:" + functionName + "(" + objStr + ")", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                        }
                    });
                }
            });
        }
    }

    // 打开相机
    public void openCamera(String successCallback, String failureCallback, String params) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        try {
            // If params does not parse, the trace is printed and jsonParams keeps its previous
            // value.
            jsonParams = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The camera is launched only when both CAMERA and READ_EXTERNAL_STORAGE are granted.
        // Otherwise both are requested under code 3, and onRequestPermissionsResult launches the
        // capture after a grant.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (isSdCardMounted()) {
                imageUri = Uri.fromFile(imageFile);
                // From API 24 on, the file is shared through FileProvider as a content URI. The
                // authority string must match the provider declared for the app, or getUriForFile
                // throws.
                if (Build.VERSION.SDK_INT >= 24)
                    imageUri = FileProvider.getUriForFile(context, "com.velleto.gyy.provider", imageFile);
                // Code 161 is handled in onActivityResult, which reads the photo back from
                // imageFile.
                ImagePickerUtils.takePhoto(this, imageUri, 161);
            } else {
                showToast("设备没有SD卡！");
                callJavascript(this.failureCallback, JSONObject.quote("设备没有SD卡！"));
            }
        } else {
            ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    @Override
    protected void loadData() {
    }

    public void setErrorCallback(String errorCallback) {
        this.errorCallback = errorCallback;
    }

    // 打开手机相册
    public void openGallery(String successCallback, String failureCallback, String params) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        try {
            jsonParams = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without read permission, the request goes out under code 4 and the album is opened after
        // a grant. Picks come back under code 160.
        if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
        } else {
            ImagePickerUtils.openAlbum(WebViewActivity.this, 160);
        }
    }

    @SuppressLint({"JavascriptInterface", "WrongConstant"})
    @Override
    protected void initView() {
        // Both layouts route their clicks to onClick, which switches on the view id.
        backLin.setOnClickListener(this);
        refreshLin.setOnClickListener(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // No cache is used, so every load fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true); // 设置支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        // 添加原生方法供js调用
        webView.addJavascriptInterface(new Camera(this, webView), "camera");  // 打开相机
        webView.addJavascriptInterface(new WeiXin(this, webView), "weixin");  // 调用微信
        webView.addJavascriptInterface(new Media(this), "media");  // 播放语音
        webView.addJavascriptInterface(new Plugin(this), "plugin");
        webView.addJavascriptInterface(new BluetoothPlugin(this), "bluetooth_plugin"); // 蓝牙配对插件
        webView.addJavascriptInterface(new BaiduLocationPlugin(this), "baidulocation_plugin"); // 百度定位插件
        webView.addJavascriptInterface(new JPushPlugin(this), "jpush_plugin"); //极光推送插件
        webView.addJavascriptInterface(new IMPlugin(this), "im_plugin"); //im客服插件
        webView.addJavascriptInterface(new ALKPlugin(this), "alk_plugin"); //爱立康蓝牙插件

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (host == null || !host.equalsIgnoreCase(Uri.parse(WebViewActivity.this.url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the link, the trace is printed and the navigation
                        // is still reported as handled, so nothing loads.
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any reported error swaps the page for the error layout. The refresh button in
                // onClick swaps them back and reloads.
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });

        // 设置chromeClient
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * These values are fields rather than locals, so they keep whatever an earlier
     * startChatActivity call set. The doctor_* values, frequency and spare_hour are forwarded from
     * an earlier call whenever the current branch does not set them.
     */
    private String endUrl;
    private String backUrl;
    private String userName;
    private String webimServer;
    private String spareHour;
    private int orderId;
    private int imState;
    private int frequency;
    private String doctorDepartment;
    private String doctorHospital;
    private String doctorTechnical;
    private String doctorSpeciality;
    private String userIconUrl;

    // 根据页面传来的参数打开聊天页面
    public void startChatActivity(String jsonResult) {
        int chatType, userId, doctorId, usertype;
        JSONObject jo = null;
        // A missing key makes getString throw JSONException, which is caught here, so the chat
        // screen does not open. A value that is not an integer string throws
        // NumberFormatException, which this catch does not handle.
        try {
            jo = new JSONObject(jsonResult);
            Log.i("chat", jo.toString());
            chatType = Integer.parseInt(jo.getString("chat_type"));
            userId = Integer.parseInt(jo.getString("user_id"));
            doctorId = Integer.parseInt(jo.getString("doctor_id"));
            usertype = Integer.parseInt(jo.getString("usertype"));
            orderId = Integer.parseInt(jo.getString("order_id"));
            webimServer = jo.getString("webim_server");
            imState = Integer.parseInt(jo.getString("im_state"));
            backUrl = jo.getString("backurl");
            endUrl = jo.getString("endurl");
            // A usertype of 0 shows the doctor's avatar, name and details. Any other value shows
            // the member's avatar and name only.
            if (usertype == 0) {
                userIconUrl = jo.getString("doctor_avatar");
                userName = jo.getString("doctor_name");
                doctorDepartment = jo.getString("doctor_department");
                doctorTechnical = jo.getString("doctor_technical");
                doctorHospital = jo.getString("doctor_hospital");
                doctorSpeciality = jo.getString("doctor_speciality");
            } else {
                userIconUrl = jo.getString("member_avatar");
                userName = jo.getString("member_name");
            }
            // Chat type 2 additionally requires frequency and spare_hour in the JSON.
            if (chatType == 2) {
                frequency = Integer.parseInt(jo.getString("frequency"));
                spareHour = jo.getString("spare_hour");
            }
            Intent chatIntent = new Intent(WebViewActivity.this, ChatActivity.class);
            chatIntent.putExtra("chatType", chatType);
            chatIntent.putExtra("user_id", userId);
            chatIntent.putExtra("doctor_id", doctorId);
            chatIntent.putExtra("usertype", usertype);
            chatIntent.putExtra("userIconUrl", userIconUrl);
            chatIntent.putExtra("userName", userName);
            chatIntent.putExtra("order_id", orderId);
            chatIntent.putExtra("webim_server", webimServer);
            chatIntent.putExtra("im_state", imState);
            chatIntent.putExtra("doctor_department", doctorDepartment);
            chatIntent.putExtra("doctor_technical", doctorTechnical);
            chatIntent.putExtra("doctor_hospital", doctorHospital);
            chatIntent.putExtra("doctor_speciality", doctorSpeciality);
            chatIntent.putExtra("frequency", frequency);
            chatIntent.putExtra("spare_hour", spareHour);

            chatIntent.putExtra("backurl", backUrl);
            chatIntent.putExtra("endurl", endUrl);
            // Code 1414 is handled in onActivityResult, which loads any "url" the chat screen
            // returns.
            startActivityForResult(chatIntent, 1414);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    // 连接硬件设备
    public void connectDevice(String mac) {
        deviceMac = mac;
        // Runtime permissions exist only from API 23, so on older versions listening starts at
        // once. Otherwise a missing coarse-location permission triggers a request under code 1122,
        // and listening starts only after a grant.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 1122);
                // The toast appears only when the system reports that a rationale should be shown,
                // which is after an earlier denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(context, "需要蓝牙权限", Toast.LENGTH_SHORT).show();
                }
            } else {
                listenDeviceData(mac);
            }
        } else {
            listenDeviceData(mac);
        }
    }

    // 保存爱立康设备使用的用户id
    public void setUserId(String userId) {
        SpUtils.saveUserId(this, userId);
    }

    // 断开爱立康设备连接
    public void disconnectDevice() {
        // The service can be absent from the registry. In that case the call does nothing.
        ALKService service = ServiceRegistry.getInstance().getService(ALKService.class);
        if (service != null) service.disconnect();
    }

    // 解绑爱立康设备：0体温计，其他血糖仪
    public void unbindDevice(int type) {
        ALKService service = ServiceRegistry.getInstance().getService(ALKService.class);
        if (service != null) service.clearBindAddress(type);
    }

    /**
     * 清除web缓存中cookie信息
     */
    public void clearCookies() {
        CookieSyncManager.createInstance(this);
        // Removal is asynchronous. Only after it completes does the page's writeCookie get
        // {"apptype": MyApplication.channel}, through callJavascript on the UI thread.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                Log.i("xlyh", "清除cookie返回值:" + value);
                JSONObject jsb = new JSONObject();
                try {
                    jsb.put("apptype", MyApplication.channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJavascript("writeCookie", jsb.toString());
            }
        });
    }


    public void requestRecordAudioPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Code 0x05 is handled below: a grant changes nothing, and a denial only shows a
            // toast.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0x05);
        } else {
            Log.i("xlyh", "权限已允许！");
        }
    }

    // 请求定位权限
    public void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // This follows the same pattern as connectDevice, using code 1133. A denial is
                // reported to errorCallback as a quoted string.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 1133);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(context, "需要定位权限", Toast.LENGTH_SHORT).show();
                }
            } else {
                //开启定位
                startLocation();
            }
        } else {
            startLocation();
        }
    }

    // 停止定位
    public void stopLocation() {
        if (locationClient != null) {
            // The client is stopped but its reference is kept. onDestroy stops it again only if it
            // is still started.
            locationClient.stop();
        }
    }

    private void listenDeviceData(String mac) {
        // Each batch of readings for this MAC address is turned into an array such as
        // [{"datetime":d,"tmp":t}], skipping null entries, and is then uploaded. The work runs on
        // the UI thread because it shows a toast, and that toast appears for every batch. Receive
        // failures are ignored.
        ShecareSdk.setOnDeviceDataListener(mac, new OnReceiveDataListener() {
            @Override
            public void onReceiverData(final List<Temperature> tmps) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("设备连接成功");
                        JSONArray array = new JSONArray();
                        for (Temperature t : tmps) {
                            if (t != null) {
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.put("datetime", t.getDate());
                                    jo.put("tmp", t.getTemp());
                                    array.put(jo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        uploadTemperatures(array, uploadCallback);
                    }
                });
            }

            @Override
            public void onReceiverFailure(int i, String s) {
            }
        });
    }

    public class BaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // 返回null就代表定位失败,所以需要作出处理
            if (bdLocation != null) {
                try {
                    JSONObject jsb = new JSONObject();
                    // JSONObject.put with a double throws JSONException for NaN or infinite
                    // values. That is the case routed to errorCallback.
                    jsb.put("lat", bdLocation.getLatitude());
                    jsb.put("lng", bdLocation.getLongitude());

                    callJavascript(uploadCallback, jsb.toString()); // 返回定位成功后的经纬度

                } catch (JSONException e) {
                    callJavascript(errorCallback, e.getMessage());
                    Log.i("xxx", "定位错误信息：" + e.getMessage());
                }
            }
        }
    }

    private void uploadTemperatures(JSONArray body, final String uploadCallback) {
        // The token is read from shared preferences on each upload. A success is only logged;
        // failures and non-SUCCESS results are silent, and the page is not told.
        ApiRequests.uploadTmpData(SharedPrefs.getToken(context), body).enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                ResultBean resultBean = response.body();
                if (resultBean != null && resultBean.getResult_code().equals("SUCCESS")) {
                    Log.i("xlyh", "上传体温成功");
                }
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
            }
        });
    }

    /**
     * 上传设备信息
     */
    private void uploadDeviceInfo(String bundling_code, String hv) {
        String token = SharedPrefs.getToken(WebViewActivity.this);
        Log.i("xlyh", "上传设备信息");
        // The bundling code and hardware version are posted with the token. On SUCCESS,
        // uploadCallback is called with an empty argument, so a callback named done runs done().
        ApiRequests.addBundling(token, bundling_code, hv).enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                ResultBean result = response.body();
                if (result != null && result.getResult_code().equals("SUCCESS")) {
                    Log.i("xlyh", "上传设备信息成功");
                    callJavascript(uploadCallback, "");
                }
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is processed. A cancelled pick, capture or chat reports nothing to the
        // page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: //接收设备信息扫描结果
                    String mac = data.getStringExtra("macAddress");
                    String version = data.getStringExtra("version");
                    uploadDeviceInfo(mac, version);
                    Log.i("xlyh", "跳转成功");
                    break;
                case 101: //爱立康设备绑定结果
                    String deviceId = data.getStringExtra("deviceId");
                    // The device id is quoted so the page receives it as a string literal.
                    callJavascript("bindBlueToothCallBack", JSONObject.quote(deviceId));
                    break;
                case 160:  //相册选照片取回来的result
                    if (isSdCardMounted()) {
                        // If the resolved file does not exist, the method returns without calling
                        // either page callback.
                        String path = FileUtils.getPathFromUri(getApplicationContext(), data.getData());
                        if (!(new File(path)).exists()) {
                            return;
                        }
                        // The image is decoded at a reduced size, rotated, and saved to a new
                        // path. The path is reported only if that copy exists. For example, params
                        // {"type":1} become {"type":1,"path":".../image_data/123.png"}.
                        String path2 = createImageFilePath(); //为选中的图片制作副本，业务中用副本的地址！
                        Bitmap bitmap = BitmapFileUtils.rotateBitmap(BitmapFileUtils.decodeSampledBitmap(path), path);
                        FileUtils.saveBitmap(bitmap, path2);
                        if (new File(path2).exists()) {
                            try {
                                jsonParams.put("path", path2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callJavascript(successCallback, jsonParams.toString());
                        }
                    } else {
                        showToast("设备没有SD卡！");
                    }
                    break;
                case 161:
                    // The camera wrote to imageFile, which goes through the same decode, rotate
                    // and copy steps as a gallery pick.
                    if (imageFile.exists()) {
                        String path = createImageFilePath(); //为刚拍摄的图片制作副本，业务中用副本的地址！
                        Bitmap bitmap = BitmapFileUtils.rotateBitmap(BitmapFileUtils.decodeSampledBitmap(imageFile.getPath()), imageFile.getPath());
                        FileUtils.saveBitmap(bitmap, path);
                        if (new File(path).exists()) {
                            try {
                                jsonParams.put("path", path);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callJavascript(successCallback, jsonParams.toString());
                        }
                    }
                    break;
                case 1414://返回webviewActivity
                    // The chat screen may return a "url" extra. When it is absent, the current
                    // page stays.
                    String backUrl = data.getStringExtra("url");
                    if (backUrl != null) {
                        logMessage("返回跳转的url：" + backUrl);
                        webView.loadUrl(backUrl);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the activity. Refresh restores the WebView and reloads the url from the
        // intent, not the page that failed.
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.refreshLayout:
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.loadUrl(url);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //销毁定位
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
        if (webView != null) {
            // A blank page is loaded and the history is cleared first. The WebView is then
            // detached from its parent before destroy, because destroy requires the view to be out
            // of the hierarchy. Nulling the field afterwards makes later callJavascript calls do
            // nothing.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history first and closes the activity only when there is
        // none. Other keys return false and are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  //表示按返回键 时的操作
            webView.goBack();   //后退
            return true;    //已处理
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case matches a request code used above. Only grantResults[0] is checked, which is
        // CAMERA for code 3 and coarse location for codes 1122 and 1133.
        switch (requestCode) {
            case 4:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    callJavascript(failureCallback, JSONObject.quote("请允许打操作SDCard！！"));
                    showToast("请允许打操作SDCard！！");
                } else {
                    ImagePickerUtils.openAlbum(WebViewActivity.this, 160);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isSdCardMounted()) {
                        imageUri = Uri.fromFile(imageFile);
                        if (Build.VERSION.SDK_INT >= 24)
                            imageUri = FileProvider.getUriForFile(context, "com.velleto.gyy.provider", imageFile);

                        ImagePickerUtils.takePhoto(this, imageUri, 161);
                    } else {
                        showToast("设备没有SD卡！");
                    }
                } else {
                    // Denial here only shows a toast; failureCallback is not called.
                    showToast("请允许打开相机！！");
                }
                break;
            case 0x05:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showToast("请开启应用录音权限");
                }
                break;
            case 1122:
                // A denial for the device connection leaves the page without any reply.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    listenDeviceData(deviceMac);
                break;
            case 1133:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startLocation();
                else
                    callJavascript(errorCallback, JSONObject.quote("需要定位权限"));
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
