package com.velleto.gyy.utils;

/**
 * Empty body, so it behaves exactly like its base class AppGlideModule.
 */
@com.bumptech.glide.annotation.GlideModule
public class DefaultImageOptions extends com.bumptech.glide.module.AppGlideModule
{
}
