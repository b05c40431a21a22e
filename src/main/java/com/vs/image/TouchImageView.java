/*
 * Displays a drawable through its own matrix. fit resets to a centred view of the whole image
 * whenever the drawable or the view size changes. A pinch scales about the fingers, with the total
 * zoom kept between 1 and MAX_ZOOM, and a drag moves the image only while zoomed. After every
 * scale or pan, apply shifts the image back so it cannot leave the view.
 */
package com.vs.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it by pinch (up to MAX_ZOOM) and pans it while zoomed.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to the fitted image; 1 means fitted, and fit resets it to 1.
     */
    private float mZoom = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mPanDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // f is the step that takes the zoom to its clamped target. At mZoom 4 with a
                // gesture factor of 1.5, the target 6 clamps to 5, so f = 5 / 4 = 1.25 and the
                // zoom ends at 5.
                float f = Math.max(1f, Math.min(MAX_ZOOM, mZoom * d.getScaleFactor())) / mZoom;
                mZoom *= f;
                mMatrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        mPanDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mZoom > 1f) {
                    // dx is the previous position minus the current one, so negating it moves the
                    // image with the finger.
                    mMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable makes the old matrix meaningless, so the view fits again.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Panning is skipped during a pinch so the two gestures do not both move the image.
        if (!mScaleDetector.isInProgress())
            mPanDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming to the detectors.
        return true;
    }

    /**
     * The whole image, centred, at zoom 1. Waits for a drawable and a laid-out view.
     */
    private void fit() {
        Drawable d = getDrawable();
        // Before layout, or for a drawable without an intrinsic size, there is nothing to fit; a
        // later setImageDrawable or onSizeChanged calls fit again.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        mZoom = 1f;
        mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the image on screen: centred along an axis where it is smaller than the view, with no
     * gap at the edges where it is larger.
     */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // After mapping, r holds the image's current bounds in view coordinates.
        mMatrix.mapRect(r);
        mMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float shift(float lo, float hi, int size) {
        // This moves the image's centre to the view's centre. Bounds 10 to 110 in a 200-wide view
        // give (200 - 110 - 10) / 2 = 40, so the image ends at 50 to 150.
        if (hi - lo <= size) return (size - hi - lo) / 2;
        // Here the image is wider than the view, so a gap on the left is closed by moving left,
        // and a gap on the right by moving right below. Both gaps cannot occur at once.
        if (lo > 0) return -lo;
        if (hi < size) return size - hi;
        return 0;
    }
}
