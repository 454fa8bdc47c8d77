/*
 * Handles the Cordova action "sensor". When the device supports step detection, it logs the steps
 * since start and the total step count from the shared pedometer held on CordovaApp; otherwise it
 * shows a toast. Only that action returns true, so Cordova treats any other action as unknown.
 */
package com.velleto.gyy.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.velleto.gyy.CordovaApp;
import com.velleto.gyy.im.tools.ShowToast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SensorPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("sensor")) {
			if (judgeIsSupportStepDetector(cordova.getActivity())) {
				Log.i("xxx", "#1即时##"+CordovaApp.pedometer.getStepsSinceStart());
				Log.i("xxx", "*2总计**"+CordovaApp.pedometer.getStepCount());
			} else {
				ShowToast.showToast(cordova.getActivity(),"该手机暂不支持计步功能！");
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断手机是否支持计步功能
	 */
	public boolean judgeIsSupportStepDetector(Context context) {
		// Both checks must pass: the step-detector feature flag first, then a non-null default
		// step-counter sensor. If either check fails, the method returns false.
		boolean flag = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
		if (flag) {
			SensorManager mSensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			Sensor mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			if (mSensor != null) {
				return true;
			}
		}
		return false;

	}
}
