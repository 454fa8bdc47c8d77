package com.bumptech.glide.f.a;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a resource in an ImageView and keeps a reference to it when it is Animatable, so onStart()
 * and onStop() can start and stop it.
 */
public abstract class d<Z> extends ViewTarget<ImageView, Z> implements Transition.ViewAdapter {
    @Nullable
    private Animatable animatable;

    public d(ImageView imageView) {
        super(imageView);
    }

    private void setResourceInternal(@Nullable Z resource) {
        setResource(resource);
        maybeUpdateAnimatable(resource);
    }

    // Keeps and starts the resource when it is animatable.
    private void maybeUpdateAnimatable(@Nullable Z resource) {
        if (resource instanceof Animatable) {
            this.animatable = (Animatable) resource;
            this.animatable.start();
            return;
        }
        this.animatable = null;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable drawable) {
        super.onLoadStarted(drawable);
        // Clears the shown resource and the held animation before the given drawable is set on the
        // view.
        setResourceInternal(null);
        setDrawable(drawable);
    }

    protected abstract void setResource(@Nullable Z resource);

    @Override
    public void onResourceReady(Z resource, @Nullable Transition<? super Z> transition) {
        // With no transition, or when it declines, the resource is set directly.
        // Otherwise only the animation reference is updated.
        if (transition == null || !transition.transition(resource, this)) {
            setResourceInternal(resource);
        } else {
            maybeUpdateAnimatable(resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        super.onLoadFailed(drawable);
        setResourceInternal(null);
        setDrawable(drawable);
    }

    @Override
    public void onStart() {
        // Does nothing when the last resource was not animatable.
        if (this.animatable != null) {
            this.animatable.start();
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable drawable) {
        super.onLoadCleared(drawable);
        setResourceInternal(null);
        setDrawable(drawable);
    }

    @Override
    public void onStop() {
        if (this.animatable != null) {
            this.animatable.stop();
        }
    }

    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
