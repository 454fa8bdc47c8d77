package com.velleto.gyy.utils;

/**
 * Empty body, so it behaves exactly like its base class a_2.
 */
public class DefaultImageOptions extends com.bumptech.glide.d.a_2
{
}
