/*
 * Sends the SDK's signed requests to the remote service and hands results back through OnCallBack.
 * Each call takes a seconds timestamp from createTs and signs it with createSigns (secret plus
 * timestamp, MD5-hashed, upper-cased). It passes appId, signature, timestamp and session id as
 * query parameters to the shared ShecareService from getService. RxUtils.defaultSchedulers runs
 * the request on the IO scheduler and delivers on the main thread, and ResultObserver unwraps it
 * into onSuccess or onFailure. The uploadPeriods, uploadTemps and uploadUserInfo helpers copy user
 * beans into an UploadData tagged with ShecareSdk.sdkUserId and all go through uploadData.
 */
package com.jalnolor.android.shecaresdk.net;

import android.util.Log;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.google.gson.Gson;
import com.jalnolor.android.shecaresdk.ShecareSdk;
import com.jalnolor.android.shecaresdk.databean.net.req.Analysis;
import com.jalnolor.android.shecaresdk.databean.net.req.BindDevice;
import com.jalnolor.android.shecaresdk.databean.net.req.UploadData;
import com.jalnolor.android.shecaresdk.databean.net.resp.AnalysisResp;
import com.jalnolor.android.shecaresdk.databean.net.resp.BaseResult;
import com.jalnolor.android.shecaresdk.databean.net.resp.BindDeviceResp;
import com.jalnolor.android.shecaresdk.databean.net.resp.UploadDataResp;
import com.jalnolor.android.shecaresdk.databean.user.Period;
import com.jalnolor.android.shecaresdk.databean.user.Temperature;
import com.jalnolor.android.shecaresdk.databean.user.UserInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClients {

    /**
     * One service instance is shared by every call; volatile lets the double-checked lazy init in
     * getService publish a fully built instance to other threads.
     */
    private static volatile ShecareService service;

    private HttpClients() {

    }

    /**
     * 绑定设备
     */
    public static void bindDevice(BindDevice bindDevice, final OnCallBack<BindDeviceResp> onCallBack) {
        // The same ts feeds both the signature and the ts query parameter, so the two always
        // match; onCallBack must not be null, since both branches call it unchecked.
        String ts = createTs();
        String sessionId = createSessionId();
        getService()
                .bindDevice(ShecareSdk.sdkAppId, createSigns(ts), ts, sessionId, bindDevice)
                .compose(RxUtils.<BaseResult<BindDeviceResp>>defaultSchedulers())
                .subscribe(new ResultObserver<BindDeviceResp>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        onCallBack.onFailure(errorCode, errorMsg);
                    }

                    @Override
                    public void onSuccess(BindDeviceResp data) {
                        onCallBack.onSuccess(data);
                    }
                });

    }

    /**
     * 获取历史分析数据
     */
    public static void getAnalysis(final OnCallBack<String> onCallBack) {
        // Fetches history analysis for ShecareSdk.sdkUserId and hands it back as a JSON string
        // rather than a bean; onCallBack must not be null.
        String ts = createTs();
        String sessionId = createSessionId();
        getService()
                .getAnalysis(ShecareSdk.sdkAppId, createSigns(ts), ts, sessionId, new Analysis(ShecareSdk.sdkUserId))
                .compose(RxUtils.<BaseResult<AnalysisResp>>defaultSchedulers())
                .subscribe(new ResultObserver<AnalysisResp>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        onCallBack.onFailure(errorCode, errorMsg);
                    }

                    @Override
                    public void onSuccess(AnalysisResp data) {
                        // onSuccess is only reached when the server reported code 200, so the
                        // envelope is rebuilt with code 200 and msg "success" around the data,
                        // then serialized by Gson.
                        BaseResult result = new BaseResult();
                        result.setCode(200);
                        result.setMsg("success");
                        result.setData(data);
                        onCallBack.onSuccess(new Gson().toJson(result));
                    }
                });
    }

    /**
     * Builds the Retrofit service once, on first use, with the RxJava2 call adapter and Gson
     * converter. The base URL is read only at that moment, so changing ShecareSdk.isDebug after
     * the first call does not switch servers.
     */
    public static ShecareService getService() {

        if (service == null) {
            synchronized (HttpClients.class) {
                if (service == null) {
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(UrlContent.getBaseUrl())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    service = retrofit.create(ShecareService.class);
                }
            }
        }
        return service;
    }

    private static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new TokenInterceptor());

        return builder.build();
    }

    private static class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.i("http-url", request.url().toString());
            Response response = chain.proceed(request);
            ResponseBody body = response.body();
            // 响应体只能读取一次，读取后重新包装
            String content = body.string();
            Log.i("http response: ", content);

            return response.newBuilder().body(ResponseBody.create(body.contentType(), content)).build();
        }
    }

    public static String createSessionId() {
        return "SESSION_ID_PLACEHOLDER";
    }

    public static String createTs() {
        // Produces seconds since the epoch as a decimal string, truncated; for example, 12345678
        // ms becomes "12345".
        long llTime = System.currentTimeMillis();
        llTime = llTime / 1000;
        return String.valueOf(llTime);
    }

    /**
     * Builds the signature for one request from sdkSecret, then ts, then a fixed suffix,
     * concatenated in that order and hashed by md5; any change to the order or suffix yields a
     * different signature.
     */
    public static String createSigns(String ts) {

        Log.e("ts", ts);

        StringBuffer buffer = new StringBuffer();
        buffer.append(ShecareSdk.sdkSecret);
        buffer.append(ts);
        buffer.append("SIGN_SALT_PLACEHOLDER");

        // md5 returns lowercase hex, so the signature is sent as 32 upper-case hex digits.
        return md5(buffer.toString()).toUpperCase();
    }

    /**
     * 将字符串转成MD5值
     */
    public static String md5(String string) {
        // Hashes the string's bytes in the platform default charset and renders the 16-byte digest
        // as lowercase hex, two characters per byte.
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Bytes are masked to 0..255 because Java bytes are signed, and values below 16 get a
            // leading zero so every byte takes two digits; for example, 0x0A becomes "0a" and -1
            // becomes "ff".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    //上传数据
    public static void uploadData(UploadData upload, final OnCallBack<UploadDataResp> onCallBack){
        // Common sender for all uploads; unlike bindDevice and getAnalysis, it accepts a null
        // onCallBack and then drops the result.
        String ts = createTs();
        String sessionId = createSessionId();

        getService().uploadData(ShecareSdk.sdkAppId, createSigns(ts), ts, sessionId, upload)
                .compose(RxUtils.<BaseResult<UploadDataResp>>defaultSchedulers())
                .subscribe(new ResultObserver<UploadDataResp>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if(onCallBack != null){
                            onCallBack.onFailure(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(UploadDataResp data) {
                        if(onCallBack != null){
                            onCallBack.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * data must not be null, and null entries are skipped; an empty list still sends an upload
     * with an empty periods list.
     */
    public static void uploadPeriods(List<Period> data,final OnCallBack<UploadDataResp> onCallBack){
        UploadData upload = new UploadData();
        upload.setUserId(ShecareSdk.sdkUserId);
        List<UploadData.PeriodsBean> periodsBeans = new ArrayList<>();
        for (Period period : data) {
            if (null != period) {
                UploadData.PeriodsBean periodsBean = new UploadData.PeriodsBean();
                periodsBean.setPeriod(period.getPeriod());
                periodsBean.setDeleted(period.getDeleted());
                periodsBean.setTime(period.getTime());
                periodsBeans.add(periodsBean);
            }
        }
        upload.setPeriods(periodsBeans);
        uploadData(upload, onCallBack);
    }

    /**
     * mac is sent as the record's device address, and null entries in data are skipped.
     */
    public static void uploadTemps(String mac, List<Temperature> data, final OnCallBack<UploadDataResp> onCallBack){
        UploadData upload = new UploadData();
        upload.setUserId(ShecareSdk.sdkUserId);
        upload.setMacAddress(mac);
        List<UploadData.TempsBean> tempsBeans = new ArrayList<>();
        for (Temperature temp : data) {
            if (null != temp) {
                UploadData.TempsBean tempBean = new UploadData.TempsBean();
                tempBean.setTempTime(temp.getDate());
                // The value travels as text from Double.toString, so 36.5 becomes "36.5" and 37
                // becomes "37.0".
                tempBean.setTempValue(String.valueOf(temp.getTemp()));
                tempBean.setDeleted(temp.getDeleted());
                tempsBeans.add(tempBean);
            }
        }
        upload.setTemps(tempsBeans);
        uploadData(upload, onCallBack);
    }

    /**
     * userInfo must not be null; only cycleLength and mensLength are copied.
     */
    public static void uploadUserInfo(UserInfo userInfo, final OnCallBack<UploadDataResp> onCallBack){
        UploadData upload = new UploadData();
        upload.setUserId(ShecareSdk.sdkUserId);
        UploadData.UserInfoBean userInfoBean = new UploadData.UserInfoBean();
        userInfoBean.setCycleLength(userInfo.getCycleLength());
        userInfoBean.setMensLength(userInfo.getMensLength());
        upload.setUserInfo(userInfoBean);
        uploadData(upload, onCallBack);
    }

    /**
     * Builds a page URL carrying the same signed parameters as the API calls, plus userId, with a
     * fresh signature each time; values are appended as they are, without URL encoding.
     */
    public static String getCurveUrl(){
        String ts = createTs();

        StringBuffer buffer = new StringBuffer();
        buffer.append(UrlContent.getBaseCurve());
        buffer.append("appId="+ ShecareSdk.sdkAppId);
        buffer.append("&signs=" + createSigns(ts));
        buffer.append("&ts=" + ts);
        buffer.append("&sessionId=" + createSessionId());
        buffer.append("&userId=" + ShecareSdk.sdkUserId);

        return buffer.toString();
    }

}
