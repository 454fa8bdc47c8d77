/*
 * Shows a styled dialog with a title and confirm and cancel buttons, reports the tap to the
 * ConfirmListener passed at construction, then cancels itself. The view is built inside the
 * constructor, so setTitleText can be chained right after new.
 */
package com.velleto.gyy.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velleto.gyy.R;

public class ConfirmDialog extends Dialog {
    private TextView sureView;
    private TextView cancelView;
    private TextView titleView;

    ConfirmListener listener;

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context, R.style.CustomDialog2);
        this.listener = listener;
        initView();
    }

    private void initView() {
        // No parent is passed, so the layout params on the XML root are not applied.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        sureView = mView.findViewById(R.id.dialog_confirm_sure);
        cancelView = mView.findViewById(R.id.dialog_confirm_cancle);
        titleView = mView.findViewById(R.id.dialog_confirm_title);

        //确认为1，取消为0
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports 1 and cancel reports 0, and the listener runs before cancel()
                // while the dialog is still open.
                listener.onChoice(1);
                cancel();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(0);
                cancel();
            }
        });
        super.setContentView(mView);
    }

    public ConfirmDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }
}
