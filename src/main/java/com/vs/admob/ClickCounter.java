/*
 * Declares preference keys and a click limit for banner clicks, but isClickedEnoughToHideBanner
 * only logs and returns false, whatever the context or force flag.
 */
package com.vs.admob;

import android.content.Context;

import com.vs.log.Log;

class ClickCounter {
    private static final String TAG = ClickCounter.class.getSimpleName();
    private static final String CLICKS = "admob_clickcounter_click_count";
    private static final String DATE = "admob_clickcounter_click_date";

    private static final int CLICK_LIMIT = 1;


    static boolean isClickedEnoughToHideBanner(Context context, boolean force) {
        Log.d(TAG, "isClickedEnoughToHideBanner: ");
        return false;
    }


}
