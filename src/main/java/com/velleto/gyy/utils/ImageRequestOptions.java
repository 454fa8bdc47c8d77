package com.velleto.gyy.utils;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.f.e;

/**
 * 替换Glide框架RequestOptions
 */
public final class ImageRequestOptions extends e implements Cloneable
{
    /**
     * Each base method with a one-letter name is overridden to route to a readable method, so
     * every path returns this subclass. Every readable method must call super, never this, or it
     * loops back through the override without end.
     */
    @CheckResult
    public final ImageRequestOptions cloneOptions()
    {
        // Every cast in this class holds only while the base method returns this object or a copy
        // of this class.
        return (ImageRequestOptions) super.a();
    }

    @CheckResult
    public final ImageRequestOptions copyWithoutAnimation()
    {
        return (ImageRequestOptions) super.d();
    }

    @CheckResult
    public final ImageRequestOptions copyWithoutTransform()
    {
        return (ImageRequestOptions) super.e();
    }

    @CheckResult
    public final ImageRequestOptions copyWithoutCrop()
    {
        return (ImageRequestOptions) super.f();
    }

    public final ImageRequestOptions lockOptions()
    {
        return (ImageRequestOptions) super.g();
    }

    public final ImageRequestOptions autoCloneOptions()
    {
        return (ImageRequestOptions) super.h();
    }

    /**
     * Callers that only know the base type still end up in the readable methods below.
     */
    @Override
    @CheckResult
    public e a()
    {
        return cloneOptions();
    }

    @Override
    @CheckResult
    public e a(@FloatRange(from = 0.0D, to = 1.0D) float multiplier)
    {
        return sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    public e a(@DrawableRes int resourceId)
    {
        return placeholderRes(resourceId);
    }

    @Override
    @CheckResult
    public e a(int width, int height)
    {
        return overrideSize(width, height);
    }

    @Override
    @CheckResult
    public e a(@NonNull com.bumptech.glide.c.d.a.j strategy)
    {
        return decodeStrategy(strategy);
    }

    @Override
    @CheckResult
    public <T> e a(@NonNull com.bumptech.glide.c.i<T> option, @NonNull T value)
    {
        return setOption(option, value);
    }

    @Override
    @CheckResult
    public e a(@NonNull com.bumptech.glide.c.m<Bitmap> transformation)
    {
        return transform(transformation);
    }

    @Override
    @CheckResult
    public e a(@NonNull e options)
    {
        return applyOptions(options);
    }

    @Override
    @CheckResult
    public e a(@NonNull com.bumptech.glide.i priority)
    {
        return priority(priority);
    }

    @Override
    @CheckResult
    public e a(boolean skip)
    {
        return skipMemoryCache(skip);
    }

    /**
     * b(int) sets the error drawable, while a(int) sets the placeholder; the same letter pairing
     * applies to both.
     */
    @Override
    @CheckResult
    public e b(@DrawableRes int resourceId)
    {
        return errorRes(resourceId);
    }

    @Override
    @CheckResult
    public e b(@NonNull com.bumptech.glide.c.b.h strategy)
    {
        return diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    public e b(@NonNull com.bumptech.glide.c.h key)
    {
        return signature(key);
    }

    @Override
    @CheckResult
    public e b(@NonNull Class<?> resourceClass)
    {
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    public e b(boolean onlyCache)
    {
        return onlyFromCache(onlyCache);
    }

    @CheckResult
    public final ImageRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float multiplier)
    {
        // multiplier is declared to lie in the range 0.0 to 1.0.
        return (ImageRequestOptions) super.a(multiplier);
    }

    @CheckResult
    public final ImageRequestOptions overrideSize(int width, int height)
    {
        return (ImageRequestOptions) super.a(width, height);
    }

    @CheckResult
    public final ImageRequestOptions decodeStrategy(@NonNull com.bumptech.glide.c.d.a.j strategy)
    {
        return (ImageRequestOptions) super.a(strategy);
    }

    @CheckResult
    public final <T> ImageRequestOptions setOption(@NonNull com.bumptech.glide.c.i<T> option, @NonNull T value)
    {
        return (ImageRequestOptions) super.a(option, value);
    }

    @CheckResult
    public final ImageRequestOptions transform(@NonNull com.bumptech.glide.c.m<Bitmap> transformation)
    {
        return (ImageRequestOptions) super.a(transformation);
    }

    @CheckResult
    public final ImageRequestOptions applyOptions(@NonNull e options)
    {
        return (ImageRequestOptions) super.a(options);
    }

    @CheckResult
    public final ImageRequestOptions priority(@NonNull com.bumptech.glide.i priority)
    {
        return (ImageRequestOptions) super.a(priority);
    }

    @CheckResult
    public final ImageRequestOptions placeholderRes(@DrawableRes int resourceId)
    {
        return (ImageRequestOptions) super.a(resourceId);
    }

    @CheckResult
    public final ImageRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.c.b.h strategy)
    {
        return (ImageRequestOptions) super.b(strategy);
    }

    @CheckResult
    public final ImageRequestOptions signature(@NonNull com.bumptech.glide.c.h key)
    {
        return (ImageRequestOptions) super.b(key);
    }

    @CheckResult
    public final ImageRequestOptions resourceClass(@NonNull Class<?> resourceClass)
    {
        return (ImageRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    public final ImageRequestOptions skipMemoryCache(boolean skip)
    {
        return (ImageRequestOptions) super.a(skip);
    }

    /**
     * Declares CloneNotSupportedException for the Cloneable signature, but it only returns
     * cloneOptions().
     */
    @Override
    @CheckResult
    public Object clone()
            throws CloneNotSupportedException
    {
        return cloneOptions();
    }

    @Override
    @CheckResult
    public e d()
    {
        return copyWithoutAnimation();
    }

    @CheckResult
    public final ImageRequestOptions errorRes(@DrawableRes int resourceId)
    {
        return (ImageRequestOptions) super.b(resourceId);
    }

    @CheckResult
    public final ImageRequestOptions onlyFromCache(boolean onlyCache)
    {
        return (ImageRequestOptions) super.b(onlyCache);
    }

    @Override
    @CheckResult
    public e e()
    {
        return copyWithoutTransform();
    }

    @Override
    @CheckResult
    public e f()
    {
        return copyWithoutCrop();
    }

    @Override
    public e g()
    {
        return lockOptions();
    }

    @Override
    public e h()
    {
        return autoCloneOptions();
    }
}
