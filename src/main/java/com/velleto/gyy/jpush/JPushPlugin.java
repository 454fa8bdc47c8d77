/*
 * Answers the Cordova action "getRegistrationID" by reading the push registration ID for the host
 * activity from JPushInterface and returning it to the JavaScript success callback, or an error
 * message when no ID is available.
 */
package com.velleto.gyy.jpush;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class JPushPlugin extends CordovaPlugin{
	
    CallbackContext mCallbackContext;
	private String regId = "";
	
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		mCallbackContext = callbackContext; 
		
		if (action.equals("getRegistrationID")) {
			regId = JPushInterface.getRegistrationID(cordova.getActivity());
			Log.i("xxx","插件中获取的注册ID是："+ JPushInterface.getRegistrationID(cordova.getActivity()));
			// An empty string counts as failure, so a device not yet registered gets the error
			// callback.
			if (!regId.equals("")) {
				mCallbackContext.success( regId );
			}else {
				mCallbackContext.error("设备ID获取失败");
			}
		}
		return true;
	} 
	
}
