/*
 * Adapts RxJava's Observer to the server's BaseResult envelope, turning each response into a
 * single onSuccess or onFailure call for subclasses.
 */
package com.jalnolor.android.shecaresdk.net;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.util.Log;

import com.jalnolor.android.shecaresdk.databean.net.resp.BaseResult;

public abstract class ResultObserver<T> implements Observer<BaseResult<T>> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResult<T> result) {
        // Only code 200 counts as success, and then only the data is passed on; any other code
        // goes to onFailure with the server's message.
        int errorCode = result.getCode();
        Log.i("ble-net", result.getMsg());
        if (200 == errorCode) {
            onSuccess(result.getData());
        } else {
            onFailure(errorCode, result.getMsg());
        }
    }

    @Override
    public void onError(Throwable error) {
        Log.e("ble-net - erro", error.toString());
        onFailure(801, error.getMessage());

    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(int code, String message);
}
