/*
 * Connects a FirstFragment to the views inside its inflated layout and later releases them. The
 * constructor finds each view by resource id in the given root and stores it, checked against the
 * expected widget class, into a package-visible field of the fragment. unbind then clears that
 * same set of fields and drops the fragment reference. The constructor needs a fully inflated
 * layout, and unbind may run only once per instance.
 */
package com.velleto.gyy.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;
import com.velleto.gyy.view.MyListView;
import com.yyydjk.library.BannerLayout;

/**
 * Implements Unbinder so the owner can release every binding through one call without knowing the
 * fragment type.
 */
public class FirstFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields this instance fills; unbind sets it to null, which is how a repeated
     * unbind is detected.
     */
    private FirstFragment target;

    /**
     * Runs on the UI thread with a source view that must already contain every id below, since
     * each lookup here is required rather than optional.
     */
    @UiThread
    public FirstFragment_ViewBinding(FirstFragment target, View source) {
        this.target = target;

        // Each lookup searches the source hierarchy for the id and checks the found view against
        // the given class. It fails with an exception whose message carries the quoted field
        // description if the id is absent or the class differs; that text is used only for the
        // message.
        target.setting = Utils.findRequiredViewAsType(source, R.id.setting, "field 'setting'", ImageView.class);
        // Field and id names need not match: bannerLayout comes from R.id.banner, redDot from
        // R.id.unreadImg, accrodLin from R.id.accrod_drug_lin and tjMore from R.id.tuijian_more,
        // so renaming a layout id means changing the id here, not the field.
        target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bannerLayout'", BannerLayout.class);
        target.redDot = Utils.findRequiredViewAsType(source, R.id.unreadImg, "field 'redDot'", ImageView.class);
        // The numbered row groups (icon, name, text, time, desc and count) take ids whose suffix
        // matches the field's, so user_icon_2 lands in userIcon2 and so on for suffixes 1 to 3.
        target.userIcon1 = Utils.findRequiredViewAsType(source, R.id.user_icon_1, "field 'userIcon1'", ImageView.class);
        target.userIcon2 = Utils.findRequiredViewAsType(source, R.id.user_icon_2, "field 'userIcon2'", ImageView.class);
        target.userIcon3 = Utils.findRequiredViewAsType(source, R.id.user_icon_3, "field 'userIcon3'", ImageView.class);
        target.userName1 = Utils.findRequiredViewAsType(source, R.id.user_name_1, "field 'userName1'", TextView.class);
        target.userName2 = Utils.findRequiredViewAsType(source, R.id.user_name_2, "field 'userName2'", TextView.class);
        target.userName3 = Utils.findRequiredViewAsType(source, R.id.user_name_3, "field 'userName3'", TextView.class);
        target.userText1 = Utils.findRequiredViewAsType(source, R.id.user_text_1, "field 'userText1'", TextView.class);
        target.userText2 = Utils.findRequiredViewAsType(source, R.id.user_text_2, "field 'userText2'", TextView.class);
        target.userText3 = Utils.findRequiredViewAsType(source, R.id.user_text_3, "field 'userText3'", TextView.class);
        target.timeTv1 = Utils.findRequiredViewAsType(source, R.id.time_1, "field 'timeTv1'", TextView.class);
        target.timeTv2 = Utils.findRequiredViewAsType(source, R.id.time_2, "field 'timeTv2'", TextView.class);
        target.timeTv3 = Utils.findRequiredViewAsType(source, R.id.time_3, "field 'timeTv3'", TextView.class);
        target.desc1 = Utils.findRequiredViewAsType(source, R.id.desc_1, "field 'desc1'", TextView.class);
        target.desc2 = Utils.findRequiredViewAsType(source, R.id.desc_2, "field 'desc2'", TextView.class);
        target.desc3 = Utils.findRequiredViewAsType(source, R.id.desc_3, "field 'desc3'", TextView.class);
        target.countTv1 = Utils.findRequiredViewAsType(source, R.id.count_1, "field 'countTv1'", TextView.class);
        target.countTv2 = Utils.findRequiredViewAsType(source, R.id.count_2, "field 'countTv2'", TextView.class);
        target.countTv3 = Utils.findRequiredViewAsType(source, R.id.count_3, "field 'countTv3'", TextView.class);
        // Lookups cast to the declared class, so changing one of these widgets' types in the
        // layout makes construction fail here instead of at first use.
        target.questLin = Utils.findRequiredViewAsType(source, R.id.quest_lin, "field 'questLin'", LinearLayout.class);
        target.online_hospLin = Utils.findRequiredViewAsType(source, R.id.online_hosp_lin, "field 'online_hospLin'", LinearLayout.class);
        target.online_regLin = Utils.findRequiredViewAsType(source, R.id.online_reg_lin, "field 'online_regLin'", LinearLayout.class);
        target.accrodLin = Utils.findRequiredViewAsType(source, R.id.accrod_drug_lin, "field 'accrodLin'", LinearLayout.class);
        target.selfLin = Utils.findRequiredViewAsType(source, R.id.self_ins_lin, "field 'selfLin'", LinearLayout.class);
        target.goodLin = Utils.findRequiredViewAsType(source, R.id.good_lin, "field 'goodLin'", LinearLayout.class);
        // img1 to img8 and tv1 to tv8 pair by number with img_1 to img_8 and tv_1 to tv_8, and all
        // eight of each must exist.
        target.img1 = Utils.findRequiredViewAsType(source, R.id.img_1, "field 'img1'", ImageView.class);
        target.img2 = Utils.findRequiredViewAsType(source, R.id.img_2, "field 'img2'", ImageView.class);
        target.img3 = Utils.findRequiredViewAsType(source, R.id.img_3, "field 'img3'", ImageView.class);
        target.img4 = Utils.findRequiredViewAsType(source, R.id.img_4, "field 'img4'", ImageView.class);
        target.img5 = Utils.findRequiredViewAsType(source, R.id.img_5, "field 'img5'", ImageView.class);
        target.img6 = Utils.findRequiredViewAsType(source, R.id.img_6, "field 'img6'", ImageView.class);
        target.img7 = Utils.findRequiredViewAsType(source, R.id.img_7, "field 'img7'", ImageView.class);
        target.img8 = Utils.findRequiredViewAsType(source, R.id.img_8, "field 'img8'", ImageView.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'tv2'", TextView.class);
        target.tv3 = Utils.findRequiredViewAsType(source, R.id.tv_3, "field 'tv3'", TextView.class);
        target.tv4 = Utils.findRequiredViewAsType(source, R.id.tv_4, "field 'tv4'", TextView.class);
        target.tv5 = Utils.findRequiredViewAsType(source, R.id.tv_5, "field 'tv5'", TextView.class);
        target.tv6 = Utils.findRequiredViewAsType(source, R.id.tv_6, "field 'tv6'", TextView.class);
        target.tv7 = Utils.findRequiredViewAsType(source, R.id.tv_7, "field 'tv7'", TextView.class);
        target.tv8 = Utils.findRequiredViewAsType(source, R.id.tv_8, "field 'tv8'", TextView.class);
        target.wdMore = Utils.findRequiredViewAsType(source, R.id.wd_more, "field 'wdMore'", TextView.class);
        target.knowledgeMore = Utils.findRequiredViewAsType(source, R.id.knowledge_more, "field 'knowledgeMore'", TextView.class);
        target.tjMore = Utils.findRequiredViewAsType(source, R.id.tuijian_more, "field 'tjMore'", TextView.class);
        target.wenDaLin1 = Utils.findRequiredViewAsType(source, R.id.wenda_lin_1, "field 'wenDaLin1'", LinearLayout.class);
        target.wenDaLin2 = Utils.findRequiredViewAsType(source, R.id.wenda_lin_2, "field 'wenDaLin2'", LinearLayout.class);
        target.wenDaLin3 = Utils.findRequiredViewAsType(source, R.id.wenda_lin_3, "field 'wenDaLin3'", LinearLayout.class);
        // healthRel1 to healthRel8 are RelativeLayout, unlike the LinearLayout rows above, so the
        // health_relative_* views must stay RelativeLayout or a subclass.
        target.healthRel1 = Utils.findRequiredViewAsType(source, R.id.health_relative_1, "field 'healthRel1'", RelativeLayout.class);
        target.healthRel2 = Utils.findRequiredViewAsType(source, R.id.health_relative_2, "field 'healthRel2'", RelativeLayout.class);
        target.healthRel3 = Utils.findRequiredViewAsType(source, R.id.health_relative_3, "field 'healthRel3'", RelativeLayout.class);
        target.healthRel4 = Utils.findRequiredViewAsType(source, R.id.health_relative_4, "field 'healthRel4'", RelativeLayout.class);
        target.healthRel5 = Utils.findRequiredViewAsType(source, R.id.health_relative_5, "field 'healthRel5'", RelativeLayout.class);
        target.healthRel6 = Utils.findRequiredViewAsType(source, R.id.health_relative_6, "field 'healthRel6'", RelativeLayout.class);
        target.healthRel7 = Utils.findRequiredViewAsType(source, R.id.health_relative_7, "field 'healthRel7'", RelativeLayout.class);
        target.healthRel8 = Utils.findRequiredViewAsType(source, R.id.health_relative_8, "field 'healthRel8'", RelativeLayout.class);
        // listView is typed as MyListView, so the view at R.id.listview must be that class or a
        // subclass; a plain ListView there fails the type check.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", MyListView.class);
        // If any earlier lookup throws, the constructor stops there, leaving the fields before it
        // set and the rest unset.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    }

    /**
     * Releases the fragment's view references so it no longer holds the old view tree; overrides
     * must call super, as CallSuper marks.
     */
    @Override
    @CallSuper
    public void unbind() {
        FirstFragment target = this.target;
        // A second call finds target already null and throws, so each binding instance is unbound
        // at most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference also stops this binding object from keeping the fragment
        // reachable.
        this.target = null;

        // Nulls the same fields the constructor set, in the same order; a field added to the
        // constructor needs a matching line here or its view stays referenced after unbind.
        target.setting = null;
        target.bannerLayout = null;
        target.redDot = null;
        target.userIcon1 = null;
        target.userIcon2 = null;
        target.userIcon3 = null;
        target.userName1 = null;
        target.userName2 = null;
        target.userName3 = null;
        target.userText1 = null;
        target.userText2 = null;
        target.userText3 = null;
        target.timeTv1 = null;
        target.timeTv2 = null;
        target.timeTv3 = null;
        target.desc1 = null;
        target.desc2 = null;
        target.desc3 = null;
        target.countTv1 = null;
        target.countTv2 = null;
        target.countTv3 = null;
        target.questLin = null;
        target.online_hospLin = null;
        target.online_regLin = null;
        target.accrodLin = null;
        target.selfLin = null;
        target.goodLin = null;
        target.img1 = null;
        target.img2 = null;
        target.img3 = null;
        target.img4 = null;
        target.img5 = null;
        target.img6 = null;
        target.img7 = null;
        target.img8 = null;
        target.tv1 = null;
        target.tv2 = null;
        target.tv3 = null;
        target.tv4 = null;
        target.tv5 = null;
        target.tv6 = null;
        target.tv7 = null;
        target.tv8 = null;
        target.wdMore = null;
        target.knowledgeMore = null;
        target.tjMore = null;
        target.wenDaLin1 = null;
        target.wenDaLin2 = null;
        target.wenDaLin3 = null;
        target.healthRel1 = null;
        target.healthRel2 = null;
        target.healthRel3 = null;
        target.healthRel4 = null;
        target.healthRel5 = null;
        target.healthRel6 = null;
        target.healthRel7 = null;
        target.healthRel8 = null;
        target.listView = null;
        target.scrollView = null;
    }
}
