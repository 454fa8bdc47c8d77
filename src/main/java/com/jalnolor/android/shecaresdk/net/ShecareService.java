/*
 * Declares the Retrofit endpoints the SDK calls. Every method POSTs a Gson-serialized body to a
 * path relative to the base URL and sends appId, signs, ts and sessionId as query parameters. Each
 * returns an Observable of the BaseResult envelope, which ResultObserver unwraps.
 */
package com.jalnolor.android.shecaresdk.net;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.jalnolor.android.shecaresdk.databean.net.req.Analysis;
import com.jalnolor.android.shecaresdk.databean.net.req.BindDevice;
import com.jalnolor.android.shecaresdk.databean.net.req.UploadData;
import com.jalnolor.android.shecaresdk.databean.net.resp.AnalysisResp;
import com.jalnolor.android.shecaresdk.databean.net.resp.BaseResult;
import com.jalnolor.android.shecaresdk.databean.net.resp.BindDeviceResp;
import com.jalnolor.android.shecaresdk.databean.net.resp.UploadDataResp;

public interface ShecareService {

    /**
     * Binds a thermometer described by BindDevice; HttpClients.bindDevice uses it.
     */
    @POST("custom/ble/bindThermometer")
    Observable<BaseResult<BindDeviceResp>> bindDevice(@Query("appId") String appId,
                                                      @Query("signs") String signs,
                                                      @Query("ts") String ts,
                                                      @Query("sessionId") String sessionId,
                                                      @Body BindDevice bindDevice);

    /**
     * Requests history analysis for the user named in Analysis; HttpClients.getAnalysis re-wraps
     * the result as JSON.
     */
    @POST("custom/fam/type2/historyAnalysis")
    Observable<BaseResult<AnalysisResp>> getAnalysis(@Query("appId") String appId,
                                                     @Query("signs") String signs,
                                                     @Query("ts") String ts,
                                                     @Query("sessionId") String sessionId,
                                                     @Body Analysis analysis);

    /**
     * Single upload endpoint for periods, temperatures and user info; which parts are filled
     * depends on the UploadData the caller built.
     */
    @POST("custom/ble/uploadRecord")
    Observable<BaseResult<UploadDataResp>> uploadData(@Query("appId") String appId,
                                                     @Query("signs") String signs,
                                                     @Query("ts") String ts,
                                                     @Query("sessionId") String sessionId,
                                                     @Body UploadData uploadData);
}
