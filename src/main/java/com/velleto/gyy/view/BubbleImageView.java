/*
 * Supplies the shape mask for BaseImageView by drawing the chosen bubble drawable into a bitmap
 * the size of the view.
 */
package com.velleto.gyy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

/**
 * Chat image inside a bubble: the mask is the bubble drawable (a nine-patch) stretched over the
 * whole view, so the picture keeps only the bubble's opaque area.
 */
public class BubbleImageView extends BaseImageView {

    private int bubbleRes;

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBubbleImage(Bitmap bitmap, int bubbleRes) {
        this.bubbleRes = bubbleRes;
        // bubbleRes is stored first, so any mask built after the image changes uses the new
        // bubble.
        setImageBitmap(bitmap);
    }

    @Override
    public Bitmap getBitmap() {
        // A new mask is allocated on every call and needs a laid-out view, because createBitmap
        // throws on a zero width or height.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Drawable bubble = ContextCompat.getDrawable(context, bubbleRes);
        bubble.setBounds(0, 0, getWidth(), getHeight());
        bubble.draw(new Canvas(mask));
        return mask;
    }
}
