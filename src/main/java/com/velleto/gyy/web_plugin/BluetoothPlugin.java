/*
 * Connects page JavaScript to a thermometer SDK and its server: the page can bind, connect or
 * unbind a device, upload temperatures, periods, cycle info or a whole history, and fetch analysis
 * and curve links. Most methods take address, the name of a page function that
 * webActivity.callJavascript calls with the result, usually JSON text or "1". SDK calls return at
 * once and report through callbacks, which either answer the page or only show a toast. setUserId
 * sets the SDK user before it starts a history upload, and that upload's payload reads its user id
 * from the SDK.
 */
package com.velleto.gyy.web_plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnolor.android.shecaresdk.ShecareSdk;
import com.jalnolor.android.shecaresdk.ble.bind.OnUnBindListener;
import com.jalnolor.android.shecaresdk.databean.net.req.UploadData;
import com.jalnolor.android.shecaresdk.databean.net.resp.UploadDataResp;
import com.jalnolor.android.shecaresdk.databean.user.Period;
import com.jalnolor.android.shecaresdk.databean.user.Temperature;
import com.jalnolor.android.shecaresdk.databean.user.UserInfo;
import com.jalnolor.android.shecaresdk.net.OnCallBack;
import com.jalnolor.android.shecaresdk.net.OnCallUpload;
import com.velleto.gyy.activity.WebViewActivity;
import com.velleto.gyy.bean.HistoryDateBean;
import com.jalnolor.android.shecaresdk.BindActivity;
import com.velleto.gyy.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、连接体温计并获取体温 getTemperature
 * 2、绑定蓝牙  bindBluetooth
 * 3、体温计Userid的设置 setUserId
 * 4、上传体温计体温到服务器 uploadTemperature
 * 5、上传月经历史到服务器 uploadPeriod
 * 6、解绑蓝牙 unBindBluetooth
 * 7、上传体理信息 uploadPhyinfo
 * 8、上传历史数据 uploadHistoryDate
 * 9、获取曲线地址 getCurvesUrl
 * 10、获取排卵日的结果地址 getAnalysisResultUrl
 */

public class BluetoothPlugin extends Activity {
    /**
     * Host activity that owns the WebView and the stored callbacks; every answer to the page goes
     * back through it.
     */
    private WebViewActivity webActivity;

    public BluetoothPlugin(WebViewActivity webActivity) {
        this.webActivity = webActivity;
    }

    /**
     * Stores address as the upload callback, then opens the SDK bind screen. Its result reaches
     * webActivity's onActivityResult with request code 1, so this method sends nothing to the page
     * itself.
     */
    @JavascriptInterface
    public void bindBluetooth(String address) {
        Log.i("xlyh","绑定设备");
        webActivity.setUploadCallback(address);
        Intent intent = new Intent(webActivity , BindActivity.class);
        webActivity.startActivityForResult(intent , 1);
    }

    /**
     * 获取排卵日分析的地址
     * @param address
     */
    @JavascriptInterface
    public void getAnalysisResultUrl(final String address){
        // The SDK answers asynchronously; the success data is cast to String and handed to the
        // page as it is.
        ShecareSdk.getAnalysis(new OnCallBack() {
            @Override
            public void onSuccess(Object data) {
                handleResult((String) data);
            }

            @Override
            public void onFailure(int code, String message) {
                // Failure only toasts code and message joined, e.g. 500 and "error" show
                // "500error"; the page function is not called on this path.
                Toast.makeText(webActivity ,code + message , Toast.LENGTH_SHORT).show();
            }

            public void handleResult(String result) {
                Log.i("xlyh", result);
                webActivity.callJavascript(address, result);
            }
        });
    }

    /**
     * 获取曲线图的地址
     * @param address
     */
    @JavascriptInterface
    public void getCurvesUrl(String address) {
        // Synchronous, unlike the other lookups: the URL is read straight from the SDK and sent
        // back within the same call.
        String curveUrl = ShecareSdk.getCurveUrl();
        JSONObject obj = new JSONObject();
        try {
            // Wrapped as {"curveUrl": url} so the page gets JSON; with a null URL, put removes the
            // key and the page receives {}.
            obj.put("curveUrl" , curveUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webActivity.callJavascript( address , obj.toString());
        Log.i("xlyh" , curveUrl);
    }

    @JavascriptInterface
    public void getTemperature(final String macAddress, String address) {
        Log.i("xlyh","连接体温计并获取体温："+macAddress);
        // Connecting runs on a new thread so the bridge call returns at once; this method sends
        // nothing to the page itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                webActivity.connectDevice(macAddress);
            }
        }).start();

    }

    /**
     * 设置userId
     * @param userId
     * @param data
     */
    @JavascriptInterface
    public void setUserId(String userId,String data,String address) {
        Log.i("xlyh","设置Userid：" + userId + "》》》历史数据：" + data);
        // The user is set before any history upload, because that upload's payload reads
        // ShecareSdk.sdkUserId when it is built.
        ShecareSdk.setUserId(userId);
        // An empty string means there is no history to send; otherwise Gson maps the JSON onto
        // HistoryDateBean, and absent sections stay null so the upload skips them.
        if (!data.equals("")) {
            final HistoryDateBean historyDateBean = new Gson().fromJson(data, HistoryDateBean.class);
            uploadHistoryDate(historyDateBean,address);
        }
    }

    /**
     * 上传月经历史
     * @param period
     */
    @JavascriptInterface
    public void uploadPeriod(String period, final String address) {
        Log.i("xlyh", period);
        List<Period> periodList = new ArrayList<Period> ();
        try {
            // Expects {"periodList":[{"date":...,"period":"1","deleted":"0"}, ...]}, with period
            // and deleted given as numeric strings.
            JSONObject json = new JSONObject(period);
            JSONArray periodArray = json.getJSONArray("periodList");
            // Only entries 0 and 1 are read; any later entries are ignored.
            JSONObject period0 = periodArray.getJSONObject(0);
            String date0 = period0.getString("date");
            String tag0 = period0.getString("period");
            String deleted0 = period0.getString("deleted");
            Period period_0 = new Period();
            period_0.setPeriod(Integer.parseInt(tag0));
            period_0.setTime(date0);
            period_0.setDeleted(Integer.parseInt(deleted0));

            periodList.add(period_0);

            // With a one-entry array this call throws JSONException, which is caught, so the
            // upload goes ahead with only the first Period; an empty array uploads an empty list.
            JSONObject period1 = periodArray.getJSONObject(1);
            String date1 = period1.getString("date");
            String tag1 = period1.getString("period");
            String deleted1 = period1.getString("deleted");
            Period period_1 = new Period();
            period_1.setPeriod(Integer.parseInt(tag1));
            period_1.setTime(date1);
            period_1.setDeleted(Integer.parseInt(deleted1));
            periodList.add(period_1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The upload runs even after a parse failure; both outcomes only toast, and the page
        // function is not called.
        ShecareSdk.uploadPeriods(periodList ,new OnCallBack(){
            @Override
            public void onSuccess(Object data) {
                handleResponse((UploadDataResp)data);
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(webActivity , message, Toast.LENGTH_SHORT).show();
            }

            public void handleResponse(UploadDataResp resp) {
                Toast.makeText(webActivity , "上传成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @JavascriptInterface
    public void unBindBluetooth(String macAddress, final String address) {
        Log.i("xlyh",macAddress);
        // Unbinding is asynchronous; the stored Bluetooth settings are cleared only on success,
        // before the page is told "1".
        ShecareSdk.unBindDevice(macAddress, new OnUnBindListener(){

            @Override
            public void unBindSuccess() {
                SharedPrefs.clearBluetooth(webActivity);
                Toast.makeText(ShecareSdk.getContext(), "解绑成功", Toast.LENGTH_LONG).show();
                webActivity.callJavascript( address ,"1");
            }

            @Override
            public void unBindFailure(String errorCode) {
                // On failure the SDK error code is toasted and the page gets no callback.
                Toast.makeText(ShecareSdk.getContext(), errorCode, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 上传体理信息
     * @param info
     * @param address
     */
    @JavascriptInterface
    public void uploadPhyinfo(String info , final String address){
        Log.i("xlyh",info);
        UserInfo userInfo = new UserInfo();
        try {
            // Expects {"cycleLength":"28","mensLength":"5"}, which gives cycle length 28 and
            // period length 5; a missing key stops parsing and UserInfo goes up with only the
            // fields set so far.
            JSONObject json = new JSONObject(info);
            String cycleLength = json.getString("cycleLength");
            String mensLength = json.getString("mensLength");
            userInfo.setCycleLength(Integer.parseInt(cycleLength));
            userInfo.setMensLength(Integer.parseInt(mensLength));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The outcome only drives a toast; the response object is not read.
        ShecareSdk.uploadUserInfo(userInfo, new OnCallBack() {

            public void handleResponse(UploadDataResp resp) {
                Toast.makeText(webActivity, "上传成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                handleResponse((UploadDataResp)data);
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(webActivity , message,Toast.LENGTH_SHORT).show();
            }
        });

    }
    @JavascriptInterface
    public void uploadTemperature(String temperature,String address) {
        Log.i("xlyh","上传体温：" + temperature);
        List<Temperature> temperatureList = new ArrayList<Temperature>();
        try {
            // Expects {"temperature":[{"tmp":"36.5","datetime":...,"deleted":"0"}]}; only the
            // first entry is taken, with tmp read as a double (36.5) and deleted as an int.
            JSONObject json = new JSONObject(temperature);
            JSONArray temperatureArray = json.getJSONArray("temperature");
            JSONObject jsonObject = temperatureArray.getJSONObject(0);
            String tmp = jsonObject.getString("tmp");
            String dateTime = jsonObject.getString("datetime");
            String deleted = jsonObject.getString("deleted");
            Temperature temperature1 = new Temperature();
            temperature1.setTemp(Double.parseDouble(tmp));
            temperature1.setDate(dateTime);
            temperature1.setDeleted(Integer.parseInt(deleted));
            temperatureList.add(temperature1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent whether or not parsing succeeded, so an empty array or a missing key leads to an
        // empty list being uploaded.
        ShecareSdk.uploadTemps("AA:AA:AA:AA:AA:AA", temperatureList, new OnCallBack() {

            public void handleResponse(UploadDataResp resp) {
                Toast.makeText(webActivity, "上传成功", Toast.LENGTH_SHORT).show();
            }
            /**
             * 成功回调
             *
             * @param data
             */
            @Override
            public void onSuccess(Object data) {
                handleResponse((UploadDataResp)data);
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(webActivity , message ,Toast.LENGTH_SHORT).show();
            }
        });

    }

    @JavascriptInterface
    public void uploadHistoryDate(final HistoryDateBean historyData, final String address){
        // The SDK gets an OnCallUpload: upload() supplies the payload, while onSuccess and
        // onFailure report the outcome.
        ShecareSdk.initUploadData(new OnCallUpload(){

            @Override
            public void onSuccess() {
                Toast.makeText(webActivity , "上传成功" , Toast.LENGTH_SHORT).show();
                // An empty address skips the page callback; otherwise the named page function
                // receives "1".
                if (!address.equals("")) {
                    webActivity.callJavascript( address, "1");
                }
            }

            @Override
            public void onFailure(String s) {
                //上传失败
                Toast.makeText(webActivity, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public UploadData upload() {
                UploadData uploadData = new UploadData();
                uploadData.setMacAddress("AA:AA:AA:AA:AA");
                // The user id is read from ShecareSdk when the payload is built, not passed in by
                // the caller.
                uploadData.setUserId(ShecareSdk.sdkUserId);
                //体温有历史才上传体温
                if (historyData.getTemperature() != null) {
                    List<HistoryDateBean.TempBean> tempBeanList = historyData.getTemperature();
                    List<UploadData.TempsBean> list = new ArrayList<UploadData.TempsBean>();
                    for (HistoryDateBean.TempBean tempBean:tempBeanList) {
                        UploadData.TempsBean tempsBean = new UploadData.TempsBean();
                        // Time and value strings are copied as they are; only deleted is parsed,
                        // e.g. "0" becomes 0.
                        tempsBean.setTempTime(tempBean.getDatetime());
                        tempsBean.setTempValue(tempBean.getTmp());
                        tempsBean.setDeleted(Integer.parseInt(tempBean.getDeleted()));
                        list.add(tempsBean);
                    }
                    uploadData.setTemps(list);
                }
                //历史月经有值才上传历史月经
                if (historyData.getPeriodList() != null) {
                    List<HistoryDateBean.PeriodBean> periodList = historyData.getPeriodList();
                    List<UploadData.PeriodsBean> list1 = new ArrayList<UploadData.PeriodsBean>();
                    for (HistoryDateBean.PeriodBean periodBean:periodList) {
                        UploadData.PeriodsBean periodsBean = new UploadData.PeriodsBean();
                        // Both period and deleted arrive as numeric strings and are sent as ints,
                        // e.g. "1" and "0".
                        periodsBean.setPeriod(Integer.parseInt(periodBean.getPeriod()));
                        periodsBean.setTime(periodBean.getDate());
                        periodsBean.setDeleted(Integer.parseInt(periodBean.getDeleted()));
                        list1.add(periodsBean);
                    }
                    uploadData.setPeriods(list1);
                }

                if (historyData.getPhysiologicInfo()!= null) {
                    UploadData.UserInfoBean userInfoBean = new UploadData.UserInfoBean();
                    // Both lengths arrive as strings, e.g. "28" and "5", and are sent as ints.
                    int cycleLength = Integer.parseInt(historyData.getPhysiologicInfo().getCycleLength());
                    int mensLength = Integer.parseInt(historyData.getPhysiologicInfo().getMensLength());
                    userInfoBean.setCycleLength(cycleLength);
                    userInfoBean.setMensLength(mensLength);
                    uploadData.setUserInfo(userInfoBean);
                }
                return uploadData;
            }
        });
    }
}
