package com.velleto.gyy.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * ImageRequestManager
 * 图片加载工具类
 * Glide
 */
public final class ImageLoader
{
    /**
     * 获取图片加载请求管理器
     */
    public static ImageRequestManager getRequestManager(Context context)
    {
        // The cast holds only when Glide.with returns an ImageRequestManager; any other type throws
        // ClassCastException.
        return (ImageRequestManager) Glide.with(context);
    }
}
