/*
 * Bridges a WebView page to the WeChat open SDK. The page calls execute through the JavaScript
 * interface with an action name and a JSON argument array, and execute dispatches to registration,
 * sharing, login, payment or a stored-code lookup. Share methods build a WXMediaMessage with a
 * 150x150 PNG thumbnail, choose the timeline or chat scene from the installed client's API level,
 * and send it through wxApi. Results return to the page by evaluating a named JavaScript function
 * via callJavascript. Context and WebView live in static fields set by the constructor, and wxApi
 * exists only after registerApp has run.
 */
package com.velleto.gyy.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velleto.gyy.R;
import com.velleto.gyy.utils.api.ApiRequests;
import com.velleto.gyy.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeiXin extends Activity {
	/**
	 * Static fields, so every instance and sendCallbackToJs share the context and WebView of the
	 * most recently constructed instance.
	 */
	private static WebView webView;
	private static Context context;
	private IWXAPI wxApi;
	/**
	 * Computed once when the class loads. shareImage and shareFile prefix relative paths with it
	 * and require the result to stay beneath it.
	 */
	private static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Overwrites the shared static context and WebView. The Activity is used only as a Context for
	 * the SDK, toasts, resources and preferences.
	 */
	public WeiXin(Activity cordova,WebView webView){
		context = cordova;
		this.webView = webView;
	}

	/**
	 * Calls the page's sendCallBack function with the numeric code. It checks only that context is
	 * set, and the constructor sets context and webView together.
	 */
	public static void sendCallbackToJs(int code) {
		if (WeiXin.context != null) {
			webView.evaluateJavascript("javascript:sendCallBack(" + String.valueOf(code) + ")",null);
		}
	}

	/**
	 * Appends the current millisecond time to the type. For example, "music" at time 42 gives
	 * "music42", while a null type gives just "42".
	 */
	private String buildTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Both paths are resolved canonically, so ".." segments and symlinks collapse before the
	 * comparison. With base /a/b, the path /a/b/../c resolves to /a/c and is rejected. The
	 * separator suffix stops /a/bc from matching /a/b. An IOException while resolving counts as
	 * outside.
	 */
	private static boolean isInExternalStorage(String path) {
		try {
			String basePath = new File(externalStorageDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Turns text into a JavaScript argument. Objects, arrays, booleans, numbers and null pass
	 * through as parsed values, so the page receives real data. Anything else, including a bare
	 * word or text that fails to parse, becomes a quoted, escaped string. For example, {"a":1}
	 * stays {"a":1}, and hello becomes "hello".
	 */
	private static String toJsLiteral(String text) {
		try {
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Boolean
					|| value instanceof Number || value == JSONObject.NULL) {
				// toString re-serialises the parsed value, so JSONObject.NULL comes out as the
				// JavaScript literal null.
				return value.toString();
			}
		} catch (JSONException e) {
			// not a JSON value, passed on as a string
		}
		return JSONObject.quote(text);
	}

	/**
	 * wxApi is still null until registerApp has run.
	 */
	public void openWeixinApp() {
		this.wxApi.openWXApp();
	}

	/**
	 * Replaces wxApi on every call, so the share, open and unregister methods always use the
	 * client from the latest registration.
	 */
	public void registerApp(String appId) {
		this.wxApi = WXAPIFactory.createWXAPI(context, appId, true);
		this.wxApi.registerApp(appId);
	}

	/**
	 * Builds the call by plain concatenation, so value must already be a valid JavaScript
	 * expression. An empty value yields key(). Evaluation is posted to the UI thread, and the
	 * returned value is discarded.
	 */
	public void callJavascript(final String key,final String value){
		Log.i("xlyh","javascript:"+key+"("+value+")");
		if (null != webView) {
			runOnUiThread(new Runnable() {
				public void run() {
					webView.evaluateJavascript("javascript:"+key+"("+value+")",new ValueCallback() {
						@Override
						public void onReceiveValue(Object value) {
							onResult( (String) value);
						}

						public void onResult(String value) {

						}
					});
				}
			});
		}
	}
	/**
	 * Copies the server-signed fields into the shared payReq and sends it through payApi on a new
	 * thread. It therefore relies on execute having created payApi and payReq first. The package
	 * value is always the fixed text Sign=WXPay.
	 */
	protected void sendPayRequest(String appId, String prepayId, String partnerId, String nonceStr, String timeStamp, String sign) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构建Runnable对象，在runnable中启动支付

				payReq.appId = appId;
				payReq.partnerId = partnerId;
				payReq.prepayId = prepayId;
				payReq.packageValue = "Sign=WXPay";
				payReq.nonceStr = nonceStr;
				payReq.timeStamp = timeStamp;
				payReq.sign = sign;

				payApi.sendReq(payReq);//启动支付
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Sends a link card. An empty imgUrl uses the bundled webpage drawable as the thumbnail;
	 * otherwise the image is downloaded and scaled. Any failure, such as a download or decode
	 * error, is logged and nothing is sent.
	 */
	public void shareWebpage(String url, String title, String desc, String imgUrl, boolean isSendToTimeline) {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = url;
		WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
		mediaMessage.title = title;
		mediaMessage.description = desc;
		try {
			if (imgUrl.equals("")) {
				mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(BitmapFactory.decodeResource(context.getResources(), R.drawable.webpage), true);
			}
			else {
				Bitmap bitmap = BitmapFactory.decodeStream(new URL(imgUrl).openStream());
				// Forces the thumbnail to 150x150 whatever the aspect ratio. createScaledBitmap
				// may return the same object when the size already matches, so the source is
				// recycled only when a new bitmap was made.
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
				if (thumbBitmap != bitmap) bitmap.recycle();
				// The thumbnail is recycled once compressed, since nothing uses it afterwards.
				mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(thumbBitmap, true);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransactionId("webpage");
			req.message = mediaMessage;

			// Timeline sharing needs a client at or above TIMELINE_SUPPORTED_SDK_INT. Older
			// clients always get the chat scene, and isSendToTimeline is ignored for them.
			if (this.wxApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
				req.scene = (isSendToTimeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			}
			else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			this.wxApi.sendReq(req);
			Log.d("!!!!!!!!!!!!!!!!!!!!", webpageObject.webpageUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With urlType "url", the image is downloaded and the bitmap embedded. With "path", a file
	 * path under external storage is sent, and the file is decoded only to build the thumbnail.
	 * Any other urlType leaves bitmap null, so scaling throws and the catch drops the share.
	 */
	public void shareImage(String url, String urlType, boolean isSendToTimeline) {
		try {
			Bitmap bitmap = null;
			WXImageObject imageObject = new WXImageObject();

			if(urlType.equals("url")) {
				bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
				imageObject = new WXImageObject(bitmap);
			} else if(urlType.equals("path")) {
				Log.d("WeChat Plugin", "file path: " + externalStorageDir + url);
				// A relative path gets the storage root prefixed, so /Pictures/a.png becomes the
				// root followed by /Pictures/a.png. The containment check after it then rejects
				// paths that climb out with "..".
				if(!url.startsWith(externalStorageDir)) {
					url = externalStorageDir + url;
				}
				if(!isInExternalStorage(url)) {
					Log.d("WeChat Plugin", "file not in external storage");
					return;
				}
				File extImagePathObject = new File(url);
				if(extImagePathObject.exists()) {
					Log.d("WeChat Plugin", "get file @" + url);
					imageObject.setImagePath(url);
					bitmap = BitmapFactory.decodeStream(new FileInputStream(url));
				} else {
					Log.d("WeChat Plugin", "file not exists");
					return;
				}
			}

			WXMediaMessage mediaMessage = new WXMediaMessage();
			mediaMessage.mediaObject = imageObject;
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			if (thumbBitmap != bitmap) bitmap.recycle();
			mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(thumbBitmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Unlike the other share methods, the transaction here is the bare millisecond time
			// with no type prefix.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = mediaMessage;

			if (this.wxApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
				req.scene = (isSendToTimeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			}
			else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			this.wxApi.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The text serves as both the object body and the description, and no thumbnail is attached.
	 */
	public void shareText(String text, boolean isSendToTimeline) {
		try {
			WXTextObject textObject = new WXTextObject();
			textObject.text = text;
			WXMediaMessage mediaMessage = new WXMediaMessage();
			mediaMessage.mediaObject = textObject;
			mediaMessage.description = text;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = mediaMessage;

			if (this.wxApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
				req.scene = (isSendToTimeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			}
			else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			this.wxApi.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void shareMusic(String url, boolean isLowBand, String title, String desc, String imgUrl, boolean isSendToTimeline)
	{
		WXMusicObject musicObject = new WXMusicObject();

		// isLowBand decides which single URL field is filled; the other stays unset.
		if (!isLowBand) {
			musicObject.musicUrl = url;
		}
		else {
			musicObject.musicLowBandUrl = url;
		}

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = musicObject;
		mediaMessage.title = title;
		mediaMessage.description = desc;
		try {
			if (imgUrl.equals("")) {
				mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(BitmapFactory.decodeResource(context.getResources(), R.drawable.music), true);
			}
			else {
				Bitmap bitmap = BitmapFactory.decodeStream(new URL(imgUrl).openStream());
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
				if (thumbBitmap != bitmap) bitmap.recycle();
				mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(thumbBitmap, true);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransactionId("music");
			req.message = mediaMessage;

			if (this.wxApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
				req.scene = (isSendToTimeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			}
			else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			this.wxApi.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Needs registerApp to have run first, because wxApi is null until then.
	 */
	public void unregisterApp() {
		wxApi.unregisterApp();
	}

	/**
	 * Normalises the path the same way shareImage does and applies the same containment check. It
	 * does not check that the file exists. The thumbnail comes from imgUrl or, when imgUrl is
	 * empty, from the bundled file drawable.
	 */
	public void shareFile(String url, String title, String desc, String imgUrl, boolean isSendToTimeline) {
		WXFileObject fileObject = new WXFileObject();
		if(url.startsWith(externalStorageDir)) {
			fileObject.filePath = url;
		}
		else {
			fileObject.filePath = externalStorageDir + url;
		}
		if (!isInExternalStorage(fileObject.filePath)) {
			Log.d("WeChat Plugin", "file not in external storage");
			return;
		}
		WXMediaMessage mediaMessage = new WXMediaMessage(fileObject);
		try {
			if (imgUrl.equals("")) {
				mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(BitmapFactory.decodeResource(context.getResources(), R.drawable.file), true);
			}
			else {
				Bitmap bitmap = BitmapFactory.decodeStream(new URL(imgUrl).openStream());
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
				if (thumbBitmap != bitmap) bitmap.recycle();
				mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(thumbBitmap, true);
			}

			mediaMessage.title = title;
			mediaMessage.description = desc;
			mediaMessage.mediaObject = fileObject;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransactionId("appdata");
			req.message = mediaMessage;

			if (this.wxApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
				req.scene = (isSendToTimeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			}
			else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			this.wxApi.sendReq(req);
			Log.d("!!!!!!!!!!!!!!!!!!!!", fileObject.filePath);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void shareVideo(String url, boolean isLowBand, String title, String desc, String imgUrl, boolean isSendToTimeline) {
		WXVideoObject videoObject = new WXVideoObject();

		// As in shareMusic, only one of videoUrl and videoLowBandUrl is ever set.
		if (!isLowBand) {
			videoObject.videoUrl = url;
		}
		else {
			videoObject.videoLowBandUrl = url;
		}

		WXMediaMessage mediaMessage = new WXMediaMessage(videoObject);
		mediaMessage.title = title;
		mediaMessage.description = desc;
		try {
			if (imgUrl.equals("")) {
				mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(BitmapFactory.decodeResource(context.getResources(), R.drawable.video), true);
			}
			else {
				Bitmap bitmap = BitmapFactory.decodeStream(new URL(imgUrl).openStream());
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
				if (thumbBitmap != bitmap) bitmap.recycle();
				mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(thumbBitmap, true);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransactionId("video");
			req.message = mediaMessage;

			if (this.wxApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
				req.scene = (isSendToTimeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			}
			else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}

			this.wxApi.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Hold the arguments of the most recent loginWX and wxpay actions; scope and state are copied
	 * into the auth request.
	 */
	private String loginAppId, scope, state,trade_type,trade_no;
	/**
	 * Recreated on every execute call and read later by sendPayRequest, so a payment uses the
	 * instances from the latest call.
	 */
	private IWXAPI payApi;
	private PayReq payReq;
	/**
	 * Entry point the page calls through the JavaScript interface, which Android runs on a WebView
	 * background thread rather than the UI thread. rawArgs is a JSON array whose first element
	 * carries the action's data. callback receives the action's result, and jsCallback receives
	 * errors and login results. Every action needs the client to be installed; otherwise only a
	 * toast is shown.
	 */
	@JavascriptInterface
	public void execute(final String action, final String rawArgs, String callback, final String jsCallback) {
		Log.i("xlyh",rawArgs);
		payApi = WXAPIFactory.createWXAPI(context, null);
		payReq = new PayReq();
		payApi.registerApp("YOUR_WECHAT_APP_ID");

		if(payApi != null && payApi.isWXAppInstalled()) {
			JSONArray args = null;
			try {
				// Actions match by exact string. An unknown action does nothing here but still
				// reaches the listener registration at the end.
				if (action.equals("register")) {
					Log.i("xxx", "1");
					this.registerApp("YOUR_WECHAT_APP_ID");
					callJavascript(callback, "");
				} else if (action.equals("unregister")) {
					Log.i("xxx", "2");
					this.unregisterApp();
					callJavascript(callback, "");
				} else if (action.equals("openWeixin")) {
					Log.i("xxx", "3");
					this.openWeixinApp();
					callJavascript(callback, "");
				} else if (action.equals("showToast")) {
					Log.i("xxx", "4");
					String text = new JSONArray(rawArgs).getString(0);
					android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
				} else if (action.equals("send")) {
					args = new JSONArray(rawArgs);
					Log.i("xxx", "5");
					// The type field selects the share method, and each method reads its own keys.
					// A missing key makes getString or getBoolean throw JSONException, which is
					// reported to jsCallback before any share runs.
					JSONObject data = args.getJSONObject(0);
					Log.i("xxx", "调用微信分享，方法类型：" + data.toString());
					if (data.getString("type").equals("text")) {
						this.shareText(data.getString("text"), data.getBoolean("isSendToTimeline"));
					} else if (data.getString("type").equals("image")) {
						this.shareImage(data.getString("data"), data.getString("imageType"), data.getBoolean("isSendToTimeline"));
					} else if (data.getString("type").equals("music")) {
						this.shareMusic(data.getString("url"), data.getBoolean("isLowBand"), data.getString("title"), data.getString("desc"), data.getString("imgUrl"), data.getBoolean("isSendToTimeline"));
					} else if (data.getString("type").equals("video")) {
						this.shareVideo(data.getString("url"), data.getBoolean("isLowBand"), data.getString("title"), data.getString("desc"), data.getString("imgUrl"), data.getBoolean("isSendToTimeline"));
					} else if (data.getString("type").equals("webpage")) {
						this.shareWebpage(data.getString("url"), data.getString("title"), data.getString("desc"), data.getString("imgUrl"), data.getBoolean("isSendToTimeline"));
					} else if (data.getString("type").equals("file")) {
						this.shareFile(data.getString("path"), data.getString("title"), data.getString("desc"), data.getString("imgUrl"), data.getBoolean("isSendToTimeline"));
					}
					// callback runs as soon as the share method returns, not when the user
					// finishes sharing. An unrecognised type also reaches this line.
					callJavascript(callback, "");
				} else if (action.equals("loginWX")) {
					args = new JSONArray(rawArgs);
					JSONObject data = args.getJSONObject(0);
					loginAppId = data.getString("appid");
					scope = data.getString("scope");
					state = data.getString("state");
					Log.i("xxx", "插件传过来的参数是：" + data.toString());

					final SendAuth.Req req = new SendAuth.Req();
					req.scope = scope;
					req.state = state;
					// No callback runs here. The login listener registered at the end of this
					// method is what forwards a login result to jsCallback.
					payApi.sendReq(req);
				}else if (action.equals("wxpay")) {

					JSONArray jsonArray = new JSONArray(rawArgs);
					JSONObject jsonObj = jsonArray.optJSONObject(0);
					Log.i("xxx", "微信支付插件传过来的数据参数是："+jsonObj.toString());
					trade_no = jsonObj.getString("trade_no");
					trade_type  = jsonObj.getString("trade_type");
					Log.i("xxx", "传过来的数据参数是："+trade_no+"####"+trade_type);
					Toast.makeText(context, "正在调起微信支付", Toast.LENGTH_SHORT).show();

					// The server is asked to prepare an order for trade_no and trade_type. Its
					// JSON reply supplies the six signed fields that sendPayRequest forwards to
					// the client.
					ApiRequests.weixinPayment(trade_no,trade_type).enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							try {
								// An error body is parsed the same way as a success body. A
								// non-2xx reply therefore leads to a pay request only if it also
								// holds all six fields; otherwise getString throws and the
								// exception is only logged.
								String v = (response.isSuccessful() ? response.body() : response.errorBody()).string();
								Log.i("xlyh",v);
								JSONObject jsonObject = new JSONObject(v);
								String prepayId = jsonObject.getString("prepayid");
								String appId = jsonObject.getString("appid");
								String partnerId = jsonObject.getString("partnerid");
								String nonceStr = jsonObject.getString("noncestr");
								String timeStamp = jsonObject.getString("timestamp");
								String sign = jsonObject.getString("sign");
								sendPayRequest(appId, prepayId, partnerId, nonceStr, timeStamp, sign);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {

						}
					});

				}else if (action.equals("getcode")) {
					// Returns the last code stored in the wxcode preferences and then overwrites
					// it with the text "null". A second call without a new login yields "null",
					// which toJsLiteral turns into the JavaScript null.
					SharedPreferences sharedPreferences = context.getSharedPreferences("wxcode", Context.MODE_PRIVATE);
					String code = sharedPreferences.getString("code","");
					Log.d("返回内容code","返回内容code="+code);

					SharedPreferences.Editor editor = context.getSharedPreferences("wxcode", Context.MODE_PRIVATE).edit();
					editor.putString("code", "null");
					// commit writes synchronously, so the reset is stored before the code is
					// handed to the page.
					editor.commit();
					callJavascript(callback,toJsLiteral(code));
				}
			} catch (JSONException e) {
				// Any JSONException from argument parsing reaches jsCallback as the quoted text
				// "JSON Exception", and callback is not called.
				callJavascript(jsCallback,JSONObject.quote("JSON Exception"));
				Log.i("xxx", "调用微信出错："+e.getMessage());
			}
		}else{
			android.widget.Toast.makeText(context, "未检测到微信客户端，请安装重试！", android.widget.Toast.LENGTH_SHORT).show();
		}

		// Registered on every execute call, whatever the action and even when the client is
		// missing, and bound to this call's jsCallback.
		WXEntryActivity.setLoginListener(new WXEntryActivity.LoginListener() {
			@Override
			public void onLoginResult(String code, int errorCode, String country, String state, String lang) {
				// Sends the login result to the server as one JSON object. ErrCode travels as a
				// string, so 0 becomes "0".
				Map<String, String> data = new HashMap<>();
				data.put("ErrCode",String.valueOf(errorCode));
				data.put("code",code);
				data.put("state",state);
				data.put("lang",lang);
				data.put("country",country);
				ApiRequests.weixinLogin(new JSONObject(data).toString()).enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						try {
							String s = (response.isSuccessful() ? response.body() : response.errorBody()).string();
							Log.i("xlyh",s);
							// The server reply reaches the page as parsed JSON when it is JSON, or
							// as a quoted string otherwise. Error bodies take the same path.
							callJavascript(jsCallback,toJsLiteral(s));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
					}
				});
			}
		});
	}
}
