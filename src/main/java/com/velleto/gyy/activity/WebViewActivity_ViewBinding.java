/*
 * Fills the four view fields of a WebViewActivity from a source view when constructed and clears
 * them again on unbind. Each lookup goes through Utils.findRequiredViewAsType, which fails if the
 * id is absent or the view has the wrong type.
 */
package com.velleto.gyy.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // The quoted string names the target field and only appears in the error raised when the
    // lookup fails.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.errorLayout, "field 'errorLayout'", LinearLayout.class);
    target.backLin = Utils.findRequiredViewAsType(source, R.id.linear_back, "field 'backLin'", LinearLayout.class);
    target.refreshLin = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLin'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind call throws, because the first call already set the stored target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.errorLayout = null;
    target.backLin = null;
    target.refreshLin = null;
  }
}
