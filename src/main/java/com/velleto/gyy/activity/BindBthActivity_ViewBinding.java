/*
 * Fills the two LinearLayout fields of BindBthActivity from the inflated view and clears them on
 * unbind. The constructor looks up linear_back and choiceLin by id and casts them, failing if
 * either is missing or of another type. unbind nulls both fields and the stored activity, so
 * calling it twice throws IllegalStateException.
 */
package com.velleto.gyy.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class BindBthActivity_ViewBinding implements Unbinder {
  private BindBthActivity activity;

  @UiThread
  public BindBthActivity_ViewBinding(BindBthActivity activity, View view) {
    this.activity = activity;

    activity.linBack = Utils.findRequiredViewAsType(view, R.id.linear_back, "field 'linBack'", LinearLayout.class);
    activity.choiceDeviceLin = Utils.findRequiredViewAsType(view, R.id.choiceLin, "field 'choiceDeviceLin'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindBthActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.linBack = null;
    target.choiceDeviceLin = null;
  }
}
