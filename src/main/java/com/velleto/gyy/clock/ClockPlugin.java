/*
 * Cordova plugin that schedules and cancels reminder alarms through AlarmManager. "getClock"
 * builds an "alart" broadcast aimed at CallAlarm, carrying title, text and id. It sets either a
 * repeating daily or weekly alarm, whose first time comes from nextAlarmTime, or a one-shot alarm
 * at a millisecond timestamp. "removeClock" rebuilds a matching PendingIntent from the id and
 * cancels it.
 */
package com.velleto.gyy.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒插件
 */
public class ClockPlugin extends CordovaPlugin{
	private String isweek = "";
	private int id;
	private String title;
	private String text;
	private String atTimestamp;
	private int hour;
	private int minute;
	private int date;
	@SuppressLint("NewApi")
	@Override
	public boolean execute(String action, JSONArray arg, CallbackContext callbackContext) throws JSONException {
		// The first array element is itself a JSON string, so it is parsed a second time into an
		// object.
		JSONObject args = new JSONObject(arg.getString(0));
		Log.i("xxx", "定时提醒插件接收到的参数："+args.toString());
		boolean result = false;
		if(action.equals("getClock")){
			// Parsed as long and then narrowed to int, so ids outside the int range wrap around.
			id = (int)Long.parseLong(args.getString("id"));
			title = args.getString("title");
			text = args.getString("text");
			//判断是否是一次性提醒
			isweek = args.getString("every");
			if(isweek.equals("week")){
				//每周提醒
				hour = Integer.parseInt(args.getString("hour"));
				minute = Integer.parseInt(args.getString("minute"));
				date = Integer.parseInt(args.getString("date"));
				Calendar calendar = Calendar.getInstance();
				// Uses today's date at hour:minute with the seconds set to 10. Milliseconds are
				// kept from the current time.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 10);
				//闹钟触发时发送的广播
				Intent intent = new Intent("alart");
				//设置点中可以推送的intent对象
				intent.setClass(cordova.getActivity(), CallAlarm.class);
				//携带一些参数--传递到该对象中
				intent.putExtra("title", title);
				intent.putExtra("text", text);
				intent.putExtra("id", id);
				// The request code is the reminder id. FLAG_CANCEL_CURRENT replaces a pending
				// alarm with the same id, so calling again with that id reschedules it.
				PendingIntent sender = PendingIntent.getBroadcast(cordova.getActivity(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				AlarmManager am =(AlarmManager)cordova.getActivity().getSystemService(cordova.getActivity().ALARM_SERVICE);
				// A date of 0 means a daily reminder; any other value means a weekly one on that
				// weekday.
				long intervalMillis = date != 0 ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
				am.setRepeating(AlarmManager.RTC_WAKEUP,nextAlarmTime(date,calendar.getTimeInMillis()),intervalMillis, sender );
				
			}else{
				//一次性提醒
				atTimestamp = args.getString("at");
				Calendar c = Calendar.getInstance();
				// Yields {year, month, day, hour, minute} as strings in the device's default time
				// zone.
				String[] times = getStrTime(atTimestamp);
				Log.i("xxx", "一次性提醒，设置的时间是：");
				int year = Integer.parseInt(times[0]);
				int month = Integer.parseInt(times[1]);
				int day = Integer.parseInt(times[2]);
				int hour = Integer.parseInt(times[3]);
				int minute = Integer.parseInt(times[4]);
				c.setTimeInMillis(System.currentTimeMillis());
				//Calendar 的月份从0开始
				c.set(year, month - 1, day, hour, minute);//设置时间位第一次报警的时间
				Intent intent = new Intent("alart");
				intent.setClass(cordova.getActivity(), CallAlarm.class);
				intent.putExtra("title", title);
				intent.putExtra("text", text);
				intent.putExtra("id", id);
				PendingIntent sender = PendingIntent.getBroadcast(cordova.getActivity(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am =(AlarmManager)cordova.getActivity().getSystemService(cordova.getActivity().ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
			}
			callbackContext.success();
			result = true ;
		}else if(action.equals("removeClock")){
			//移除提醒
			int id = (int)Long.parseLong(args.getString("id"));
			Intent intent = new Intent("alart");
			intent.setClass(cordova.getActivity(), CallAlarm.class);
			// Intent matching ignores extras, so an intent with the same action, class and request
			// code matches the alarm scheduled for this id.
			PendingIntent sender = PendingIntent.getBroadcast(cordova.getActivity(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			//获取系统闹钟服务
			AlarmManager am =(AlarmManager)cordova.getActivity().getSystemService(cordova.getActivity().ALARM_SERVICE);
			am.cancel(sender);
			callbackContext.success();
			result = true ;
		}
		// Actions other than "getClock" and "removeClock" return false and call no callback.
		return result;
	}
	
	/**
	 * 每周提醒计算时间
	 * @param weekflag
	 * @param dateTime
	 * @return
	 */
	private static long nextAlarmTime(int weekflag,long dateTime){
		// Returns the first trigger time. weekflag 0 means daily; 1 to 7 means Monday to Sunday.
		// dateTime is today's target time.
		long time = 0;
		if(weekflag!=0){
			Calendar c = Calendar.getInstance();
			//转换为周一为1、周日为7
			int week = c.get(Calendar.DAY_OF_WEEK);
			if(1 == week){
				week = 7;
			}else if(2 == week){
				week = 1;
			}else if(3 == week){
				week = 2;
			}else if(4 == week){
				week = 3;
			}else if(5 == week){
				week = 4;
			}else if(6 == week){
				week = 5;
			}else if(7 == week){
				week = 6;
			}
			//比较周
			if(weekflag==week){
				if(dateTime>System.currentTimeMillis()){
					time = dateTime;
				}else{
					time = dateTime+AlarmManager.INTERVAL_DAY*7;
				}	
			}else if(weekflag>week){
				// Example: weekflag 5 (Friday) and today Wednesday (3) adds 2 days.
				time = dateTime + (weekflag-week)*AlarmManager.INTERVAL_DAY;
			}else if(weekflag<week){
				// Example: weekflag 1 (Monday) and today Saturday (6) adds 1-6+7 = 2 days.
				time = dateTime + (weekflag-week+7)*AlarmManager.INTERVAL_DAY;
			}
		}else{
			//天提醒
			//比较时间大小
			if(dateTime>System.currentTimeMillis()){
				time = dateTime;
			}else{
				time = dateTime + AlarmManager.INTERVAL_DAY;
			}
		}
		return time ;
	}
	
	//将毫秒值转换为时间
		public String[] getStrTime(String timeStamp) {
			  String timeString = null;
			  // Throws NumberFormatException when the string is not a number. The value is read as
			  // milliseconds.
			  long timestamp = Long.valueOf(timeStamp);
			  Date date = new Date(timestamp);   //Java里面获取的是毫秒，如果是linux里获取的是秒。如果要"*1000 "
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  timeString = sdf.format(date);
			  String[] str = timeString.split(" ");
			  String time = str[0];
			  String time_s = str[1];
			  String[] dateParts = time.split("-");
			  String[] timeParts = time_s.split(":");
			  // Seconds are dropped. For example, "2020-03-05 08:30:15" becomes
			  // {"2020","03","05","08","30"}.
			  String[] times = {dateParts[0],dateParts[1],dateParts[2],timeParts[0],timeParts[1]};
			  return times;
		}
	
}
