/*
 * Decides once per install whether ads may start, persisting its state in "admob_prefs". It turns
 * show_ads on after enough calls and enough days since the first call, and after that it always
 * returns true.
 */
package ru.dalvilix.safenotelite.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class DayCounter {
    private static final String TAG = "DayCounter";

    public static boolean isDayToShowAds(Context context, int firstLaunchDelay, int launches_count) {

        Log.d(TAG, "isDayToShowAds: ");

        SharedPreferences sharedPreferences = context.getSharedPreferences("admob_prefs", Context.MODE_PRIVATE);
        // Once show_ads is true, the counting below is skipped.
        boolean adsEnabled = sharedPreferences.getBoolean("show_ads", false);
        if (!adsEnabled) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            long firstLaunchDate = sharedPreferences.getLong("first_launch_date", 0);
            // A stored 0 means no first date yet, so the first call records the current time.
            if (firstLaunchDate == 0) {
                firstLaunchDate = System.currentTimeMillis();
                editor.putLong("first_launch_date", firstLaunchDate);
            }
            // Each call counts as a launch. The stored count is capped at launches_count, so with
            // launches_count = 3 the stored values run 1, 2, 3, 3, and so on.
            long launchCount = sharedPreferences.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", Math.min(launches_count, launchCount));
            // enough launches and at least firstLaunchDelay days since the first launch
            if (launchCount >= launches_count
                    && System.currentTimeMillis() >= firstLaunchDate + firstLaunchDelay * 24 * 60 * 60 * 1000.0) {
                editor.putBoolean("show_ads", true);
                adsEnabled = true;
            }
            editor.apply();
        }

        Log.d(TAG, "isDayToShowAds: " + adsEnabled);

        return adsEnabled;
    }
}
