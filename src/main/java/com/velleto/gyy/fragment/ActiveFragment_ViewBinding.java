/*
 * ButterKnife binding for ActiveFragment. The constructor finds R.id.webview_active in the source
 * view and assigns it to the fragment's webView, throwing if the view is missing or not a WebView.
 * unbind clears the field and works once; a second call throws IllegalStateException.
 */
package com.velleto.gyy.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class ActiveFragment_ViewBinding implements Unbinder {
    private ActiveFragment target;

    @UiThread
    public ActiveFragment_ViewBinding(ActiveFragment target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webview_active, "field 'webView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActiveFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
    }
}
