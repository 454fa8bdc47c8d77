/*
 * Connects a FromUserVoiceViewHolder to the views of another party's voice row: avatar, time,
 * name, the clickable bubble group, the unread marker and the animation icon. The constructor
 * fills the six holder fields, and unbind clears them once.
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
import com.velleto.gyy.view.CircleImageView;

public class ChatListAdapter$FromUserVoiceViewHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.FromUserVoiceViewHolder target;

  @UiThread
  public ChatListAdapter$FromUserVoiceViewHolder_ViewBinding(ChatListAdapter.FromUserVoiceViewHolder target,
      View source) {
    this.target = target;

    target.headicon = Utils.findRequiredViewAsType(source, R.id.tb_other_user_icon, "field 'headicon'", CircleImageView.class);
    target.chat_time = Utils.findRequiredViewAsType(source, R.id.chat_time, "field 'chat_time'", TextView.class);
    target.doctor_name = Utils.findRequiredViewAsType(source, R.id.fromVoice_doctorName, "field 'doctor_name'", TextView.class);
    // voice_group comes from R.id.voice_receiver_image and must be a LinearLayout. The adapter
    // sets its width from the voice length and attaches the play listener to it.
    target.voice_group = Utils.findRequiredViewAsType(source, R.id.voice_receiver_image, "field 'voice_group'", LinearLayout.class);
    target.receiver_voice_unread = Utils.findRequiredViewAsType(source, R.id.receiver_voice_unread, "field 'receiver_voice_unread'", ImageView.class);
    target.voice_anim = Utils.findRequiredViewAsType(source, R.id.id_receiver_recorder_anim, "field 'voice_anim'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatListAdapter.FromUserVoiceViewHolder target = this.target;
    // Clearing the stored target before the fields makes a repeated unbind throw instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headicon = null;
    target.chat_time = null;
    target.doctor_name = null;
    target.voice_group = null;
    target.receiver_voice_unread = null;
    target.voice_anim = null;
  }
}
