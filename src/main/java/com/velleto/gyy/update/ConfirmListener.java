/*
 * Receives the choice made in ConfirmDialog: 1 for confirm, 0 for cancel.
 */
package com.velleto.gyy.update;

/**
 * 用户点击确认和取消按钮的监听接口
 */
public interface ConfirmListener {
    void onChoice(int position);
}
