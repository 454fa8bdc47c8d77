/*
 * Static helpers for two kinds of dialog. The loading methods all forward to LoadingDialog.
 * showLoadingDialog always makes it non-cancelable, while showloadSpinner lets the caller choose,
 * and both close methods dismiss it the same way. createDialog builds a titleless, non-cancelable
 * dialog from the dialog_commit layout and returns it without showing it.
 */
package com.velleto.gyy.im.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velleto.gyy.R;
import com.velleto.gyy.view.LoadingDialog;

/**
 * 加载中提示（用view.LoadingDialog）和带取消/确定按钮的提示框
 */
public class MyProgressDialog {

	public static void showLoadingDialog(Context context, String message) {
		LoadingDialog.show(context, message, false);
	}

	public static void closeDialog() {
		LoadingDialog.dismiss();
	}

	public static void showloadSpinner(Context context, String message, boolean cancelable) {
		LoadingDialog.show(context, message, cancelable);
	}

	public static void stoploadSpinner() {
		LoadingDialog.dismiss();
	}

	/**
	 * 提示框：message和两个按钮，cancel_btn为"取消"，commit_btn显示commitText；点击交给listener
	 */
	public static Dialog createDialog(Context context, String message, String commitText, View.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null);
		((TextView) view.findViewById(R.id.dialog_msg)).setText(message);
		Button cancel = view.findViewById(R.id.cancel_btn);
		Button commit = view.findViewById(R.id.commit_btn);
		commit.setText(commitText);
		// Both buttons share one listener, which must tell them apart by view id; nothing here
		// dismisses the dialog, so the listener has to.
		cancel.setOnClickListener(listener);
		commit.setOnClickListener(listener);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		return dialog;
	}

	public static Dialog createConfirmDialog(Context context, String message, View.OnClickListener listener) {
		return createDialog(context, message, "确定", listener);
	}
}
