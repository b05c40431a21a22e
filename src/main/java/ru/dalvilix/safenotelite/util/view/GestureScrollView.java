/*
 * A ScrollView that first offers each touch event to an optional GestureDetector, both when
 * deciding whether to take touches from its children and when handling its own touches. If the
 * detector does not consume an event, normal scrolling handles it.
 */
package ru.dalvilix.safenotelite.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GestureScrollView extends ScrollView {
    private static final String TAG = "GestureScrollView";

    /**
     * Stays null until a caller assigns it; while it is null, both touch methods behave like a
     * plain ScrollView.
     */
    public GestureDetector myGesture;


    public GestureScrollView(Context context) {
        super(context);
    }

    public GestureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: ");

        if (myGesture != null && myGesture.onTouchEvent(event)) {
            Log.d(TAG, "onTouchEvent: 2");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.d(TAG, "onInterceptTouchEvent: ");
        // Returning true takes the rest of the gesture away from the touched child, so later
        // events arrive in onTouchEvent.
        if (myGesture != null && myGesture.onTouchEvent(event)) {
            Log.d(TAG, "onInterceptTouchEvent: 2");
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

}
