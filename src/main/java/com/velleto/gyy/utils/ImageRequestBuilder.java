package com.velleto.gyy.utils;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * 替换Glide框架RequestBuilder
 */
public class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable
{
    /**
     * Package-private, so builders are created only from inside this package, as
     * ImageRequestManager.asType does.
     */
    ImageRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass,
                   Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The base names are routed to the readable methods, which call super to avoid recursion.
     */
    @Override
    @CheckResult
    public k a(@NonNull e request)
    {
        return applyRequest(request);
    }

    @Override
    @CheckResult
    public k a(@Nullable Object model)
    {
        return loadObject(model);
    }

    @Override
    @CheckResult
    public k b()
    {
        return cloneBuilder();
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> placeholderRes(@DrawableRes int resourceId)
    {
        // When a() does not already return an ImageRequestOptions, a new one is built from b via
        // applyOptions, so the placeholder is set on this subclass.
        if (a() instanceof ImageRequestOptions)
            b = (((ImageRequestOptions) a()).placeholderRes(resourceId));
        else
            b = (new ImageRequestOptions().applyOptions(b).placeholderRes(resourceId));

        return this;
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> errorRes(@DrawableRes int resourceId)
    {
        // Same conversion as placeholderRes, applied before the error drawable is set.
        if (a() instanceof ImageRequestOptions)
            b = (((ImageRequestOptions) a()).errorRes(resourceId));
        else
            b = (new ImageRequestOptions().applyOptions(b).errorRes(resourceId));

        return this;
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> applyRequest(@NonNull e request)
    {
        return (ImageRequestBuilder) super.a(request);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> loadObject(@Nullable Object model)
    {
        return (ImageRequestBuilder) super.a(model);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> cloneBuilder()
    {
        return (ImageRequestBuilder) super.b();
    }

    /**
     * Declares CloneNotSupportedException but only delegates to cloneBuilder().
     */
    @Override
    @CheckResult
    public  Object clone()
            throws CloneNotSupportedException
    {
        return cloneBuilder();
    }
}
