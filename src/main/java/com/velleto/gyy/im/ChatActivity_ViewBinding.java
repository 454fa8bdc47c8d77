/*
 * Binds the chat screen's views into fields of a ChatActivity and clears them again. The
 * constructor looks up each view by resource id inside the given source view and casts it to the
 * field's type through Utils.findRequiredViewAsType. That call throws when an id is missing or the
 * view has another type, and the quoted field name goes into its message. unbind nulls the same
 * fields and the stored target. A binding can therefore be cleared once; a second unbind throws.
 * Build it on the UI thread, after the layout holding all these ids is in place.
 */
package com.velleto.gyy.im;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;
import com.velleto.gyy.view.AudioRecordButton;
import com.velleto.gyy.view.CircleImageView;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; set to null by unbind, which is how a cleared binding is
   * recognised.
   */
  private ChatActivity target;

  /**
   * The source must contain every id below. A missing one stops binding at that line, so only the
   * fields assigned before it are set.
   */
  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.lin_back, "field 'back'", LinearLayout.class);
    target.doctorMsgLin = Utils.findRequiredViewAsType(source, R.id.lin_doctorMessage, "field 'doctorMsgLin'", LinearLayout.class);
    target.remindLin = Utils.findRequiredViewAsType(source, R.id.lin_remind, "field 'remindLin'", LinearLayout.class);
    target.titleLin = Utils.findRequiredViewAsType(source, R.id.titleLin, "field 'titleLin'", LinearLayout.class);
    target.doctorIcon = Utils.findRequiredViewAsType(source, R.id.new_doctor_icon, "field 'doctorIcon'", CircleImageView.class);
    target.doctor_name = Utils.findRequiredViewAsType(source, R.id.new_doctor_name, "field 'doctor_name'", TextView.class);
    target.doctor_job = Utils.findRequiredViewAsType(source, R.id.new_doctor_job, "field 'doctor_job'", TextView.class);
    target.doctor_room = Utils.findRequiredViewAsType(source, R.id.new_doctor_room, "field 'doctor_room'", TextView.class);
    target.doctor_ZhiC = Utils.findRequiredViewAsType(source, R.id.doctor_zhic, "field 'doctor_ZhiC'", TextView.class);
    target.doctor_message = Utils.findRequiredViewAsType(source, R.id.new_doctor_message, "field 'doctor_message'", TextView.class);
    target.remindText = Utils.findRequiredViewAsType(source, R.id.remind_tv1, "field 'remindText'", TextView.class);
    target.swiperereshlayout = Utils.findRequiredViewAsType(source, R.id.swiperereshlayout, "field 'swiperereshlayout'", SwipeRefreshLayout.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.report_list, "field 'listview'", ListView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.new_edit, "field 'editText'", EditText.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.new_sendBtn, "field 'sendBtn'", Button.class);
    target.voiceBtnLin = Utils.findRequiredViewAsType(source, R.id.voiceLin, "field 'voiceBtnLin'", LinearLayout.class);
    target.photoBtnLin = Utils.findRequiredViewAsType(source, R.id.photoLin, "field 'photoBtnLin'", LinearLayout.class);
    target.galleryBtnLin = Utils.findRequiredViewAsType(source, R.id.galleryLin, "field 'galleryBtnLin'", LinearLayout.class);
    target.emojiBtnLin = Utils.findRequiredViewAsType(source, R.id.emojiLin, "field 'emojiBtnLin'", LinearLayout.class);
    target.voiceBtn = Utils.findRequiredViewAsType(source, R.id.new_voiceBtn, "field 'voiceBtn'", ImageView.class);
    target.photoBtn = Utils.findRequiredViewAsType(source, R.id.new_photoBtn, "field 'photoBtn'", ImageView.class);
    target.galleryBtn = Utils.findRequiredViewAsType(source, R.id.galleryBtn, "field 'galleryBtn'", ImageView.class);
    target.emojiBtn = Utils.findRequiredViewAsType(source, R.id.new_emojiBtn, "field 'emojiBtn'", ImageView.class);
    target.panelLayout = Utils.findRequiredViewAsType(source, R.id.showView, "field 'panelLayout'", RelativeLayout.class);
    target.voiceLin = Utils.findRequiredViewAsType(source, R.id.lin_voice, "field 'voiceLin'", LinearLayout.class);
    target.emojiLin = Utils.findRequiredViewAsType(source, R.id.lin_emoji, "field 'emojiLin'", LinearLayout.class);
    target.mDotsLayout = Utils.findRequiredViewAsType(source, R.id.emoji_face_container, "field 'mDotsLayout'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.emoji_vPager, "field 'viewPager'", ViewPager.class);
    // AudioRecordButton is a custom view, so the element with this id in the layout must be that
    // class or a subclass for the cast to pass.
    target.audioRecordButton = Utils.findRequiredViewAsType(source, R.id.audioBtn, "field 'audioRecordButton'", AudioRecordButton.class);
  }

  /**
   * Must be called on a live binding; a second call on the same binding throws instead of clearing
   * again.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field is nulled before clearing, so a later call
    // sees null and fails fast.
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Mirrors the constructor field for field. A field added there but not nulled here keeps its
    // view reachable from the activity after unbind.
    target.back = null;
    target.doctorMsgLin = null;
    target.remindLin = null;
    target.titleLin = null;
    target.doctorIcon = null;
    target.doctor_name = null;
    target.doctor_job = null;
    target.doctor_room = null;
    target.doctor_ZhiC = null;
    target.doctor_message = null;
    target.remindText = null;
    target.swiperereshlayout = null;
    target.listview = null;
    target.timeTv = null;
    target.editText = null;
    target.sendBtn = null;
    target.voiceBtnLin = null;
    target.photoBtnLin = null;
    target.galleryBtnLin = null;
    target.emojiBtnLin = null;
    target.voiceBtn = null;
    target.photoBtn = null;
    target.galleryBtn = null;
    target.emojiBtn = null;
    target.panelLayout = null;
    target.voiceLin = null;
    target.emojiLin = null;
    target.mDotsLayout = null;
    target.viewPager = null;
    target.audioRecordButton = null;
  }
}
