/*
 * Fills BindBthBGMActivity's linBack and choiceDeviceLin from the inflated view and clears them on
 * unbind. Lookup uses linear_back and choiceLin and fails if either view is missing or not a
 * LinearLayout. unbind nulls the fields and its activity reference, so a second call throws
 * IllegalStateException.
 */
package com.velleto.gyy.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class BindBthBGMActivity_ViewBinding implements Unbinder {
  private BindBthBGMActivity activity;

  @UiThread
  public BindBthBGMActivity_ViewBinding(BindBthBGMActivity activity, View view) {
    this.activity = activity;

    activity.linBack = Utils.findRequiredViewAsType(view, R.id.linear_back, "field 'linBack'", LinearLayout.class);
    activity.choiceDeviceLin = Utils.findRequiredViewAsType(view, R.id.choiceLin, "field 'choiceDeviceLin'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindBthBGMActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.linBack = null;
    target.choiceDeviceLin = null;
  }
}
