/*
 * Shows the given text in a short Toast with one call.
 */
package com.velleto.gyy.im.tools;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
