/*
 * A click listener for subclasses: onClick filters out repeated taps, then calls onC and passes
 * any exception to onError, which OCL2 replaces.
 */
package ru.dalvilix.safenotelite.util.listener;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

/**
 * Click listener that drops clicks within 500 ms of the last accepted one (the first always
 * passes). What onC throws is logged and shown by DlgError when the view's context is an Activity.
 */
public abstract class OCL implements View.OnClickListener {
    private static final String TAG = "OCL";
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        // A time of 0 means no click yet. Taps at 1000, 1300 and 1600 ms pass, drop and pass,
        // because dropped taps leave the stored time unchanged.
        if (mLastClickTime != 0 && SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "onClick: mLastClickTime = " + mLastClickTime);
        try {
            onC(v);
        } catch (Exception e) {
            Log.e(TAG, "onClick: ", e);
            onError(v, e);
        }
    }

    /**
     * Package-private, so OCL2 in the same package can override it.
     */
    void onError(View v, Exception e) {
        if (v.getContext() instanceof Activity) {
            DlgError.show((Activity) v.getContext(), e, null);
        }
    }

    public abstract void onC(View v) throws Exception;
}
