/*
 * A Cordova plugin action, "getMessage", opens the native ChatActivity2 screen from the web layer.
 * execute reads the first argument object and parses its numeric fields from strings. It picks
 * doctor or member profile fields by usertype, adds schedule fields only for chat type 2, and
 * passes all of it to the activity as Intent extras. The profile and schedule values are instance
 * fields, so a field not set in one call keeps whatever an earlier call on the same plugin stored.
 * Any other action returns false, which Cordova treats as unhandled.
 */
package com.velleto.gyy.im.im;

import android.content.Intent;
import android.util.Log;

import com.velleto.gyy.chat.ChatActivity2;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPlugin extends CordovaPlugin {
	
	private CallbackContext callbackContext;
	
	private int order_id;
	private String webim_server;
	private int im_state;
	private String userIconUrl;
	private String userName;
	
	private String spare_hour;
	private int frequency;
	private String doctor_department;
	private String doctor_technical;
	private String doctor_hospital;
	private String doctor_speciality;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if (action.equals("getMessage")) {
			// getJSONObject and getString throw JSONException when an entry is missing.
			// Integer.parseInt throws an unchecked NumberFormatException on non-numeric text such
			// as "" or "1.0", and either exception leaves execute before the activity starts.
			JSONObject object = args.getJSONObject(0);
			
			Log.i("chat", object.toString());
			
            int chatType = Integer.parseInt(object.getString("chat_type")) ;
            
			int user_id = Integer.parseInt(object.getString("user_id")) ;
			int doctor_id = Integer.parseInt(object.getString("doctor_id"));
			int usertype = Integer.parseInt(object.getString("usertype"));
			order_id = Integer.parseInt(object.getString("order_id"));
			webim_server = object.getString("webim_server");
			im_state = Integer.parseInt(object.getString("im_state"));
			
			// usertype 0 shows the doctor's avatar, name and four profile fields. Any other value
			// shows the member's avatar and name, and the four doctor fields keep their earlier
			// values or stay null.
			if (usertype == 0) {
				userIconUrl = object.getString("doctor_avatar");//	Y	接入医生的头像地址
				userName = object.getString("doctor_name");//	Y	接入医生的姓名
				doctor_department = object.getString("doctor_department");//	Y	科室
				doctor_technical = object.getString("doctor_technical");//	Y	职称
				doctor_hospital = object.getString("doctor_hospital");// Y	医院
				doctor_speciality = object.getString("doctor_speciality");//	Y	擅长
			}else {
				userIconUrl = object.getString("member_avatar");//	Y	接入患者的头像地址
				userName = object.getString("member_name");//	Y	接入患者的名字
			}
		
			// frequency and spare_hour are read only for chat_type 2. Other types send 0 and null,
			// or values from a previous type-2 call.
			if (chatType == 2) {
				frequency = Integer.parseInt(object.getString("frequency"));
				spare_hour = object.getString("spare_hour");
			}
			
			Intent intent = new Intent(cordova.getActivity(),ChatActivity2.class);
			intent.putExtra("chatType", chatType);  
			intent.putExtra("user_id",user_id);
			intent.putExtra("doctor_id",doctor_id);
			intent.putExtra("usertype",usertype);
			intent.putExtra("userIconUrl",userIconUrl);
			intent.putExtra("userName",userName);
			intent.putExtra("order_id",order_id);
			intent.putExtra("webim_server",webim_server);
			intent.putExtra("im_state",im_state);
			intent.putExtra("doctor_department",doctor_department);
			intent.putExtra("doctor_technical",doctor_technical);
			intent.putExtra("doctor_hospital",doctor_hospital);
			intent.putExtra("doctor_speciality",doctor_speciality);
			intent.putExtra("frequency",frequency);
			intent.putExtra("spare_hour",spare_hour);
			
			cordova.getActivity().startActivity(intent);
			
			// Returning true marks the action as handled. No result is sent back through
			// callbackContext.
			return true;
		}
		return false;
	}
}
