/*
 * Builds the request parameters for each server command and returns an unexecuted Retrofit Call
 * from the ApiService that MyApplication.getApiService() supplies. Most helpers put a "cmd" string
 * and their arguments into a map, wrap it in a JSONObject, and pass it as the "data" form field
 * next to an action name that picks the server-side module. Two helpers build multipart uploads
 * instead. The caller must execute or enqueue each returned Call, except for notifyDoctorUpdate,
 * which enqueues its own request and only logs the reply. Integer arguments are sent as decimal
 * strings, so an orderId of 42 becomes "42".
 */
package com.velleto.gyy.utils.api;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.bean.BGMResult;
import com.velleto.gyy.bean.BannerBean;
import com.velleto.gyy.bean.DoctorBean;
import com.velleto.gyy.bean.KnowledgeBean;
import com.velleto.gyy.bean.QuestionBean;
import com.velleto.gyy.bean.Result;
import com.velleto.gyy.bean.ResultBean;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

    /**
     * Posts action "member" to xlyh_service with a single apk_update command; the catch only logs,
     * so the Call is still returned even if the put had failed.
     */
    public static Call<ResponseBody> checkAppUpdate() {
        JSONObject params = new JSONObject();
        try {
            params.put("cmd", "apk_update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MyApplication.getApiService().postXlyhResponse("member", params);
    }

    /**
     * Sends order, thread and message ids to webim_service. The messages id goes through
     * untouched, while the two ints are converted with String.valueOf.
     */
    public static Call<ResponseBody> getChatHistory(int orderId, int threadId, String messagesId) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "getHistory");
        params.put("order_id", String.valueOf(orderId));
        params.put("thread_id", String.valueOf(threadId));
        params.put("messagesid", messagesId);

        // Unless a converter overrides it, Retrofit writes a @Field value with toString(), so the
        // server receives this object as JSON text in the "data" field.
        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().getChatHistory("webim_service", data);
    }

    /**
     * Builds a multipart upload in which the file travels as a part named "webim_image" under its
     * own file name, and the ids and command go in separate text parts.
     */
    public static Call<ResponseBody> uploadChatImage(int memberId, int doctorId, String cmd, String name, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("webim_image", file.getName(), requestFile);

        // The action part is always the literal "file_upload", whatever cmd the caller passes.
        RequestBody fileUpload = RequestBody.create(MediaType.parse("multipart/form-data"), "file_upload");
        RequestBody cmdValue = RequestBody.create(MediaType.parse("multipart/form-data"), cmd);
        RequestBody nameValue = RequestBody.create(MediaType.parse("multipart/form-data"), "webim_image");
        RequestBody memberIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(memberId));
        RequestBody doctorIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(doctorId));

        // With @PartMap, each map key becomes the name of one form part, so these five entries
        // arrive as five text fields beside the file part.
        Map<String, RequestBody> params = new HashMap<>();
        params.put("action", fileUpload);
        params.put("cmd", cmdValue);
        params.put("member_id", memberIdBody);
        params.put("doctor_id", doctorIdBody);
        params.put("name", nameValue);

        return MyApplication.getApiService().uploadWebimImage(params, part);
    }

    /**
     * Polls for notices with the caller's token; the reply is converted straight into a
     * ResultBean.
     */
    public static Call<ResultBean> checkNotice(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "isHasNoticemobile");
        params.put("token", token);

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().checkNoticeResult("message", data);
    }

    /**
     * The caller chooses the command, and the only other field is the order id, so one helper
     * serves several webim_service commands.
     */
    public static Call<ResponseBody> sendWebimCommand(String cmd, int orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", cmd);
        params.put("order_id", String.valueOf(orderId));

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().webimCommand("webim_service", data);
    }

    /**
     * Unlike the other JSON helpers, this request carries no "cmd": the order id goes as trade_no
     * and the payment type as trade_type.
     */
    public static Call<ResponseBody> weixinPayment(String orderId, String payType) {
        Map<String, String> params = new HashMap<>();
        params.put("trade_no", orderId);
        params.put("trade_type", payType);

        JSONObject data = new JSONObject(params);

        return MyApplication.getApiService().weixinPayment("weixin_payment", data);
    }

    public static Call<ResponseBody> uploadFile(String url, String type, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData(type, file.getName(), requestFile);

        RequestBody nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        Map<String, RequestBody> params = new HashMap<>();
        params.put("name", nameBody);

        return MyApplication.getApiService().uploadMultipart(url, params, part);
    }

    /**
     * Registers a device MAC address and version under the "tmp" action for the given token.
     */
    public static Call<ResultBean> addBundling(String token, String macAddress, String versionNum) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "bundling_add");
        params.put("token", token);
        params.put("mac_address", macAddress);
        params.put("version_num", versionNum);

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().bundlingAdd("tmp", data);
    }

    /**
     * The map holds Objects so that the JSONArray is nested as a real array inside "data" rather
     * than being turned into a quoted string.
     */
    public static Call<ResultBean> uploadTmpData(String token, JSONArray info) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "add_tmp");
        params.put("token", token);
        params.put("info", info);

        JSONObject data = new JSONObject(params);
        Log.i("xlyh", "上传数据格式：" + info);
        return MyApplication.getApiService().addTmp("tmp", data);
    }

    /**
     * Fires the request itself and returns nothing, so callers cannot cancel it or see its result.
     * The member id is sent under the key user_id.
     */
    public static void notifyDoctorUpdate(int orderId, int memberId, int doctorId) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "im_jpush_doctor");
        params.put("order_id", String.valueOf(orderId));
        params.put("user_id", String.valueOf(memberId));
        params.put("doctor_id", String.valueOf(doctorId));

        JSONObject data = new JSONObject(params);
        // enqueue runs the request in the background and delivers the callbacks through Retrofit's
        // callback executor.
        MyApplication.getApiService().notifyJpush("webim_service", data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Reads whichever body fits the status code; string() consumes that body, so
                    // it can be read only once.
                    Log.i("xlyh", "更新状态updateState：" + (response.isSuccessful() ? response.body() : response.errorBody()).string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored without logging.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Requests the slide list under the "adv" action, converted into a BannerBean.
     */
    public static Call<BannerBean> getBanners() {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "slide");

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().getBanners("adv", data);
    }

    /**
     * Uses the same endpoint and service method as getChatHistory but a different command. It keys
     * the conversation by doctor, user (the memberId) and order instead of by thread and message
     * id.
     */
    public static Call<ResponseBody> getOneChatHistory(int doctorId, int memberId, int orderId){
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "getoneHistory");
        params.put("doctor_id", String.valueOf(doctorId));
        params.put("user_id", String.valueOf(memberId));
        params.put("order_id", String.valueOf(orderId));

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().getChatHistory("webim_service", data);
    }

    /**
     * The login code goes as the raw "data" string rather than inside a JSON object, which matches
     * weixinService taking a String field.
     */
    public static Call<ResponseBody> weixinLogin(String code) {
        return MyApplication.getApiService().weixinService("weixin_login", code);
    }

    /**
     * Parameterless list fetch; only the cmd and the action name differ from getKnowledge and
     * getRecommendedDoctors.
     */
    public static Call<QuestionBean> getQuestions() {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "qa");

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().getQuestions("question", data);
    }

    /**
     * Looks up the MAC address bound to the token under the "tmp" action.
     */
    public static Call<ResultBean> getMacAddress(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "get_macaddress");
        params.put("token", token);

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().getMacAddressResult("tmp", data);
    }

    public static Call<KnowledgeBean> getKnowledge() {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "knowledge");

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().getKnowledge("knw", data);
    }

    public static Call<DoctorBean> getRecommendedDoctors() {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "recommend");

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().getDoctors("doctor", data);
    }

    /**
     * 绑定爱立康设备：bundleType是接口命令（bundl_alk_glucose、bundl_alk_tmp）
     */
    public static Call<ResultBean> bindDevice(String bundleType, String userId, String macAddress, String devName, String devType) {
        // Every argument is forwarded as given under the "alk" action, with the bundle type used
        // directly as the command.
        Map<String, String> params = new HashMap<>();
        params.put("cmd", bundleType);
        params.put("user_id", userId);
        params.put("mac_address", macAddress);
        params.put("dev_name", devName);
        params.put("dev_type", devType);

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().alkBundling("alk", data);
    }

    /**
     * Returns the raw body because the reply is not mapped to a bean here.
     */
    public static Call<ResponseBody> getBindInfo(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "get_alk_macaddress");
        params.put("user_id", userId);

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().getAlkMacAddress("alk", data);
    }

    /**
     * The temperature is passed as a string, so its formatting is up to the caller.
     */
    public static Call<Result> uploadTemperature(String userId, String tmp, String usertype) {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "add_alk_tmp");
        params.put("user_id", userId);
        params.put("tmp", tmp);
        params.put("usertype", usertype);

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().addAlkTmp("alk", data);
    }

    public static Call<BGMResult> uploadGlucose(String userId, String usertype, JSONArray info) {
        // As in uploadTmpData, an Object map keeps the readings array nested as JSON.
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "add_alk_glu");
        params.put("user_id", userId);
        params.put("usertype", usertype);
        params.put("info", info);

        JSONObject data = new JSONObject(params);
        return MyApplication.getApiService().addAlkGlu("alk", data);
    }
}
