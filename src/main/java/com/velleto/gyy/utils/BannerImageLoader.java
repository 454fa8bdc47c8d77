/*
 * Loads each banner page image from its URL through the app's Glide-based ImageLoader, and shows
 * the default banner drawable both while the image loads and when it fails.
 */
package com.velleto.gyy.utils;

import android.content.Context;
import android.widget.ImageView;

import com.velleto.gyy.R;
import com.yyydjk.library.BannerLayout;

/**
 * Banner图加载
 */
public class BannerImageLoader implements BannerLayout.PageImageLoader {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        ImageLoader.getRequestManager(context)
                .loadDrawable(url)
                .placeholderRes(R.drawable.public_default_banner)
                .errorRes(R.drawable.public_default_banner)
                .into(imageView);
    }
}
