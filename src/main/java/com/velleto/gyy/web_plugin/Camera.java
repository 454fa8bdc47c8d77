/*
 * Lets page JavaScript take or pick a picture and upload an image file, answering through a named
 * page function. getPicture reads a type from the options JSON and hands the callbacks to
 * webActivity. uploadFile first checks the path and URL with isOwnUpload, then sends the file
 * asynchronously and returns the server's JSON with the file name added.
 */
package com.velleto.gyy.web_plugin;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velleto.gyy.activity.WebViewActivity;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.api.ApiRequests;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、打开图库或者相机 getPicture
 * 2、上传文件 uploadFile
 */

public class Camera extends Activity {
    private WebViewActivity webActivity;
    private WebView webView;
    public Camera(WebViewActivity webActivity  , WebView webView) {
        this.webActivity = webActivity;
        this.webView = webView;
    }

    /**
     * Builds method(arg) with arg inserted as written, so arg must already be a JavaScript
     * expression such as JSON text. The call is posted to the UI thread, and it is skipped when no
     * WebView was given.
     */
    public void callJavascript(final String method, final String arg) {
        Log.i("xlyh","javascript:" + method + "(" + arg + ")");
        if (this.webView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:" + method + "(" + arg + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            //s就是网页执行js方法之后的返回值
                        }
                    });
                }
            });

        }
    }
    @JavascriptInterface
    public void getPicture(final String successCallback , final String errorCallback, final String options) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("xlyh",successCallback + "###" + errorCallback + "###" + options );
                try {
                    // A "type" of "1" opens the camera and "2" the gallery; other values do
                    // nothing, and malformed options are only printed.
                    JSONObject json = new JSONObject(options);
                    String type = json.getString("type");
                    if (type.equals("1")) {
                        webActivity.openCamera(successCallback , errorCallback , options);
                    } else if(type.equals("2")) {
                        webActivity.openGallery(successCallback , errorCallback , options);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }


    /** Only pictures of the app's image folder go to the app's own server. */
    static boolean isOwnUpload(String filePath, String signUrl) {
        // Passes only if signUrl, resolved against the gyy.api.url base, still starts with that
        // base, and the file's canonical path lies inside FileUtils.baseDir/image_data. A relative
        // "upload/sign" passes, while an absolute URL to another host resolves to itself and
        // fails. Canonical paths undo "..", and the trailing separator keeps a folder such as
        // image_data2 from matching.
        try {
            String own = HttpUrl.parse(System.getProperty("gyy.api.url", "https://api.service.example/")).toString();
            HttpUrl target = HttpUrl.parse(own).resolve(signUrl);
            return target != null && target.toString().startsWith(own) && new File(filePath).getCanonicalPath()
                    .startsWith(new File(FileUtils.baseDir, "image_data").getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void uploadFile (String filePath , String signUrl , final String fileName , final String address) {
        Log.i("xlyh",filePath + ">>>" + signUrl + ">>>" + fileName + ">>>" + address);
        // A refused upload returns silently; the page gets no answer.
        if (!isOwnUpload(filePath, signUrl)) {
            return;
        }
        Call<ResponseBody> response = ApiRequests.uploadFile(signUrl , fileName , new File(filePath));
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body must be a JSON object; e.g. {"code":0} with p.jpg becomes
                    // {"code":0,"imageName":"p.jpg"}. Any read or parse failure, including a null
                    // body on an error status, is only printed.
                    String data = response.body().string();
                    JSONObject json = new JSONObject(data);
                    json.put("imageName" , fileName);
                    callJavascript( address ,  json.toString());
                    Log.i("xlyh",json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                // Network failures are only logged, and the page is not called.
                Log.i("xlyh",e.getLocalizedMessage());
            }
        });
    }

}
