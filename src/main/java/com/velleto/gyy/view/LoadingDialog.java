/*
 * Keeps at most one loading dialog open through a static field. show closes any earlier dialog,
 * builds a padded row of a spinner and the message in code, and stores the new dialog. dismiss
 * closes and forgets it, so a second dismiss does nothing.
 */
package com.velleto.gyy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One loading dialog for the whole app: a spinner and a message. A new show replaces the one on
 * screen; dismiss closes it.
 */
public class LoadingDialog {

    private static Dialog dialog;

    public static void show(Context context, String message, boolean cancelable) {
        // Closing first means two shows in a row leave one dialog on screen, not one hidden behind
        // another.
        dismiss();
        // 16 dp in pixels, rounded down; on a density 3 screen this is 48.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView messageTv = new TextView(context);
        messageTv.setText(message);
        messageTv.setPadding(padding, 0, 0, 0);
        layout.addView(messageTv);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Touching outside never closes it; the back key closes it only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
