/*
 * Turns horizontal flings on a view into next or previous callbacks. The caller must forward touch
 * events to onTouch, which feeds them to a GestureDetector. Its fling handler ignores flings that
 * drift too far vertically and sends exceptions from the callbacks to onError, logging any that
 * onError itself throws.
 */
package com.vs.image;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.vs.log.Log;

import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public class Swiper {
    private static final String TAG = "Swiper";

    private GestureDetector gestureDetector;
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 700;

    public Swiper(Activity activity, View view, Callable<Void> onNext, Callable<Void> onPrevious, Consumer<Throwable> onError) {
        Log.d(TAG, "Swiper:");

        this.gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d(TAG, "onFling");
                Log.d(TAG, "velocityX: " + velocityX);
                try {
                    // Distances are in pixels: a fling from y=100 to y=400 drifts 300 and is
                    // ignored whatever its speed.
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
                    // Right to left is next: x from 300 to 200 at -900 px/s passes both the 50 px
                    // and 700 px/s checks and calls onNext; the mirror case calls onPrevious.
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        onNext.call();
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        onPrevious.call();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Swiper:", e);
                    try {
                        onError.accept(e);
                    } catch (Exception ee) {
                        Log.e(TAG, "Swiper:", ee);
                    }
                }
                // Returning false reports the fling as not consumed to the detector.
                return false;
            }
        });
    }

    public boolean onTouch(View view, MotionEvent event) {
        Log.d(TAG, "onTouch");
        return gestureDetector.onTouchEvent(event);
    }
}
