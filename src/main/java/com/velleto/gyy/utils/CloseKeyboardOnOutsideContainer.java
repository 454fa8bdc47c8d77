/*
 * Frame layout for the chat screen. When a touch-down lands outside the vertical span of the
 * focused input, it hides whichever of the soft keyboard and the face panel is showing. It reads
 * keyboard state from KeyboardUtils and panel state from the hosting ChatActivity, and always
 * passes the touch on to its children afterwards.
 */
package com.velleto.gyy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velleto.gyy.im.ChatActivity;

/**
 * 键盘焦点容器
 * 作用：用户点击不处于焦点视图的控件时，关闭键盘
 */
public class CloseKeyboardOnOutsideContainer extends FrameLayout {
    public CloseKeyboardOnOutsideContainer(Context context) {
        this(context, null);
    }

    public CloseKeyboardOnOutsideContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloseKeyboardOnOutsideContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The context must be a ChatActivity. Inside any other activity this cast throws
        // ClassCastException on the first touch.
        ChatActivity activity = (ChatActivity) getContext();
        //获取键盘和face面板的显示状态
        boolean keyboardVisible = KeyboardUtils.isKeyboardVisible();
        boolean faceShown = activity.isFacePanelShown();

        //如果键盘或者face面板任意一个显示状态为true
        //如果捕获事件为ACTION_DOWN并且触摸位置的纵坐标处于输入框的垂直范围内，并不进行关闭面板与键盘操作
        if ((keyboardVisible || faceShown) && ev.getAction() == MotionEvent.ACTION_DOWN &&
                KeyboardUtils.isTouchOutsideFocus(activity, (int) ev.getY())) {
            //关闭键盘
            if (keyboardVisible) {
                KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
            }
            //关闭face面板
            if (faceShown) {
                activity.hideFacePanel();
            }
        }
        //交给父类分发给子控件
        return super.dispatchTouchEvent(ev);
    }


}
