/*
 * Views are looked up once in the constructor right after setContentView, so the setters only
 * write text or attach the listener. Because the dialog isn't cancelable, back and outside touches
 * don't close it; only a dismiss call, such as one from the button's listener, does.
 */
package com.velleto.gyy.clock;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velleto.gyy.R;

/**
 * 提醒弹框：标题、内容和一个按钮
 */
public class SimpleDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private Button button;

	public SimpleDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_simple);
		setCancelable(false);
		titleView = findViewById(R.id.simple_dialog_title);
		messageView = findViewById(R.id.simple_dialog_message);
		button = findViewById(R.id.simple_dialog_button);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the layout's own title view rather than the window title.
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}
