/*
 * Runs a WeChat authorization login for a Cordova "loginWX" call and passes the result to
 * JavaScript. The first JSON argument supplies appid, scope and state, which go into fields. An
 * IWXAPI is then created and registered, and an auth request is sent when the WeChat client is
 * installed. A listener set on WXEntryActivity checks the reply's state, wraps the reply as JSON,
 * passes it to UploadUtils.WXLogin and returns the server's data through the stored
 * callbackContext.
 */
package com.melleno.weixin;

import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velleto.gyy.im.tools.ShowToast;
import com.velleto.gyy.im.tools.UploadUtils;
import com.velleto.gyy.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPluginWX extends CordovaPlugin {
    private IWXAPI mApi;
    private String appId;
    private String scope;
    private String state;
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;

        // Stored in a field because the WeChat listener reports through the field, so a newer
        // execute call redirects any pending login's answer to the newer callback.
        this.callbackContext = callbackContext;
        if (action.equals("loginWX")) {
            Log.i("xxx","进行微信授权登陆?????????????????????????");
            login(args);
            result = true;
        }
        // Any action other than "loginWX" returns false, which Cordova treats as an unrecognized
        // action.
        return result;
    }

    /**
     * 进行微信授权登陆！
     */
    private void login(JSONArray args) {
        try {
            // A missing key makes getString throw, and the catch only logs, so appId, scope and
            // state keep whatever an earlier call left, or null on the first call.
            JSONObject jsonObject = args.getJSONObject(0);
            appId = jsonObject.getString("appid");
            scope = jsonObject.getString("scope");
            state = jsonObject.getString("state");

            Log.i("xxx","插件传过来的参数是："+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //通过WXAPIFactory工厂，获取IWXAPI的实例
        mApi = WXAPIFactory.createWXAPI(cordova.getActivity(), appId, true);
        mApi.registerApp(appId);

        if (mApi != null && mApi.isWXAppInstalled()) {
            //向微信发送请求
            SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            req.state = state;
            mApi.sendReq(req);
        } else {
            //未安装微信
            ShowToast.showToast(cordova.getActivity(),"未检测到微信客户端，请安装重试！");
            callbackContext.error("未检测到微信客户端，请安装重试！");
        }
        // Local copy of the requested state, so the listener compares against the value sent with
        // this request.
        final String expectedState = state;
        //微信授权成功后，通过WXEntryActivity回调返回访问凭证
        WXEntryActivity.setLoginListener(new WXEntryActivity.LoginListener() {

            @Override
            public void onLoginResult(String code, int errorCode, String country, String replyState, String lang) {
                //state用来校验是否是本次授权请求对应的回调
                boolean stateMatches = expectedState == null ? replyState == null : expectedState.equals(replyState);
                if (!stateMatches) {
                    Log.i("xxx", "微信授权回调的state与请求不一致");
                    callbackContext.error("state mismatch");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("ErrCode", String.valueOf(errorCode));
                map.put("code", code);
                map.put("state", replyState);
                map.put("lang", lang);
                map.put("country", country);
                JSONObject jsonObject = new JSONObject(map);

                String result = jsonObject.toString();

                // Only a success callback is given, so JavaScript hears back here only when the
                // upload reports success.
                UploadUtils.WXLogin(result, new UploadUtils.LoadSuccess() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        //把服务器返回的结果返回回去=====================》
                        Log.i("xxx", "调用服务器返回的请求结果是："+data.toString());
                        callbackContext.success(data);
                    }
                });
            }
        });
    }
}
