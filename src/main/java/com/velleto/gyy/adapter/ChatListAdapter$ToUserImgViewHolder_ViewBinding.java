/*
 * Connects a ToUserImgViewHolder to the time, bubble image, progress bar and failure icon of an
 * own image row in the constructor, and releases them in unbind. The holder's Picasso target field
 * is not part of this binding.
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
import com.velleto.gyy.view.BubbleImageView;

public class ChatListAdapter$ToUserImgViewHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.ToUserImgViewHolder target;

  @UiThread
  public ChatListAdapter$ToUserImgViewHolder_ViewBinding(ChatListAdapter.ToUserImgViewHolder target, View source) {
    this.target = target;

    target.chat_time = Utils.findRequiredViewAsType(source, R.id.mychat_time, "field 'chat_time'", TextView.class);
    // R.id.mycontent is a BubbleImageView in this layout; the own text and voice rows bind the
    // same id as a TextView and an ImageView, so each layout must match its holder.
    target.image_Msg = Utils.findRequiredViewAsType(source, R.id.mycontent, "field 'image_Msg'", BubbleImageView.class);
    target.sending = Utils.findRequiredViewAsType(source, R.id.send_progress, "field 'sending'", ProgressBar.class);
    target.send_fail = Utils.findRequiredViewAsType(source, R.id.send_fail, "field 'send_fail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatListAdapter.ToUserImgViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chat_time = null;
    target.image_Msg = null;
    target.sending = null;
    target.send_fail = null;
  }
}
