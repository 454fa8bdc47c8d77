/*
 * Sends every app-server request through the shared Volley queue in CordovaApplication. Form calls
 * go through post to send, which puts a parameter map, as a JSON string, in a data field next to
 * an action field. post parses the reply as a JSON object for LoadSuccess, while webim gives the
 * raw string to LoadStringSuccess. File uploads read the whole file into memory and build their
 * own multipart body with MultipartRequest. No request is cached, most failures are only logged,
 * and the base URL comes from the gyy.api.url system property or a built-in default.
 */
package com.velleto.gyy.im.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.velleto.gyy.im.application.CordovaApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与app服务器的交互：同ApiRequests一样的ws/*.php表单接口（字段action和data），走
 * CordovaApplication.requestQueue，回调在主线程。
 */
public class UploadUtils {

	/**
	 * Relative paths, joined to the base URL by url().
	 */
	private static final String IM_SERVICE = "ws/im_service.php";
	private static final String IM_FILE_UPLOAD = "ws/im_file_upload.php";
	private static final String XLYH_SERVICE = "ws/xlyh_service.php";

	/**
	 * Called only when the reply parses as a JSON object; any other reply is logged and dropped.
	 */
	public interface LoadSuccess {
		void onSuccess(JSONObject jsonObject);
	}

	/**
	 * May throw; webim catches and logs whatever it throws, so a failing handler never reaches
	 * Volley.
	 */
	public interface LoadStringSuccess {
		void onSuccess(String result) throws Exception;
	}

	public interface LoadBitmapSuccess {
		void onSuccess(Bitmap bitmap);
	}

	/**
	 * Used only by the webim file upload, both when the file cannot be read and when the request
	 * fails.
	 */
	public interface LoadError {
		void onError();
	}

	/**
	 * 获取患者与医生的会话id（thread_id），没有时服务器新建
	 */
	public static void getThread(int isDoctor, int userId, int doctorId, LoadSuccess loadSuccess) {
		// Each int is sent as its decimal string; the map becomes the data JSON under action
		// im_service.
		Map<String, String> params = new HashMap<>();
		params.put("cmd", "get_thread");
		params.put("usertype", String.valueOf(isDoctor));
		params.put("user_id", String.valueOf(userId));
		params.put("doctor_id", String.valueOf(doctorId));
		post(IM_SERVICE, "im_service", params, loadSuccess);
	}

	/**
	 * 文字消息存档到服务器
	 */
	public static void sendText(int threadId, int userId, int doctorId, int isDoctor, String message, LoadSuccess loadSuccess) {
		Map<String, String> params = new HashMap<>();
		params.put("cmd", "send_message");
		params.put("thread_id", String.valueOf(threadId));
		params.put("user_id", String.valueOf(userId));
		params.put("doctor_id", String.valueOf(doctorId));
		params.put("usertype", String.valueOf(isDoctor));
		// kind is 1 for text here, beside the file kinds that sendFile sends.
		params.put("kind", "1");
		params.put("message", message);
		post(IM_SERVICE, "im_service", params, loadSuccess);
	}

	/**
	 * 图片(8)、语音(9)、视频(10)上传并存档，视频返回file_url和video_image_url
	 */
	public static void sendFile(int threadId, int userId, int doctorId, int type, int isDoctor, File file, final LoadSuccess loadSuccess) {
		// LinkedHashMap keeps insertion order, so the multipart parts are written in this order,
		// action first.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("action", "file_upload");
		params.put("cmd", "message_upload");
		params.put("thread_id", String.valueOf(threadId));
		params.put("user_id", String.valueOf(userId));
		params.put("doctor_id", String.valueOf(doctorId));
		params.put("usertype", String.valueOf(isDoctor));
		params.put("kind", String.valueOf(type));
		params.put("name", "im_file");
		byte[] data;
		// The whole file is read into memory first; if that fails the method returns without any
		// callback, so the caller never hears of it.
		try {
			data = readFile(file);
		} catch (IOException e) {
			Log.i("xlyh", "读取上传文件失败：" + file + " " + e);
			return;
		}
		MultipartRequest request = new MultipartRequest(url(IM_FILE_UPLOAD), params, "im_file", file.getName(), data,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						answer(response, loadSuccess);
					}
				}, errorListener(IM_FILE_UPLOAD));
		// Uploads are never answered from Volley's cache.
		request.setShouldCache(false);
		CordovaApplication.requestQueue.add(request);
	}

	/**
	 * 可转接的医生，按医院分组
	 */
	public static void getDoctorInfo(int threadId, int userId, int doctorId, LoadSuccess loadSuccess) {
		Map<String, String> params = new HashMap<>();
		params.put("cmd", "get_doctors");
		params.put("thread_id", String.valueOf(threadId));
		params.put("user_id", String.valueOf(userId));
		params.put("doctor_id", String.valueOf(doctorId));
		post(IM_SERVICE, "im_service", params, loadSuccess);
	}

	/**
	 * 把患者转接给另一位医生，返回新会话的thread_id
	 */
	public static void transfer(int type, int userId, int doctorId, int threadId, int newDoctorId, String message, LoadSuccess loadSuccess) {
		Map<String, String> params = new HashMap<>();
		params.put("cmd", "transfer");
		params.put("kind", String.valueOf(type));
		params.put("user_id", String.valueOf(userId));
		params.put("doctor_id", String.valueOf(doctorId));
		params.put("thread_id", String.valueOf(threadId));
		params.put("new_doctor_id", String.valueOf(newDoctorId));
		params.put("message", message);
		post(IM_SERVICE, "im_service", params, loadSuccess);
	}

	/**
	 * 上传安装统计信息
	 */
	public static void uploadInstallationInfo(String installationCode, String placeCode, String imei, String ip, LoadSuccess loadSuccess) {
		// Sent under action member to the xlyh service, not im_service.
		Map<String, String> params = new HashMap<>();
		params.put("cmd", "installation");
		params.put("installation_code", installationCode);
		params.put("place_code", placeCode);
		params.put("imei", imei);
		params.put("ip", ip);
		post(XLYH_SERVICE, "member", params, loadSuccess);
	}

	private static String url(String path) {
		// A gyy.api.url system property replaces the built-in base; the path is appended as is, so
		// the base must end with a slash.
		return System.getProperty("gyy.api.url", "https://api.service.example/") + path;
	}

	/**
	 * org.json serialises the map; the values are strings, so ints arrive quoted, e.g.
	 * {"user_id":"12"}.
	 */
	private static void post(final String path, String action, Map<String, String> params, final LoadSuccess loadSuccess) {
		post(path, action, new JSONObject(params).toString(), loadSuccess, errorListener(path));
	}

	/**
	 * A reply that is not a JSON object, such as an array, is logged and loadSuccess is never
	 * called.
	 */
	private static void answer(String response, LoadSuccess loadSuccess) {
		Log.i("xlyh", "服务器返回：" + response);
		try {
			loadSuccess.onSuccess(new JSONObject(response));
		} catch (JSONException e) {
			Log.i("xlyh", "返回数据格式错误：" + e.getMessage());
		}
	}

	/**
	 * Only logs, so callers of post get no failure callback.
	 */
	private static Response.ErrorListener errorListener(final String path) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("xlyh", "请求失败：" + path + " " + error);
			}
		};
	}

	/**
	 * Reads in 8 KB chunks until read returns no bytes; finally closes the stream even when
	 * reading fails.
	 */
	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static class MultipartRequest extends Request<String> {
		/**
		 * A new random boundary for each request, hyphens removed, so it is unlikely to appear
		 * inside the file bytes.
		 */
		private final String boundary = "----gyy" + UUID.randomUUID().toString().replace("-", "");
		private final Map<String, String> fields;
		private final String fileField;
		private final String fileName;
		private final byte[] fileData;
		private final Response.Listener<String> listener;

		MultipartRequest(String url, Map<String, String> fields, String fileField, String fileName, byte[] fileData,
				Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(Method.POST, url, errorListener);
			this.fields = fields;
			this.fileField = fileField;
			this.fileName = fileName;
			this.fileData = fileData;
			this.listener = listener;
		}

		@Override
		public String getBodyContentType() {
			return "multipart/form-data; boundary=" + boundary;
		}

		/**
		 * Writes each text field as its own part, then the file part as application/octet-stream,
		 * then the closing boundary; e.g. field cmd gives --boundary, a Content-Disposition line
		 * naming cmd, a blank line, the value and CRLF.
		 */
		@Override
		public byte[] getBody() throws AuthFailureError {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (Map.Entry<String, String> field : fields.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
							+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
						+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(fileData);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				return out.toByteArray();
			} catch (IOException e) {
				// getBody may only throw AuthFailureError, so an I/O error while building the body
				// is wrapped in that type.
				throw new AuthFailureError("multipart body", e);
			}
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			try {
				// Decodes the reply as UTF-8 whatever charset the response header names.
				return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new VolleyError(e));
			}
		}

		@Override
		protected void deliverResponse(String response) {
			// Volley calls this with the parsed string once the request succeeds.
			listener.onResponse(response);
		}
	}

	private static final String WEBIM_SERVICE = "ws/webim_service.php";
	private static final String WEBIM_FILE_UPLOAD = "ws/webim_file_upload.php";

	/**
	 * 首次进入聊天时的最新一页聊天记录（JSON数组，新的在前）
	 */
	public static void getOneHistory(int doctorId, int userId, int orderId, LoadStringSuccess loadSuccess) {
		Map<String, String> params = new HashMap<>();
		params.put("cmd", "getoneHistory");
		params.put("doctor_id", String.valueOf(doctorId));
		params.put("user_id", String.valueOf(userId));
		params.put("order_id", String.valueOf(orderId));
		webim(params, loadSuccess);
	}

	/**
	 * 比messagesid更早的一页聊天记录
	 */
	public static void getHistory(int orderId, int threadId, String messagesid, LoadStringSuccess loadSuccess) {
		Map<String, String> params = new HashMap<>();
		params.put("cmd", "getHistory");
		params.put("order_id", String.valueOf(orderId));
		params.put("thread_id", String.valueOf(threadId));
		params.put("messagesid", messagesid);
		webim(params, loadSuccess);
	}

	/**
	 * 问题订单：get_spare_minuate（剩余时间）、update_question、update_question_state
	 */
	public static void update(String cmd, int orderId, LoadStringSuccess loadSuccess) {
		Map<String, String> params = new HashMap<>();
		params.put("cmd", cmd);
		params.put("order_id", String.valueOf(orderId));
		webim(params, loadSuccess);
	}

	/**
	 * 推送提醒对方：im_jpush_doctor、im_jpush_member
	 */
	public static void updateState(String cmd, int orderId, int userId, int doctorId) {
		Map<String, String> params = new HashMap<>();
		params.put("cmd", cmd);
		params.put("order_id", String.valueOf(orderId));
		params.put("user_id", String.valueOf(userId));
		params.put("doctor_id", String.valueOf(doctorId));
		// A null handler means the reply is only logged.
		webim(params, null);
	}

	public static void load(String url, final LoadBitmapSuccess loadSuccess) {
		// Max sizes of 0, 0 make Volley decode the image at full size in ARGB_8888; failures are
		// only logged, so loadSuccess is not called for them.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				loadSuccess.onSuccess(bitmap);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, errorListener(url));
		CordovaApplication.requestQueue.add(request);
	}

	/**
	 * 聊天图片(image_upload，返回original_url)、语音(audio_upload，返回thumb_name)上传，文件放在name字段
	 */
	public static void sendFile(int userId, int doctorId, String cmd, String name, File file, final LoadSuccess loadSuccess, final LoadError loadError) {
		// For the webim upload, the file part is named by name instead of a fixed field, and
		// LoadError is called on a read or network failure.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("action", "file_upload");
		params.put("cmd", cmd);
		params.put("member_id", String.valueOf(userId));
		params.put("doctor_id", String.valueOf(doctorId));
		params.put("name", name);
		byte[] data;
		try {
			data = readFile(file);
		} catch (IOException e) {
			Log.i("xlyh", "读取上传文件失败：" + file + " " + e);
			// Posted to the main looper, so loadError runs on the UI thread like the network error
			// path.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loadError.onError();
				}
			});
			return;
		}
		MultipartRequest request = new MultipartRequest(url(WEBIM_FILE_UPLOAD), params, name, file.getName(), data,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						answer(response, loadSuccess);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("xlyh", "请求失败：" + WEBIM_FILE_UPLOAD + " " + error);
						loadError.onError();
					}
				});
		request.setShouldCache(false);
		CordovaApplication.requestQueue.add(request);
	}

	/**
	 * Same action and data form as post, but the reply reaches the handler as a raw string, and
	 * loadSuccess may be null.
	 */
	private static void webim(Map<String, String> params, final LoadStringSuccess loadSuccess) {
		send(WEBIM_SERVICE, "webim_service", new JSONObject(params).toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("xlyh", "服务器返回：" + response);
				if (loadSuccess != null) {
					try {
						loadSuccess.onSuccess(response);
					} catch (Exception e) {
						Log.i("xlyh", "处理返回数据出错：" + e);
					}
				}
			}
		}, errorListener(WEBIM_SERVICE));
	}

	private static final String WEIXIN_SERVICE = "ws/weixin_service.php";

	/**
	 * 微信授权登录：微信返回的code等原样交给服务器，返回登录结果
	 */
	public static void WXLogin(String json, LoadSuccess loadSuccess) {
		// json is sent as the data field unchanged, not built from a map.
		post(WEIXIN_SERVICE, "weixin_login", json, loadSuccess, errorListener(WEIXIN_SERVICE));
	}

	/**
	 * 微信支付下单：返回调起支付所需的prepayid、appid、partnerid、noncestr、timestamp、sign
	 */
	public static void getPrepayId(final Activity activity, String tradeNo, String tradeType, LoadSuccess loadSuccess) {
		Map<String, String> params = new HashMap<>();
		params.put("trade_no", tradeNo);
		params.put("trade_type", tradeType);
		// Unlike the other calls, a network failure here also shows a toast on the given activity.
		post(WEIXIN_SERVICE, "weixin_payment", new JSONObject(params).toString(), loadSuccess, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("xlyh", "请求失败：" + WEIXIN_SERVICE + " " + error);
				ShowToast.showToast(activity, "微信支付失败！");
			}
		});
	}

	private static void post(String path, String action, String data, final LoadSuccess loadSuccess, Response.ErrorListener errorListener) {
		send(path, action, data, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				answer(response, loadSuccess);
			}
		}, errorListener);
	}

	/**
	 * Volley encodes the action and data fields that getParams returns as a URL-encoded form body.
	 */
	private static void send(String path, String action, String data, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		final Map<String, String> fields = new HashMap<>();
		fields.put("action", action);
		fields.put("data", data);
		StringRequest request = new StringRequest(Request.Method.POST, url(path), listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return fields;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// Reads the body as UTF-8; if that encoding is unsupported, StringRequest's
					// default parsing by header charset is used.
					return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return super.parseNetworkResponse(response);
				}
			}
		};
		// Caching is off, so every call reaches the server.
		request.setShouldCache(false);
		CordovaApplication.requestQueue.add(request);
	}
}
