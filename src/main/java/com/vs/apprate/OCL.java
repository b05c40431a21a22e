/*
 * Drops clicks that arrive under 500 ms after the last accepted one and passes the rest to onC().
 * Dropped clicks don't move the timestamp, so clicks at 1000, 1300 and 1600 ms pass, drop and
 * pass.
 */
package com.vs.apprate;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

abstract class OCL implements View.OnClickListener {
    private static final String TAG = "OCL";
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "onClick: mLastClickTime = " + mLastClickTime);
        onC(v);
    }

    public abstract void onC(View v);
}
