/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.velleto.gyy.jpush;

/**
 * 推送附加字段工具
 */
public class PushExtrasUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
