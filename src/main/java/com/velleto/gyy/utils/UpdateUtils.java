/*
 * Asks the server for the latest version and compares its version_code with the installed
 * versionCode. When the server's is higher, it shows a dialog offering the download. Choosing it
 * queues the APK with the system DownloadManager into the public Downloads folder. A malformed
 * response, missing field or failed request is only logged, and nothing is shown.
 */
package com.velleto.gyy.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velleto.gyy.update.ConfirmDialog;
import com.velleto.gyy.update.ConfirmListener;
import com.velleto.gyy.utils.api.ApiRequests;

import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * 检查更新
 */
public class UpdateUtils {

    public static void checkUpdate(final Activity activity) {
        ApiRequests.checkAppUpdate().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.i("xlyh", "检查更新：" + res);
                    JSONObject data = new JSONObject(res).getJSONObject("data");
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // An equal or lower server code means up to date; server 12 against installed
                    // 12 shows nothing.
                    if (data.getInt("version_code") <= installed) {
                        return;
                    }
                    final Uri apkUri = Uri.parse(data.getString("apk_url"));
                    new ConfirmDialog(activity, new ConfirmListener() {
                        @Override
                        public void onChoice(int position) {
                            // Position 1 is taken as the confirm choice; any other position does
                            // nothing.
                            if (position == 1) {
                                DownloadManager.Request request = new DownloadManager.Request(apkUri);
                                // The download keeps the last segment of the URL as its file name,
                                // so .../app.apk is saved as app.apk.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkUri.getLastPathSegment());
                                ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                            }
                        }
                    }).setTitleText("发现新版本 " + data.getString("version_name") + "\n" + data.getString("update_desc")).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("xlyh", "检查更新失败：" + t.getMessage());
            }
        });
    }
}
