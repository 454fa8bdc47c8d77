/*
 * ListView that asks for older items when the user drags down and lifts the finger. This happens
 * only when the first row is showing and the drag is more than 60 dp. Touches are only observed in
 * dispatchTouchEvent, never consumed, so normal scrolling is unchanged. The loading flag blocks
 * further triggers until onDropDownComplete hides the header again.
 */
package com.velleto.gyy.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.gyy.R;

/**
 * 在列表顶部下拉后松手加载更早的内容：显示加载中的头部并回调onDropDown，加载完调用onDropDownComplete
 */
public class DropDownListView extends ListView {

	private View header;
	private TextView headerText;
	private OnDropDownListener onDropDownListener;
	private float downY;
	private boolean loading;

	public DropDownListView(Context context) {
		this(context, null);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.drop_down_list_header, this, false);
		headerText = header.findViewById(R.id.drop_down_list_header_text);
		header.setVisibility(View.GONE);
		// The header is non-selectable and occupies position 0, so a first visible position of 0
		// means the list is at its very top.
		addHeaderView(header, null, false);
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		onDropDownListener = listener;
	}

	public void onDropDownComplete() {
		loading = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				float pulled = ev.getY() - downY;
				if (!loading && onDropDownListener != null && getFirstVisiblePosition() == 0
						&& pulled > 60 * getResources().getDisplayMetrics().density) {
					loading = true;
					headerText.setText("正在加载...");
					header.setVisibility(View.VISIBLE);
					onDropDownListener.onDropDown();
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnDropDownListener {
		void onDropDown();
	}
}
