/*
 * Lazily builds its own ShecareService with the same Retrofit setup as HttpClients.getService, but
 * keeps a separate instance.
 */
package com.jalnolor.android.shecaresdk.net;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    private static ShecareService service;

    public static ShecareService getService() {
        if (service == null) {
            // Locks on HttpClients.class, so first-time builds here and in HttpClients.getService
            // are serialized against each other; the base URL is fixed at the first call.
            synchronized (HttpClients.class) {
                if (service == null) {
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(UrlContent.getBaseUrl())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    service = retrofit.create(ShecareService.class);
                }
            }
        }
        return service;
    }

}
