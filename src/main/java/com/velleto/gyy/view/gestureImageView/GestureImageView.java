/*
 * Shows a picture through one image matrix. fitImage resets the matrix to the fitted, centred
 * state whenever the drawable or the view size changes. Each gesture changes the same matrix and
 * then goes through applyMatrix, which re-centres the picture or aligns it to the edges before
 * showing it. fitScale is set only by fitImage and is both the lowest zoom and the base of the
 * highest.
 */
package com.velleto.gyy.view.gestureImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image viewer: the picture starts fitted and centred; two fingers zoom it (up to four times the
 * fitted size), one finger moves a zoomed picture, a single tap is a click.
 */
public class GestureImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the wanted scale between fitScale and fitScale times MAX_ZOOM, then
                // scales by the ratio to the current scale around the fingers' focus. With
                // fitScale 0.5, current 1.8 and factor 1.2, the target 2.16 is cut to 2, so the
                // step is 2 / 1.8.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new one, so negating them moves
                // the picture with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the picture is zoomed or two fingers are down, the pager must not take the move.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > fitScale || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        // Panning is skipped during a pinch so the drift of the two fingers' focus does not also
        // drag the picture.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true for every event, the down included, keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    /**
     * Scales the drawable to fit the view and centres it. Called from the super constructor too,
     * when the fields are not set yet and the view has no size.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // A view with no size, or a drawable without intrinsic size such as a ColorDrawable,
        // cannot be fitted. Returning here before touching matrix also covers the
        // super-constructor call, when matrix is still null.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // The smaller ratio makes both sides fit: a 2000 by 1000 picture in a 1000 by 1000 view
        // gets 0.5 and is then moved down by (1000 - 500) / 2 = 250.
        fitScale = Math.min((float) width / dw, (float) height / dh);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((width - dw * fitScale) / 2f, (height - dh * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    private float getScale() {
        matrix.getValues(values);
        // MSCALE_X is the zoom because the matrix only ever gets equal x and y scales plus
        // translations.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture centred along a side where it is smaller than the view, and against the
     * edges where it is larger, then shows the matrix.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        // The picture fits along this side, so it is moved until both gaps are equal. Spanning 100
        // to 700 in a view of 1000 gives 200 - 100 = 100, and it then lies at 200 to 800.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        // The picture is larger than the view: a gap at the start is pulled back (left 50 gives
        // -50), a gap at the end is closed (right 500 in a view of 1000 gives 500), else nothing
        // moves.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
