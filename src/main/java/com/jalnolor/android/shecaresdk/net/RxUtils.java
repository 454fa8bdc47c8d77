/*
 * Supplies a reusable transformer that runs the request subscription on the IO scheduler and
 * delivers results on the Android main thread.
 */
package com.jalnolor.android.shecaresdk.net;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    public static <T> ObservableTransformer<T, T> defaultSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn affects the upstream subscription wherever it is placed, while
                // observeOn moves only the later emissions to the main thread.
                return upstream
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io());
            }
        };
    }

}
