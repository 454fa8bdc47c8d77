/*
 * Handles two Cordova actions for WeChat payment. "wxpay" registers a WeChat API and, when the
 * client is installed, reads trade_no and trade_type from the first argument. It then asks
 * UploadUtils.getPrepayId for the signed payment fields and hands them to goPay, which fills the
 * shared PayReq and sends it on a new thread. "getcode" returns the code saved under the "wxcode"
 * preferences and then overwrites it. Other actions get an error and a false return.
 */
package com.melleno.weixin;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velleto.gyy.im.tools.ShowToast;
import com.velleto.gyy.im.tools.UploadUtils;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pgwxpay extends CordovaPlugin {
	public static final String TAG = "weixin-sdk";
	private IWXAPI msgApi;
	/**
	 * Replaced on each wxpay call, and goPay's thread fills whichever instance the field holds
	 * when it runs.
	 */
	PayReq req;
	Map<String, String> resultunifiedorder;

	private String trade_no;//订单号

	private String trade_type;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		boolean result = false;
		if (action.equals("wxpay")) {
			msgApi = WXAPIFactory.createWXAPI(cordova.getActivity(), null);
			req = new PayReq();
			msgApi.registerApp("YOUR_WX_APP_ID");

			if (msgApi != null && msgApi.isWXAppInstalled()) {
				JSONObject order = args.optJSONObject(0);
				Log.i("xxx","微信支付插件传过来的数据参数是："+order.toString());
				try {
					// If a key is missing, the catch only logs, and trade_no or trade_type keep an
					// earlier call's value, or null on the first call.
					trade_no = order.getString("trade_no");
					trade_type = order.getString("trade_type");

					Log.i("xxx","传过来的数据参数是："+trade_no+"####"+trade_type);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Toast.makeText(cordova.getActivity(), "正在调起微信支付", Toast.LENGTH_SHORT).show();
				UploadUtils.getPrepayId(cordova.getActivity(), trade_no, trade_type, new UploadUtils.LoadSuccess() {
					@Override
					public void onSuccess(JSONObject data) {

						try {
							// All six fields must be present; a missing one throws, shows the
							// failure toast and sends no payment request.
							final String prepay_id=data.getString("prepayid");
							String appid=data.getString("appid");
							String partnerid=data.getString("partnerid");
							String noncestr=data.getString("noncestr");
							String timestamp=data.getString("timestamp");
							String sign=data.getString("sign");

							goPay(appid,prepay_id,partnerid,noncestr,timestamp,sign);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(cordova.getActivity(), "微信支付失败！", Toast.LENGTH_SHORT).show();
						}

					}
				});

			} else {
				//未安装微信
				ShowToast.showToast(cordova.getActivity(),"未检测到微信客户端，请安装重试！");
				callbackContext.error("未检测到微信客户端，请安装重试！");
			}
			// With WeChat installed this branch never answers callbackContext, so the JS call gets
			// no result from this action.
			result = true;
		}else if (action.equals("getcode")) {
			SharedPreferences spf = cordova.getActivity().getSharedPreferences("wxcode", 0);
			// Defaults to an empty string when nothing was ever saved under "code".
			String code = spf.getString("code", "");
			Log.d("返回内容code","返回内容code="+code);
			
		    SharedPreferences mySharedPreferences= cordova.getActivity().getSharedPreferences("wxcode",0);
		    SharedPreferences.Editor editor = mySharedPreferences.edit();
		    // Writing the literal "null" makes the code single-use: a stored "X" is returned once,
		    // and the next call returns "null" until a new code is saved.
		    editor.putString("code", "null");    
		    editor.commit();  
			callbackContext.success(code);

		} else {
			callbackContext.error("Invalid Action");
		}
		return result;
	}

	/**
	 * 进行微信支付
	 */
	protected void goPay(final String appId, final String prepay_id, final String partnerId, final String noncestr, final String timestamp, final String sign) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				req.appId = appId;
				req.partnerId = partnerId;
				req.prepayId = prepay_id;
				// Fixed package value that WeChat app-payment requests carry.
				req.packageValue = "Sign=WXPay";
				req.nonceStr = noncestr;
				req.timeStamp = timestamp;
				req.sign = sign;
				msgApi.sendReq(req);
			}
		};
		// The request is sent off the calling thread, so goPay returns at once and the fields are
		// read only when run executes.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
