package com.velleto.gyy.utils;

import android.app.Activity;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velleto.gyy.utils.api.ApiRequests;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 检查更新
 */
public class UpdateUtils {

    public static void checkUpdate(Activity activity) {
        ApiRequests.checkAppUpdate().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Log.i("xlyh", "检查更新：" + response.body().string());
                } catch (IOException e) {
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
