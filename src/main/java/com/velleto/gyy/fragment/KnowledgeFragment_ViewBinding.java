/*
 * Binds KnowledgeFragment's webView field to R.id.webview_knowledge in the inflated view and
 * clears it on unbind; the lookup throws if that id is missing or not a WebView, and a second
 * unbind throws IllegalStateException.
 */
package com.velleto.gyy.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class KnowledgeFragment_ViewBinding implements Unbinder {
    private KnowledgeFragment target;

    @UiThread
    public KnowledgeFragment_ViewBinding(KnowledgeFragment target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webview_knowledge, "field 'webView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        KnowledgeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
    }
}
