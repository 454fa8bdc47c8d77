/*
 * Connects a ToUserMsgViewHolder to the time, text, progress bar and failure icon of an own text
 * row, and clears those fields in unbind.
 */
package com.velleto.gyy.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;

public class ChatListAdapter$ToUserMsgViewHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.ToUserMsgViewHolder target;

  @UiThread
  public ChatListAdapter$ToUserMsgViewHolder_ViewBinding(ChatListAdapter.ToUserMsgViewHolder target, View source) {
    this.target = target;

    target.chat_time = Utils.findRequiredViewAsType(source, R.id.mychat_time, "field 'chat_time'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.mycontent, "field 'content'", TextView.class);
    // The sending bar and failure icon are required here; the adapter switches between them from
    // the message's acknowledged and failed flags.
    target.sending = Utils.findRequiredViewAsType(source, R.id.send_progress, "field 'sending'", ProgressBar.class);
    target.send_fail = Utils.findRequiredViewAsType(source, R.id.send_fail, "field 'send_fail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatListAdapter.ToUserMsgViewHolder target = this.target;
    // Calling unbind a second time throws, since the first call already set the stored target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chat_time = null;
    target.content = null;
    target.sending = null;
    target.send_fail = null;
  }
}
