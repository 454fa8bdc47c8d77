/*
 * Tracks and drives the soft keyboard for the chat screen through static state that every caller
 * shares. observeKeyboardWithListener watches global layouts of the activity's root view and
 * infers visibility from how much screen height the visible frame leaves out. It stores the result
 * in keyboardVisible, and when a new height is measured it asks ChatActivity to resize its layout.
 * isKeyboardVisible exposes that flag, and isTouchOutsideFocus tests a touch y against the focused
 * view. ScreenUtils.init must run before this class is first loaded.
 */
package com.velleto.gyy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.velleto.gyy.im.ChatActivity;

/**
 * 键盘工具类
 */
public class KeyboardUtils {

    //键盘显示状态
    private static boolean keyboardVisible;
    //键盘高度
    private static int keyboardHeight;

    static {
        // Seeded from ScreenUtils, which returns 0 until its init runs. With 0, every layout pass
        // would count as the keyboard being shown.
        keyboardHeight = ScreenUtils.getKeyboardHeight();
    }

    /**
     * 隐藏键盘
     *
     * @param view 所在视图
     */
    public static void hideKeyboard(View view) {
        // Does nothing when view is null or not attached to a window, since there is no token to
        // hide from.
        if (view != null) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                InputMethodManager manager = (InputMethodManager)
                        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    /**
     * 显示键盘
     *
     * @param view 所在视图
     */
    public static void showKeyboard(View view) {
        // view must be non-null, because it is dereferenced with no check.
        InputMethodManager manager = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * With no listener the visibility flag and layout height are still kept up to date, but no
     * callbacks fire.
     */
    public static void observeKeyboard(ChatActivity activity) {
        observeKeyboardWithListener(activity, null);
    }


    /**
     * 为指定的ChatActivity添加键盘监听器
     *
     * @param activity 所在的activity
     * @param listener 监听器回调
     */
    public static void observeKeyboardWithListener(final ChatActivity activity,
                                                   final KeyboardListener listener) {

        //获取根视图
        final View rootView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        // Uses the first child of the content frame, and if there is none, no observer is added.
        if (rootView != null) {
            //获取根视图的视图树观察者
            final ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
            if (treeObserver != null) {
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    //视图树布局发生变化
                    @Override
                    public void onGlobalLayout() {
                        //获取当前视图窗口可见区域
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        //键盘高度计算
                        int currHeight = ScreenUtils.getScreenHeight() - (r.bottom - r.top);
                        // The keyboard counts as shown once the hidden height reaches half the
                        // cached keyboard height. Example: screen 1920, visible frame 0 to 1100,
                        // so currHeight is 820. With keyboardHeight 800 the threshold is 400, so
                        // it is visible.
                        boolean visible = currHeight >= keyboardHeight / 2;

                        //如果当前状态与缓存状态不一致时
                        if (keyboardVisible ^ visible) {
                            //更新当前键盘显示状态
                            keyboardVisible = visible;
                            // Callbacks fire only when the state flips, so repeated layouts with
                            // the keyboard open report nothing.
                            if (keyboardVisible) {
                                //获取当前键盘高度，并减去状态栏高度
                                int height = currHeight - ScreenUtils.getStatusBarHeight();
                                // Continuing the example with a 60 px status bar, 760 replaces the
                                // cached height. setLayoutHeight runs again only when a later open
                                // measures a different height.
                                if (height != keyboardHeight) {
                                    keyboardHeight = height;
                                    //更新聊天界面布局高度
                                    activity.setLayoutHeight(height);
                                }
                                if (listener != null) {
                                    listener.onKeyboardShown();
                                }
                            } else {
                                if (listener != null)
                                    listener.onKeyboardHidden();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Lets callers set the flag directly, and the next layout pass that sees a different state
     * overwrites it.
     */
    public static void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
    }

    public static boolean isKeyboardVisible() {
        return keyboardVisible;
    }


    /**
     * 判断输入框是否处于焦点，即判断是否是点击输入框以外的区域
     *
     * @param activity Activity
     * @param y        触摸位置纵坐标值
     * @return 是否隐藏
     */
    public static boolean isTouchOutsideFocus(Activity activity, int y) {
        // Returns false when nothing has focus, so no keyboard or panel is closed.
        boolean outside = false;
        //获取当前窗口fouse的view
        View v = activity.getCurrentFocus();
        if (v != null) {
            //获取输入框当前的location位置
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Shifts the focused view's screen top up by the status bar before measuring y from
            // it. Example: top 1200 and status bar 60 give 1140, so y 1100 yields offset -40,
            // which is outside.
            int offsetY = y - (location[1] - ScreenUtils.getStatusBarHeight());
            // A touch exactly on the top or bottom edge also counts as outside.
            if (offsetY <= 0 || offsetY >= v.getMeasuredHeight()) {
                outside = true;
            }
        }
        return outside;
    }

    /**
     * activity软键盘的弹出方式
     *
     * @param activity Activity
     * @param mode     软键盘弹出方式 WindowManager.LayoutParams.SOFT_INPUT_*
     */
    public static void setSoftInputMode(Activity activity, int mode) {
        // A finishing activity is left untouched.
        if (!activity.isFinishing()) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // The window attributes are written only when the mode actually changes.
            if (params.softInputMode != mode) {
                params.softInputMode = mode;
                activity.getWindow().setAttributes(params);
            }
        }
    }

    /**
     * 键盘状态监听器
     */
    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
