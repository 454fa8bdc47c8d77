/*
 * Forwards Glide's application-module callbacks to a DefaultImageOptions instance, so options and
 * component registration are defined in that one class. Glide calls applyOptions while building
 * itself and registerComponents after creating its registry; this class only passes each call
 * through unchanged. It also excludes no modules and supplies a request-manager factory, so every
 * RequestManager Glide creates is an ImageRequestManager. getExcludedModuleClasses and
 * getRequestManagerFactory are package-private overrides, which is why this class must live in
 * Glide's own package.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.velleto.gyy.utils.DefaultImageOptions;
import com.velleto.gyy.utils.ImageRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * Stands in for the class Glide's annotation processor would generate. Glide 4.8.0 loads it by
 * name through its no-argument constructor.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule
{
    /**
     * One delegate per module instance; all three forwarded callbacks reach this same object, so
     * state it keeps between applyOptions and registerComponents carries over.
     */
    private final DefaultImageOptions appGlideModule = new DefaultImageOptions();

    GeneratedAppGlideModuleImpl()
    {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder)
    {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry)
    {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled()
    {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses()
    {
        // An empty set means no manifest-declared module class is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory()
    {
        // Glide's RequestManagerRetriever calls this factory whenever it needs a RequestManager
        // for a lifecycle, so the subclass is used everywhere, including results of Glide.with.
        return new RequestManagerRetriever.RequestManagerFactory()
        {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode,
                                        @NonNull Context context)
            {
                return new ImageRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
