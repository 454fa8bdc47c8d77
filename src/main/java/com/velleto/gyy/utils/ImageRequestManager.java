package com.velleto.gyy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * 替换Glide框架RequestManager
 */
public class ImageRequestManager extends l
{
    /**
     * Each one-letter base method is overridden to route through a readable method that returns
     * ImageRequestBuilder.
     */
    public ImageRequestManager(e_2 glide, com.bumptech.glide.manager.h lifecycle,
                               com.bumptech.glide.manager.m treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    public k a(Class resourceClass)
    {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    public k a(@Nullable Object paramObject)
    {
        return loadDrawable(paramObject);
    }

    @Override
    protected void a(@NonNull e options)
    {
        // Anything that is not already an ImageRequestOptions, including null, is first copied
        // into a new one, so only that subclass reaches super.a.
        if ((options != null) && ((options instanceof ImageRequestOptions)))
            super.a(options);
        else
            super.a(new ImageRequestOptions().applyOptions(options));
    }

    @CheckResult
    public ImageRequestBuilder<Drawable> loadDrawable(@Nullable Object model)
    {
        // The cast holds only if super.a produces an ImageRequestBuilder, which asType supplies.
        return (ImageRequestBuilder) super.a(model);
    }

    @CheckResult
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(
            Class<ResourceType> resourceClass)
    {
        // Every builder type the manager creates passes through here, which keeps later casts to
        // ImageRequestBuilder valid.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @CheckResult
    public k f()
    {
        return asBitmap();
    }

    @Override
    @CheckResult
    public k g()
    {
        return asDrawable();
    }

    @CheckResult
    public ImageRequestBuilder<Bitmap> asBitmap()
    {
        return (ImageRequestBuilder) super.f();
    }

    @CheckResult
    public ImageRequestBuilder<Drawable> asDrawable()
    {
        return (ImageRequestBuilder) super.g();
    }
}
