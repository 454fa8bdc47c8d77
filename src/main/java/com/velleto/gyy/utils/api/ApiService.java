/*
 * Declares the Retrofit endpoints that ApiRequests calls. Almost every method is a form-encoded
 * POST carrying two fields, "action" and "data", to one of several PHP scripts under the client's
 * base URL. The declared return type decides which converter parses the reply: a raw ResponseBody
 * or a bean. Two methods send multipart bodies instead, and one of them takes its full URL at call
 * time.
 */
package com.velleto.gyy.utils.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

import com.velleto.gyy.bean.BGMResult;
import com.velleto.gyy.bean.BannerBean;
import com.velleto.gyy.bean.DoctorBean;
import com.velleto.gyy.bean.KnowledgeBean;
import com.velleto.gyy.bean.QuestionBean;
import com.velleto.gyy.bean.Result;
import com.velleto.gyy.bean.ResultBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public interface ApiService {
    /**
     * The general service script, which dispatches on the action field; most of the bean-returning
     * methods below post to it as well.
     */
    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<ResponseBody> postXlyhResponse(
            @Field("action") String action,
            @Field("data") JSONObject data);

    /**
     * getChatHistory and webimCommand share the same path and signature; they differ only in how
     * ApiRequests fills the data.
     */
    @FormUrlEncoded
    @POST("ws/webim_service.php")
    Call<ResponseBody> getChatHistory(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("ws/webim_service.php")
    Call<ResponseBody> webimCommand(
            @Field("action") String action,
            @Field("data") JSONObject data);

    /**
     * Returns a ResultBean, so the reply must parse into that shape or the call fails during
     * conversion.
     */
    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<ResultBean> getMacAddressResult(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<ResultBean> addTmp(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<ResultBean> bundlingAdd(
            @Field("action") String action,
            @Field("data") JSONObject data);

    /**
     * Posts to the same webim script; ApiRequests enqueues this call directly and only logs the
     * body.
     */
    @FormUrlEncoded
    @POST("ws/webim_service.php")
    Call<ResponseBody> notifyJpush(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("ws/weixin_service.php")
    Call<ResponseBody> weixinPayment(
            @Field("action") String action,
            @Field("data") JSONObject data);


    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<ResultBean> checkNoticeResult(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<DoctorBean> getDoctors(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<KnowledgeBean> getKnowledge(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<QuestionBean> getQuestions(
            @Field("action") String action,
            @Field("data") JSONObject data);

    /**
     * The only form method whose data is a plain String; it is sent as is, without JSON.
     */
    @FormUrlEncoded
    @POST("ws/weixin_service.php")
    Call<ResponseBody> weixinService(
            @Field("action") String action,
            @Field("data") String data);


    /**
     * Multipart upload with a fixed path: the map supplies the text parts and the single Part
     * carries the file.
     */
    @Multipart
    @POST("ws/webim_file_upload.php")
    Call<ResponseBody> uploadWebimImage(
            @PartMap Map<String, RequestBody> params,
            @Part MultipartBody.Part file
    );

    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<BannerBean> getBanners(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @Multipart
    @POST
    Call<ResponseBody> uploadMultipart(
            @Url String url,
            @PartMap Map<String, RequestBody> params,
            @Part MultipartBody.Part file
    );

    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<ResultBean> alkBundling(
            @Field("action") String action,
            @Field("data") JSONObject data);

    /**
     * Returns the raw body, unlike the other "alk" methods, so the caller parses it.
     */
    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<ResponseBody> getAlkMacAddress(
            @Field("action") String action,
            @Field("data") JSONObject data);

    /**
     * The temperature and glucose uploads post to the same script but are parsed into different
     * result types, Result and BGMResult.
     */
    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<Result> addAlkTmp(
            @Field("action") String action,
            @Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("ws/xlyh_service.php")
    Call<BGMResult> addAlkGlu(
            @Field("action") String action,
            @Field("data") JSONObject data);
}
