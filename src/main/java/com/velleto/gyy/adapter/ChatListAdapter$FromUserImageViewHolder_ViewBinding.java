/*
 * Connects a FromUserImageViewHolder to the views of another party's image row. The constructor
 * looks up four views by id and stores them in the holder's fields, and unbind later clears those
 * fields so the holder stops referencing the row.
 */
package com.velleto.gyy.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velleto.gyy.R;
import com.velleto.gyy.view.BubbleImageView;
import com.velleto.gyy.view.CircleImageView;

public class ChatListAdapter$FromUserImageViewHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.FromUserImageViewHolder target;

  @UiThread
  public ChatListAdapter$FromUserImageViewHolder_ViewBinding(ChatListAdapter.FromUserImageViewHolder target,
      View source) {
    this.target = target;

    // Each lookup must find a view of the stated class. If the id is missing or the type differs,
    // the library reports the quoted field name in its error.
    target.headicon = Utils.findRequiredViewAsType(source, R.id.tb_other_user_icon, "field 'headicon'", CircleImageView.class);
    target.chat_time = Utils.findRequiredViewAsType(source, R.id.chat_time, "field 'chat_time'", TextView.class);
    target.doctor_name = Utils.findRequiredViewAsType(source, R.id.fromImage_doctorName, "field 'doctor_name'", TextView.class);
    target.image_Msg = Utils.findRequiredViewAsType(source, R.id.content, "field 'image_Msg'", BubbleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatListAdapter.FromUserImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headicon = null;
    target.chat_time = null;
    target.doctor_name = null;
    target.image_Msg = null;
  }
}
