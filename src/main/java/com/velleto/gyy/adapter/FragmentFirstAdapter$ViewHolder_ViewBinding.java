/*
 * Fills the seven doctor-row view fields of a FragmentFirstAdapter.ViewHolder from a row view and
 * clears them on unbind. The ids and field names match the @BindView annotations on the holder, so
 * ButterKnife.bind(this, view) in the holder's constructor resolves to this class. A missing id,
 * or a view of the wrong type, makes findRequiredViewAsType fail during construction.
 */
package com.velleto.gyy.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class FragmentFirstAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FragmentFirstAdapter.ViewHolder target;

  @UiThread
  public FragmentFirstAdapter$ViewHolder_ViewBinding(FragmentFirstAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.dIcon1 = Utils.findRequiredViewAsType(source, R.id.doctor_icon_1, "field 'dIcon1'", ImageView.class);
    target.dName1 = Utils.findRequiredViewAsType(source, R.id.doctor_name_1, "field 'dName1'", TextView.class);
    target.dDepart1 = Utils.findRequiredViewAsType(source, R.id.doctor_depart_1, "field 'dDepart1'", TextView.class);
    target.dTech1 = Utils.findRequiredViewAsType(source, R.id.doctor_tech_1, "field 'dTech1'", TextView.class);
    target.dHosp1 = Utils.findRequiredViewAsType(source, R.id.doctor_hosp_1, "field 'dHosp1'", TextView.class);
    target.dSpec1 = Utils.findRequiredViewAsType(source, R.id.doctor_spec_1, "field 'dSpec1'", TextView.class);
    target.docLin1 = Utils.findRequiredViewAsType(source, R.id.doctor_lin_1, "field 'docLin1'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFirstAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, since the first call sets the stored target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the holder's references to the row's views.
    target.dIcon1 = null;
    target.dName1 = null;
    target.dDepart1 = null;
    target.dTech1 = null;
    target.dHosp1 = null;
    target.dSpec1 = null;
    target.docLin1 = null;
  }
}
