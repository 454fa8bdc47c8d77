/*
 * Binds ShopFragment's webView field to R.id.webview_shop in the inflated view and clears it on
 * unbind; the lookup throws if that id is missing or not a WebView, and a second unbind throws
 * IllegalStateException.
 */
package com.velleto.gyy.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class ShopFragment_ViewBinding implements Unbinder {
    private ShopFragment target;

    @UiThread
    public ShopFragment_ViewBinding(ShopFragment target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webview_shop, "field 'webView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShopFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
    }
}
