/*
 * Decides whether ads may be shown by keeping a first-launch time and a launch count in the
 * "admob_prefs" preferences. Each call made while ads are not yet enabled counts one launch; once
 * 50 launches and 25 days since the first launch have both passed, a lasting flag is saved and
 * every later call returns true at once.
 */
package com.vs.admob;

import android.content.Context;
import android.content.SharedPreferences;

import com.vs.log.Log;

class DayCounter {
    private static final String TAG = DayCounter.class.getSimpleName();

    private static final int DAYS_UNTIL_PROMPT = 25;
    private static final int LAUNCHES_UNTIL_PROMPT = 50;


    static boolean isDayToShowAds(Context context) {
        Log.d(TAG, "isDayToShowAds: ");

        SharedPreferences prefs = context.getSharedPreferences("admob_prefs", Context.MODE_PRIVATE);

        if (prefs.getBoolean("show_ads", false)) {
            Log.d(TAG, "isDayToShowAds: " + true);
            return true;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_date = prefs.getLong("first_launch_date", 0);
        if (launch_date == 0) {
            launch_date = System.currentTimeMillis();
            editor.putLong("first_launch_date", launch_date);
        }
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        // The count is capped at 50 when saved: a stored 50 reads back as 51, is saved as 50
        // again, and still passes the check.
        editor.putLong("launch_count", Math.min(LAUNCHES_UNTIL_PROMPT, launch_count));

        boolean ret = false;
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 25 * 24 * 60 * 60 is 2,160,000 in int; the 1000L makes the final product a long of
            // 2,160,000,000 ms.
            if (System.currentTimeMillis() >= launch_date + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
                editor.putBoolean("show_ads", true);
                ret = true;
            }
        }

        editor.apply();

        Log.d(TAG, "isDayToShowAds: " + ret);
        return ret;
    }

}
