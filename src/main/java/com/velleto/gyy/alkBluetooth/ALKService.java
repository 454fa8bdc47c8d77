/*
 * Runs as an unbound Android service that scans for Bluetooth LE glucose meters and thermometers,
 * connects to them, and uploads bindings and readings to a server. onStartCommand loads the user's
 * bound addresses from the server, makes this object the listener of the shared BleScanner and
 * BleConnector, and scans at once if Bluetooth is already on. deviceType decides what a scan
 * result means: in modes 1 and 2 a result of the matching kind is bound through bindAndUpload,
 * while other modes connect to macAddress or a bound address. Connection callbacks keep
 * deviceAddress current and return to scanning after failures or disconnects. Measurement
 * callbacks turn readings into JSON, upload them, and pass the server's reply to the BindManager
 * obtained in onStartCommand.
 */
package com.velleto.gyy.alkBluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dravovel.linkerlib.config.BleConfig;
import com.dravovel.linkerlib.device.connect.BleConnectListener;
import com.dravovel.linkerlib.device.connect.BleConnector;
import com.dravovel.linkerlib.device.glucose.BloodGlucoseData;
import com.dravovel.linkerlib.device.temperature.BodyTempData;
import com.dravovel.linkerlib.info.BleDeviceInfo;
import com.dravovel.linkerlib.scan.BleScanner;
import com.dravovel.linkerlib.scan.listener.BleScanListener;
import com.dravovel.linkerlib.scan.result.ScanResult;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.bean.BGMResult;
import com.velleto.gyy.bean.EventMessage;
import com.velleto.gyy.bean.Result;
import com.velleto.gyy.bean.ResultBean;
import com.velleto.gyy.bluetooth.BleReceiver;
import com.velleto.gyy.utils.ServiceRegistry;
import com.velleto.gyy.utils.SpUtils;
import com.velleto.gyy.utils.api.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 爱立康血糖计、体温计数据处理服务
public class ALKService extends Service implements BleConnectListener, BleScanListener{

    /**
     * Null when the phone has no Bluetooth adapter; onStartCommand and loadBindInfo check for that
     * before calling enable.
     */
    private BluetoothAdapter bluetoothAdapter;
    // 0:扫描连接蓝牙
    // 1：绑定血糖计并上传
    // 2：绑定体温计并上传
    private int deviceType = 0;
    /**
     * scanner and connector are assigned in onStartCommand, and the scan, disconnect, event and
     * destroy methods use them, so those expect a start command to have run.
     */
    private BleScanner scanner;
    private BleConnector connector;
    private BindManager callback;
    private String macAddress; //指定连接的mac地址
    private String glucoseAddress = ""; //绑定的血糖计地址
    private String temperatureAddress = ""; //绑定的体温计地址
    /**
     * Address of the connected device: set in onConnected, and reset to null on connect failure,
     * disconnect or power-off, so getDeviceAddress returns null whenever nothing is connected.
     */
    private String deviceAddress;
    private String userId;
    /**
     * Filled only while specialScan is true and emptied in onScanTimeout; both lists get an entry
     * for each collected result, so they stay the same length.
     */
    private ArrayList<ScanResult> bleDevices_result = new ArrayList<>(); //搜索到低功耗蓝牙设备的结果
    private ArrayList<String> bleDevices_address = new ArrayList<>(); //搜索到的低功耗蓝牙地址
    private boolean specialScan = false; //两台设备都已绑定时，扫描超时后再从结果中筛选连接
    private BleReceiver bleReceiver; // 监听蓝牙状态的接收器
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets onEvent receive EventMessage posts; onDestroy undoes it.
        EventBus.getDefault().register(this);
        ServiceRegistry.getInstance().addService(this);
        ServiceRegistry.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        log("服务关闭");
        EventBus.getDefault().unregister(this);
        unregisterReceiver(bleReceiver);
        scanner.stopScan();
        connector.release();
        super.onDestroy();
        ServiceRegistry.getInstance().unregister(this);
        ServiceRegistry.getInstance().removeService(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event){
        // Only a getBleON() value of 1 starts a scan; any other value is ignored.
        if (event.getBleON()==1) scanner.startScan(10L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 注册蓝牙变化监听
        if (bleReceiver == null) {
            // The null check stops repeated start commands from registering a second receiver;
            // onDestroy unregisters this one.
            bleReceiver = new BleReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bleReceiver, filter);
        }
        // 获取用户绑定设备信息
        userId = SpUtils.getUserId(ALKService.this);
        // The bind info arrives asynchronously. Scan results handled before it returns see both
        // addresses as "" and connect nothing unless macAddress is set; its arrival switches
        // Bluetooth on for a bound device.
        if (!userId.equals("")) loadBindInfo(userId);
        // BindManager is given this service, and the callbacks below report bind, connect, upload
        // and error results through it.
        callback = BindManager.getInstance();
        callback.setService(ALKService.this);
        log("服务启动");
        BleConfig.setDebug(true);
        scanner = BleScanner.getInstance();
        scanner.setScanListener(this);
        scanner.init(this);
        connector = BleConnector.getInstance(this);
        connector.setConnectListener(this);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter!=null) {
            if (!bluetoothAdapter.isEnabled()) {
                // Bluetooth is switched on only when at least one device is bound (here, or when the
                // bind info arrives). No scan starts here; scanning begins from onEvent when an
                // EventMessage with getBleON()==1 arrives.
                if (!temperatureAddress.equals("") || !glucoseAddress.equals("")) bluetoothAdapter.enable();// 蓝牙没开，就打开
            } else {
                scanner.startScan(10L);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, so
        // onStartCommand runs again and rereads the user and bindings.
        return START_STICKY;
    }

    // 绑定设备并上传mac地址
    public void bindAndUpload(final String mac){
        log("绑定上传mac地址：" + mac);
        userId = SpUtils.getUserId(ALKService.this);
        String bundle_type;
        String dev_type;
        String dev_name;
        // Expects a colon-separated MAC with at least six parts, and the name uses the last three;
        // for example, AA:BB:CC:DD:EE:FF in glucose mode gives GYY-XDDEEFF.
        String[] strArray = mac.split(":");
        // Any deviceType other than 1, including 0, takes the thermometer branch.
        if (deviceType==1){
            bundle_type = "bundl_alk_glucose";
            dev_type = "alk_glucose";
            dev_name = "GYY-X" + strArray[3] + strArray[4] + strArray[5];
        } else {
            bundle_type = "bundl_alk_tmp";
            dev_type = "alk_tmp";
            dev_name = "GYY-T" + strArray[3] + strArray[4] + strArray[5];
        }
        ApiRequests.bindDevice(bundle_type,userId,mac,dev_name,dev_type).enqueue(
                new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                Log.i("ALKService", "上传爱立康设备地址：" + response.body().toString());
                if (response.body().getResult_code().equals("SUCCESS")){
                    // deviceType is read again when the reply arrives, so the address is stored
                    // under whichever mode is current at that moment.
                    if (deviceType==1){
                        glucoseAddress = mac;
                    } else {
                        temperatureAddress = mac;
                    }
                    // The bound address is stored only on SUCCESS; a network failure or HTTP error
                    // reports a failed bind.
                    callback.onBindResult(dev_name,null);
                }else {
                    callback.onBindResult(null,response.body().getErr_code_desc()); //绑定失败
                }
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                callback.onBindResult(null, "绑定失败");
            }
        });
    }

    private void uploadGlucose(JSONArray jsonArray){
        // The userId field is used as is; every caller refreshes it from preferences just before
        // calling this method.
        String usertype = SpUtils.getString(MyApplication.instance,"di_glu_usertype");
        ApiRequests.uploadGlucose(userId,usertype,jsonArray).enqueue(new Callback<BGMResult>() {
            @Override
            public void onResponse(Call<BGMResult> call, Response<BGMResult> response) {
                // A reply without a body is dropped without notifying callback, the same as a
                // network failure.
                if (response.body() == null) return;
                log("上传血糖数据：" + response.body().toString());
                if (response.body().getResult_code().equals("SUCCESS")){
                    // On SUCCESS the ids the server assigned are wrapped as {"glu_id":[...]}, and
                    // that string goes to onUploadSuccess.
                    List<Integer> glu_id = response.body().getData().getGlu_id();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("glu_id",new JSONArray(glu_id));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onUploadSuccess(jsonObject.toString());
                }
            }

            @Override
            public void onFailure(Call<BGMResult> call, Throwable t) {
                // 上传数据失败不回调
            }
        });
    }

    private void loadBindInfo(String userId){
        ApiRequests.getBindInfo(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body throws here, and a missing data field makes getString throw; the
                    // catch then leaves both addresses as they were.
                    String res = response.body().string();
                    log("用户绑定信息：" + res);
                    JSONObject jsonObject = new JSONObject(res);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String alk_glu_macaddress = data.getString("alk_glu_macaddress");
                    String alk_tem_macaddress = data.getString("alk_tem_macaddress");
                    // Server values replace both addresses, so an empty string from the server
                    // clears that binding.
                    temperatureAddress = alk_tem_macaddress;
                    glucoseAddress = alk_glu_macaddress;
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && (!temperatureAddress.equals("") || !glucoseAddress.equals(""))) bluetoothAdapter.enable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves the addresses unchanged.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    public String getDeviceAddress(){
        return deviceAddress;
    }
    /**
     * A non-null macAddress makes the connect path in onScanResult ignore the bound addresses and
     * connect only to this one; clearBindAddress resets it to null.
     */
    public void setMacAddress(String address) {
        macAddress = address;
    }
    /**
     * 1 and 2 make onScanResult bind a glucose meter or a thermometer; any other value takes the
     * connect path, and only 0 makes onScanTimeout rescan without a special scan.
     */
    public void setDeviceType(int type) { deviceType = type; }
    /**
     * Type 0 clears the thermometer and any other value clears the glucose meter, which differs
     * from deviceType, where 2 means thermometer.
     */
    public void clearBindAddress(int type){
        if (type==0){
            temperatureAddress = "";
        } else {
            glucoseAddress = "";
        }
        macAddress = null;
    }
    public void stopScan(){
        log("停止扫描");
        scanner.stopScan();
    }
    public void disconnect(){
        log("断开连接");
        connector.disconnect();
    }
    public void startScan(){
        log("开始扫描");
        scanner.startScan(10L);
    }
    private void log(String str){
        Log.i("ALKService",str);
    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanStopped() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onDisconnecting() {

    }

    // 扫描到设备
    @Override
    public void onScanResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        String address = device.getAddress();
        log("扫描到mac地址：" + address);
        // 连接指定设备
        String bindAddress = null;
        if (deviceType==1){// 绑定血糖
            // A non-matching device causes an immediate new scan; a match is uploaded without
            // stopping the scanner here.
            if (result.getDeviceInfo().getType()==1){
                bindAndUpload(result.getDevice().getAddress());
            }else{
                scanner.startScan(10L);
            }
        }else if (deviceType==2){//绑定体温
            if (result.getDeviceInfo().getType()==2){
                bindAndUpload(result.getDevice().getAddress());
            }else{
                scanner.startScan(10L);
            }
        }else {
            // In the connect path the address is chosen in this order: an explicit macAddress,
            // then the only bound address, then, with both bound, the glucose meter if this result
            // is it.
            if (macAddress==null){//没有设置macaddress
                log("macAddress为空");
                if (glucoseAddress.equals("") && temperatureAddress.equals("")) {
                    // With nothing bound, the empty bindAddress never equals a real address, so
                    // nothing connects and the scan restarts.
                    bindAddress = "";
                } else if (!glucoseAddress.equals("") && temperatureAddress.equals("")) {
                    bindAddress = glucoseAddress;
                } else if (glucoseAddress.equals("")&&!temperatureAddress.equals("")){
                    bindAddress = temperatureAddress;
                } else {
                    // With both bound and this result not the glucose meter, connecting waits for
                    // onScanTimeout to choose from the collected results; bindAddress stays null,
                    // so the check below restarts the scan.
                    if (address.equals(glucoseAddress)) {
                        bindAddress = glucoseAddress;
                    } else {
                        log("判断筛选血糖计");
                        specialScan = true;
                    }
                }
            }else {
                log("macAddress不为空");
                bindAddress = macAddress;
            }
            // equals(null) is false, so a null bindAddress also leads to a rescan.
            if (address.equals(bindAddress)) {
                log("连接》》》");
                scanner.stopScan();
                connector.connect(result);
            } else {
                scanner.startScan(10L);
            }
        }
        // Once specialScan is set, every later result in any mode is collected until the next
        // timeout.
        if (specialScan){
            bleDevices_result.add(result);
            bleDevices_address.add(address);
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }

    @Override
    public void onConnectFailed(BluetoothDevice device, BleDeviceInfo info) {
        // A failed connect goes straight back to scanning, and getDeviceAddress reports no
        // connection.
        scanner.startScan(10L);
        deviceAddress = null;
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        // BindManager is told before deviceAddress is set, so reading getDeviceAddress inside that
        // call still gives the previous value.
        callback.onDeviceConnected(device);
        deviceAddress = device.getAddress();
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        // Scanning resumes after a disconnect so that onScanResult can find the device again.
        scanner.startScan(10L);
        deviceAddress = null;
    }

    @Override
    public void onPowerOff() {
        log("关机通知");
        connector.disconnect();
        deviceAddress = null;
    }

    @Override
    public void onScanTimeout() {
        log("扫描超时");
        // The glucose meter wins when both bound addresses were seen: with results from both, it
        // is connected and the thermometer is ignored; with neither seen, scanning restarts.
        if (specialScan){
            if (bleDevices_address.contains(glucoseAddress)){
                for (ScanResult result : bleDevices_result){
                    if (result.getDevice().getAddress().equals(glucoseAddress)){
                        log("bindAddressX");
                        scanner.stopScan();
                        connector.connect(result);
                        break;
                    }
                }
            } else if (bleDevices_address.contains(temperatureAddress)) {
                for (ScanResult result : bleDevices_result) {
                    if (result.getDevice().getAddress().equals(temperatureAddress)) {
                        log("bindAddressT");
                        scanner.stopScan();
                        connector.connect(result);
                        break;
                    }
                }
            }else {
                log("超时扫描1");
                scanner.startScan(10L);
            }
            // The lists are cleared and specialScan is reset after every timeout, so each scan
            // round collects from scratch.
            bleDevices_address.clear();
            bleDevices_result.clear();
        }else if (deviceType==0){
            log("超时扫描2");
            scanner.startScan(10L);
        }
        specialScan = false;
    }

    // 体温数据
    @Override
    public void onTemperatureData(BodyTempData bodyTempData) {
        log("体温值：" + bodyTempData.getValue());
        // Any non-zero status code is reported as a measurement error, and nothing is uploaded.
        int status = bodyTempData.getStatus().getCode();
        final String tmp = bodyTempData.getValue();
        if (status!=0){
            callback.onMeasureError("体温数据异常，请重新测量");
        }else{
            userId = SpUtils.getUserId(ALKService.this);
            // Only a logged-in user (non-empty id) gets an upload; otherwise the reading is
            // dropped.
            if (!userId.equals("")){
                String tmp_usertype = SpUtils.getString(MyApplication.instance,"di_therm_usertype");
                ApiRequests.uploadTemperature(userId,tmp,tmp_usertype).enqueue(
                        new Callback<Result>() {
                            @Override
                            public void onResponse(Call<Result> call, Response<Result> response) {
                                if (response.body() == null) return;
                                log("上传爱立康体温数据：" + response.body().toString());
                                if (response.body().getResult_code().equals("SUCCESS")){
                                    Result.Data data = response.body().getData();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // The reply JSON holds the server's tmp_id as a string,
                                        // its addtime, and the measured value; for example, a
                                        // tmp_id of 12 with value 36.5 gives "tmp_id":"12" and
                                        // "tmp":"36.5".
                                        jsonObject.put("tmp_id",String.valueOf(data.getTmp_id()));
                                        jsonObject.put("addtime",data.getAddtime());
                                        jsonObject.put("tmp",tmp);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.onUploadSuccess(jsonObject.toString());
                                }
                            }

                            @Override
                            public void onFailure(Call<Result> call, Throwable t) {
                                // 上传数据失败不回调
                            }
                        });
            }
        }
    }

    // 测量的血糖数据
    @Override
    public void onGlucoseData(BloodGlucoseData bloodGlucoseData) {
        // A single reading is wrapped in a one-element array with the same glu_info and addtime
        // fields that onGlucoseHistory builds, so uploadGlucose handles both.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("glu_info", bloodGlucoseData.getValue());
            jsonObject.put("addtime", bloodGlucoseData.getTime());
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("测量的血糖数据：" + jsonArray.toString());
        userId = SpUtils.getUserId(ALKService.this);
        if (!userId.equals("")) uploadGlucose(jsonArray);
    }

    @Override
    public void onGlucoseHistory(List<BloodGlucoseData> list) {
        JSONArray jsonArray = new JSONArray();
        // A null or empty history uploads nothing, and a reading whose put throws is left out of
        // the array.
        if (list!=null&&list.size()>0){
            for (BloodGlucoseData bloodGlucoseData : list) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("glu_info", bloodGlucoseData.getValue());
                    jsonObject.put("addtime", bloodGlucoseData.getTime());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            log("血糖历史数据：" + jsonArray.toString());
            userId = SpUtils.getUserId(ALKService.this);
            if (!userId.equals("")) uploadGlucose(jsonArray);
        }
    }
}
