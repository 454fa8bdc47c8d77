/*
 * Receives WeChat's answer to an authorization request. The SDK handler built in onCreate parses
 * each arriving intent and calls onResp, which stores the code, passes the result to the static
 * listener and closes the activity.
 */
package com.velleto.gyy.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：授权登录的结果交给 setLoginListener 设置的监听
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static LoginListener loginListener;
    private IWXAPI api;

    public interface LoginListener {
        void onLoginResult(String code, int errCode, String country, String state, String lang);
    }

    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent first keeps getIntent on the latest intent when this activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("xlyh", "微信回调：" + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // The code is written under "code" in the "wxcode" preferences whatever the error
            // code, replacing any earlier one; commit writes it before the listener runs.
            getSharedPreferences("wxcode", Context.MODE_PRIVATE).edit().putString("code", authResp.code).commit();
            // The listener must be set before the request; without one, the result is only stored.
            if (loginListener != null) {
                loginListener.onLoginResult(authResp.code, authResp.errCode, authResp.country, authResp.state, authResp.lang);
            }
        }
        // Every answer, auth or not, closes this screen.
        finish();
    }
}
