/*
 * RequestOptions subclass whose setters return ImageRequestOptions, so chains such as new
 * ImageRequestOptions().applyOptions(x).placeholderRes(id) keep the subclass type. Renamed final
 * methods (placeholderRes, errorRes, overrideSize, applyOptions and others) call the base method
 * and cast. Base overrides forward to those methods, and a few final overrides call super and cast
 * directly. ImageRequestBuilder and ImageRequestManager use applyOptions, placeholderRes and
 * errorRes to convert a plain RequestOptions into this type.
 */
package com.velleto.gyy.utils;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 替换Glide框架RequestOptions
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable
{
    /**
     * Each overridden base method routes to a readable method, so
     * every path returns this subclass. Every readable method must call super, never this, or it
     * loops back through the override without end.
     */
    @CheckResult
    public final ImageRequestOptions cloneOptions()
    {
        // super.clone yields an object of this same runtime class, so the cast holds.
        return (ImageRequestOptions) super.clone();
    }

    @CheckResult
    public final ImageRequestOptions optionalCenterCropOptions()
    {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    public final ImageRequestOptions optionalFitCenterOptions()
    {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    @CheckResult
    public final ImageRequestOptions optionalCenterInsideOptions()
    {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    public final ImageRequestOptions lockOptions()
    {
        // Freezes these options through the base lock, and the result is returned as the subclass.
        return (ImageRequestOptions) super.lock();
    }

    public final ImageRequestOptions autoCloneOptions()
    {
        // Same pattern as lockOptions, for the base autoClone.
        return (ImageRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    public RequestOptions clone()
    {
        return cloneOptions();
    }

    @Override
    @CheckResult
    public RequestOptions placeholder(@DrawableRes int resourceId)
    {
        // A base placeholder(int) call lands here and still returns the subclass.
        return placeholderRes(resourceId);
    }

    @Override
    @CheckResult
    public RequestOptions override(int width, int height)
    {
        // Width and height are the target pixel size handed to the base override, for example 200
        // by 100.
        return overrideSize(width, height);
    }

    @Override
    @CheckResult
    public RequestOptions downsample(@NonNull DownsampleStrategy strategy)
    {
        // The strategy decides how the decoded image is scaled down and is stored through the base
        // downsample.
        return decodeStrategy(strategy);
    }

    @Override
    @CheckResult
    public <T> RequestOptions set(@NonNull Option<T> option, @NonNull T value)
    {
        return setOption(option, value);
    }

    @Override
    @CheckResult
    public RequestOptions apply(@NonNull RequestOptions options)
    {
        // Goes through applyOptions, which merges the values explicitly set in options onto this
        // object.
        return applyOptions(options);
    }

    /**
     * error(int) sets the error drawable, while placeholder(int) sets the placeholder.
     */
    @Override
    @CheckResult
    public RequestOptions error(@DrawableRes int resourceId)
    {
        return errorRes(resourceId);
    }

    @Override
    @CheckResult
    public RequestOptions decode(@NonNull Class<?> resourceClass)
    {
        // Renamed to resourceClass because this class already has a decode entry point.
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    public RequestOptions skipMemoryCache(boolean skip)
    {
        // Routed through skipMemoryCacheOption, so the flag is stored by the base method.
        return skipMemoryCacheOption(skip);
    }

    @Override
    @CheckResult
    public final ImageRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float multiplier)
    {
        // By the annotation the multiplier lies between 0 and 1, so 0.5 asks for a 400x300 target
        // to load at 200x150.
        return (ImageRequestOptions) super.sizeMultiplier(multiplier);
    }

    @CheckResult
    public final ImageRequestOptions overrideSize(int width, int height)
    {
        // Read by the forwarding override(width, height) above.
        return (ImageRequestOptions) super.override(width, height);
    }

    @CheckResult
    public final ImageRequestOptions decodeStrategy(@NonNull DownsampleStrategy strategy)
    {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    public final <T> ImageRequestOptions setOption(@NonNull Option<T> option, @NonNull T value)
    {
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    public final ImageRequestOptions transform(@NonNull Transformation<Bitmap> transformation)
    {
        // Final, so a subclass cannot reroute transform away from the base implementation.
        return (ImageRequestOptions) super.transform(transformation);
    }

    @CheckResult
    public final ImageRequestOptions applyOptions(@NonNull RequestOptions options)
    {
        // This is the entry used by ImageRequestBuilder and ImageRequestManager to copy a plain
        // RequestOptions into a fresh ImageRequestOptions.
        return (ImageRequestOptions) super.apply(options);
    }

    @Override
    @CheckResult
    public final ImageRequestOptions priority(@NonNull Priority priority)
    {
        return (ImageRequestOptions) super.priority(priority);
    }

    @CheckResult
    public final ImageRequestOptions placeholderRes(@DrawableRes int resourceId)
    {
        // ImageRequestBuilder.placeholderRes reaches this method after converting its options.
        return (ImageRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    public final ImageRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy)
    {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    public final ImageRequestOptions signature(@NonNull Key key)
    {
        return (ImageRequestOptions) super.signature(key);
    }

    @CheckResult
    public final ImageRequestOptions resourceClass(@NonNull Class<?> resourceClass)
    {
        // Sets the class to decode into, reached from the decode override.
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    public final ImageRequestOptions useAnimationPool(boolean flag)
    {
        return (ImageRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    @CheckResult
    public RequestOptions optionalCenterCrop()
    {
        // The three optional fit overrides follow the same forwarding pattern.
        return optionalCenterCropOptions();
    }

    @CheckResult
    public final ImageRequestOptions errorRes(@DrawableRes int resourceId)
    {
        // Called from ImageRequestBuilder.errorRes and from the error override.
        return (ImageRequestOptions) super.error(resourceId);
    }

    @CheckResult
    public final ImageRequestOptions skipMemoryCacheOption(boolean skip)
    {
        return (ImageRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public RequestOptions optionalFitCenter()
    {
        return optionalFitCenterOptions();
    }

    @Override
    @CheckResult
    public RequestOptions optionalCenterInside()
    {
        return optionalCenterInsideOptions();
    }

    @Override
    public RequestOptions lock()
    {
        // lock and autoClone forward to their renamed methods, so callers of the base API get the
        // subclass back.
        return lockOptions();
    }

    @Override
    public RequestOptions autoClone()
    {
        return autoCloneOptions();
    }
}
