/*
 * Turns a JMessage status into a short toast: 0 shows nothing, one known code gets its own
 * message, and every other code is shown with its number.
 */
package com.velleto.gyy.im.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 把JMessage返回的错误码转成提示，isCenter为true时提示显示在屏幕中间
 */
public class HandleResponseCode {

	public static void onHandle(Context context, int status, boolean isCenter) {
		String text;
		switch (status) {
			case 0:
				return;
			case 803008:
				text = "对方已将你拉入黑名单";
				break;
			default:
				text = "操作失败，错误码：" + status;
				break;
		}
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if (isCenter) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
