package com.velleto.gyy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * 替换Glide框架RequestManager
 */
public class ImageRequestManager extends RequestManager
{
    /**
     * Each overridden base method routes through a readable method that returns
     * ImageRequestBuilder.
     */
    public ImageRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle,
                               com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    public RequestBuilder as(Class resourceClass)
    {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    public RequestBuilder load(@Nullable Object paramObject)
    {
        return loadDrawable(paramObject);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options)
    {
        // Anything that is not already an ImageRequestOptions, including null, is first copied
        // into a new one, so only that subclass reaches super.setRequestOptions.
        if ((options != null) && ((options instanceof ImageRequestOptions)))
            super.setRequestOptions(options);
        else
            super.setRequestOptions(new ImageRequestOptions().applyOptions(options));
    }

    @CheckResult
    public ImageRequestBuilder<Drawable> loadDrawable(@Nullable Object model)
    {
        // The cast holds only if super.load produces an ImageRequestBuilder, which asType supplies.
        return (ImageRequestBuilder) super.load(model);
    }

    @CheckResult
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(
            Class<ResourceType> resourceClass)
    {
        // Every builder type the manager creates passes through here, which keeps later casts to
        // ImageRequestBuilder valid.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    public ImageRequestBuilder<Bitmap> asBitmap()
    {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> asDrawable()
    {
        return (ImageRequestBuilder) super.asDrawable();
    }
}
