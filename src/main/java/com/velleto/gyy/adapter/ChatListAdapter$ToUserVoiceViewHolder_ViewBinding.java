/*
 * Connects a ToUserVoiceViewHolder to the five views of an own voice row in the constructor and
 * clears them in unbind. Through these fields the adapter resizes the voice group, animates the
 * icon and shows send status.
 */
package com.velleto.gyy.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class ChatListAdapter$ToUserVoiceViewHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.ToUserVoiceViewHolder target;

  @UiThread
  public ChatListAdapter$ToUserVoiceViewHolder_ViewBinding(ChatListAdapter.ToUserVoiceViewHolder target,
      View source) {
    this.target = target;

    target.chat_time = Utils.findRequiredViewAsType(source, R.id.mychat_time, "field 'chat_time'", TextView.class);
    target.voice_group = Utils.findRequiredViewAsType(source, R.id.voice_group, "field 'voice_group'", LinearLayout.class);
    // voice_anim is taken from R.id.mycontent as an ImageView. The adapter uses its background as
    // the playback animation and sets its id to the list position.
    target.voice_anim = Utils.findRequiredViewAsType(source, R.id.mycontent, "field 'voice_anim'", ImageView.class);
    target.sending = Utils.findRequiredViewAsType(source, R.id.send_progress, "field 'sending'", ProgressBar.class);
    target.send_fail = Utils.findRequiredViewAsType(source, R.id.send_fail, "field 'send_fail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatListAdapter.ToUserVoiceViewHolder target = this.target;
    // Throws if an earlier call already cleared the bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chat_time = null;
    target.voice_group = null;
    target.voice_anim = null;
    target.sending = null;
    target.send_fail = null;
  }
}
