/*
 * Draws its drawable clipped by a mask bitmap that each subclass supplies through getBitmap.
 * onDraw renders the drawable into an offscreen bitmap the size of the view, then draws the mask
 * over it with DST_IN, so the drawable shows only where the mask has alpha. The combined bitmap is
 * cached through a weak reference, and the mask is held strongly. invalidate drops the cache and
 * recycles the mask, so the next draw rebuilds both. In the layout editor the plain ImageView
 * drawing is used instead.
 */
package com.velleto.gyy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class BaseImageView extends AppCompatImageView {

    protected Context context;

    public BaseImageView(Context context) {
        super(context);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Created lazily from getBitmap, reused across draws, and recycled by invalidate, which forces
     * the next draw to call getBitmap again.
     */
    private Bitmap cachedMask;

    private static final String TAG = BaseImageView.class.getSimpleName();
    /**
     * DST_IN keeps the drawable's pixels scaled by the mask's alpha, so transparent mask areas
     * become transparent in the result.
     */
    private static final Xfermode XFER_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * A weak reference lets the garbage collector reclaim the composed bitmap, in which case
     * onDraw rebuilds it.
     */
    private WeakReference<Bitmap> cachedBitmapRef;
    private Paint paint;

    private void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * method to be implemented by subclasses
     *
     * @return bitmap to be applied
     */
    public abstract Bitmap getBitmap();

    @Override
    public void invalidate() {
        cachedBitmapRef = null;
        if (cachedMask != null)
            cachedMask.recycle();
        super.invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            // Draws into an offscreen layer that the finally block restores, including on the
            // early return when there is no drawable.
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            try {
                Bitmap bitmap = cachedBitmapRef != null ? cachedBitmapRef.get() : null;
                if (bitmap == null || bitmap.isRecycled()) {
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        // Sized to the view; a zero width or height makes createBitmap throw,
                        // which the catch below logs.
                        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canv = new Canvas(bitmap);
                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        drawable.draw(canv);
                        if (cachedMask == null || cachedMask.isRecycled()) {
                            cachedMask = getBitmap();
                        }
                        paint.reset();
                        paint.setFilterBitmap(false);
                        paint.setXfermode(XFER_MODE);
                        // The mask is drawn at the origin without scaling, so it should match the
                        // view's size.
                        canv.drawBitmap(cachedMask, 0, 0, paint);
                        cachedBitmapRef = new WeakReference<Bitmap>(bitmap);
                    }
                }
                if (bitmap == null)
                    return;
                // Clears the xfermode so the finished bitmap is drawn onto the canvas normally.
                paint.setXfermode(null);
                canvas.drawBitmap(bitmap, 0, 0, paint);
            } catch (Exception e) {
                // Any exception is logged with the view id, and nothing is drawn for this frame.
                System.gc();
                Log.e(TAG, String.format("Failed to draw, Id :: %s. Error occurred :: %s", getId(), e.toString()));
            } finally {
                canvas.restoreToCount(sc);
            }
        } else {
            super.onDraw(canvas);
        }
    }

}
