/*
 * Binds the views of HomeActivity's layout to its fields and clears them again. The constructor
 * looks up each id in the given source view and assigns the result to the matching field on the
 * target. unbind sets those same fields back to null. The constructor has to run on the UI thread
 * after the layout has been inflated, and unbind can succeed only once per instance.
 */
package com.velleto.gyy.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class HomeActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind runs. A null value here means the bindings have already been
     * cleared.
     */
    private com.velleto.gyy.activity.HomeActivity target;

    @UiThread
    public HomeActivity_ViewBinding(com.velleto.gyy.activity.HomeActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field through the quoted description, if the id is
        // missing from source or the view has a different type. Every id listed here must
        // therefore exist in the layout passed in.
        target.homeLin = Utils.findRequiredViewAsType(source, R.id.homeLin, "field 'homeLin'", LinearLayout.class);
        target.knowledgeLin = Utils.findRequiredViewAsType(source, R.id.knowledgeLin, "field 'knowledgeLin'", LinearLayout.class);
        target.activeLin = Utils.findRequiredViewAsType(source, R.id.activeLin, "field 'activeLin'", LinearLayout.class);
        target.shopLin = Utils.findRequiredViewAsType(source, R.id.shopLin, "field 'shopLin'", LinearLayout.class);
        target.meLin = Utils.findRequiredViewAsType(source, R.id.meLin, "field 'meLin'", LinearLayout.class);
        // Field names and ids do not always match. The bottom-bar icons and labels use tb_ ids,
        // and the tb_me pair is bound to mainImg and mainTxt.
        target.homeImg = Utils.findRequiredViewAsType(source, R.id.tb_home_img, "field 'homeImg'", ImageView.class);
        target.hometxt = Utils.findRequiredViewAsType(source, R.id.tb_home_text, "field 'hometxt'", TextView.class);
        target.knowledgeImg = Utils.findRequiredViewAsType(source, R.id.tb_knowledge_img, "field 'knowledgeImg'", ImageView.class);
        target.knowledgeTxt = Utils.findRequiredViewAsType(source, R.id.tb_knowledge_text, "field 'knowledgeTxt'", TextView.class);
        target.activeImg = Utils.findRequiredViewAsType(source, R.id.tb_active_img, "field 'activeImg'", ImageView.class);
        target.activeTxt = Utils.findRequiredViewAsType(source, R.id.tb_active_text, "field 'activeTxt'", TextView.class);
        target.shopImg = Utils.findRequiredViewAsType(source, R.id.tb_shop_img, "field 'shopImg'", ImageView.class);
        target.shopTxt = Utils.findRequiredViewAsType(source, R.id.tb_shop_text, "field 'shopTxt'", TextView.class);
        target.mainImg = Utils.findRequiredViewAsType(source, R.id.tb_me_img, "field 'mainImg'", ImageView.class);
        target.mainTxt = Utils.findRequiredViewAsType(source, R.id.tb_me_text, "field 'mainTxt'", TextView.class);
        target.bottom_linear = Utils.findRequiredViewAsType(source, R.id.linear_bottom, "field 'bottom_linear'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before any view is cleared. A
        // second call then hits the state check and throws instead of touching the activity again.
        com.velleto.gyy.activity.HomeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.homeLin = null;
        target.knowledgeLin = null;
        target.activeLin = null;
        target.shopLin = null;
        target.meLin = null;
        target.homeImg = null;
        target.hometxt = null;
        target.knowledgeImg = null;
        target.knowledgeTxt = null;
        target.activeImg = null;
        target.activeTxt = null;
        target.shopImg = null;
        target.shopTxt = null;
        target.mainImg = null;
        target.mainTxt = null;
        target.bottom_linear = null;
    }
}
