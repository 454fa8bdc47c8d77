package com.bumptech.glide.f.a;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

/**
 * Shows a resource in an ImageView and keeps a reference to it when it is Animatable, so c() and
 * d() can start and stop it.
 */
public abstract class d<Z> extends i<ImageView, Z> implements com.bumptech.glide.f.b.b_2.a_2 {
    @Nullable
    private Animatable b;

    public d(ImageView imageView) {
        super(imageView);
    }

    private void b(@Nullable Z resource) {
        a(resource);
        c(resource);
    }

    // Keeps and starts the resource when it is animatable.
    private void c(@Nullable Z resource) {
        if (resource instanceof Animatable) {
            this.b = (Animatable) resource;
            this.b.start();
            return;
        }
        this.b = null;
    }

    @Override
    public void a(@Nullable Drawable drawable) {
        super.a(drawable);
        // Clears the shown resource and the held animation before the given drawable is set on the
        // view.
        b((Z) null);
        e(drawable);
    }

    protected abstract void a(@Nullable Z resource);

    @Override
    public void a(Z resource, @Nullable com.bumptech.glide.f.b.b_2<? super Z> callback) {
        // With no transition callback, or when it declines, the resource is set directly.
        // Otherwise only the animation reference is updated.
        if (callback == null || !callback.a(resource, this)) {
            b(resource);
        } else {
            c(resource);
        }
    }

    @Override
    public void b(@Nullable Drawable drawable) {
        super.b(drawable);
        b((Z) null);
        e(drawable);
    }

    @Override
    public void c() {
        // Does nothing when the last resource was not animatable.
        if (this.b != null) {
            this.b.start();
        }
    }

    @Override
    public void c(@Nullable Drawable drawable) {
        super.c(drawable);
        b((Z) null);
        e(drawable);
    }

    @Override
    public void d() {
        if (this.b != null) {
            this.b.stop();
        }
    }

    public void e(Drawable drawable) {
        ((ImageView) this.a).setImageDrawable(drawable);
    }
}
