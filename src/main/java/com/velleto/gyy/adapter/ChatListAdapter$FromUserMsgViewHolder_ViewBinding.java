/*
 * Connects a FromUserMsgViewHolder to the views of another party's text row; the constructor fills
 * the holder's four fields from the row view and unbind sets them back to null.
 */
package com.velleto.gyy.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;
import com.velleto.gyy.view.CircleImageView;

public class ChatListAdapter$FromUserMsgViewHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.FromUserMsgViewHolder target;

  @UiThread
  public ChatListAdapter$FromUserMsgViewHolder_ViewBinding(ChatListAdapter.FromUserMsgViewHolder target,
      View source) {
    this.target = target;

    target.headicon = Utils.findRequiredViewAsType(source, R.id.tb_other_user_icon, "field 'headicon'", CircleImageView.class);
    target.chat_time = Utils.findRequiredViewAsType(source, R.id.chat_time, "field 'chat_time'", TextView.class);
    target.doctor_name = Utils.findRequiredViewAsType(source, R.id.fromMsg_doctorName, "field 'doctor_name'", TextView.class);
    // This layout must supply R.id.content as a TextView, while the other party's image row binds
    // the same id as a BubbleImageView.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatListAdapter.FromUserMsgViewHolder target = this.target;
    // A second unbind throws, because the first call already cleared the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headicon = null;
    target.chat_time = null;
    target.doctor_name = null;
    target.content = null;
  }
}
