/*
 * Glide RequestBuilder subclass whose chainable methods return ImageRequestBuilder, so
 * placeholderRes and errorRes can follow a load call. The base apply, load and clone overrides
 * forward to applyRequest, loadObject and cloneBuilder, which call super and cast the result back.
 * placeholderRes and errorRes first turn the builder's requestOptions into an ImageRequestOptions
 * and then set the drawable on it.
 */
package com.velleto.gyy.utils;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * 替换Glide框架RequestBuilder
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
    /**
     * Package-private, so instances come from this package, as in ImageRequestManager.asType.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                   Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * applyRequest must keep calling super.apply. If it called apply, the two methods would
     * recurse without end.
     */
    @Override
    @CheckResult
    public RequestBuilder apply(@NonNull RequestOptions request)
    {
        return applyRequest(request);
    }

    @Override
    @CheckResult
    public RequestBuilder load(@Nullable Object model)
    {
        return loadObject(model);
    }

    @Override
    @CheckResult
    public RequestBuilder clone()
    {
        return cloneBuilder();
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> placeholderRes(@DrawableRes int resourceId)
    {
        // When getMutableOptions() does not already return an ImageRequestOptions, a new one is
        // built from requestOptions via applyOptions, so the placeholder is set on this subclass.
        if (getMutableOptions() instanceof ImageRequestOptions)
            requestOptions = (((ImageRequestOptions) getMutableOptions()).placeholderRes(resourceId));
        else
            requestOptions = (new ImageRequestOptions().applyOptions(requestOptions).placeholderRes(resourceId));

        return this;
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> errorRes(@DrawableRes int resourceId)
    {
        // Same conversion as placeholderRes, but it sets the error drawable instead.
        if (getMutableOptions() instanceof ImageRequestOptions)
            requestOptions = (((ImageRequestOptions) getMutableOptions()).errorRes(resourceId));
        else
            requestOptions = (new ImageRequestOptions().applyOptions(requestOptions).errorRes(resourceId));

        return this;
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> applyRequest(@NonNull RequestOptions request)
    {
        // The cast relies on the base apply, load and clone giving back a builder of this runtime
        // class.
        return (ImageRequestBuilder) super.apply(request);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> loadObject(@Nullable Object model)
    {
        return (ImageRequestBuilder) super.load(model);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> cloneBuilder()
    {
        return (ImageRequestBuilder) super.clone();
    }
}
