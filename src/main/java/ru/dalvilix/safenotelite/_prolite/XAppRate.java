/*
 * Thin holder that builds an AppRater in onCreate and forwards onStart to it, so onCreate has to
 * run first.
 */
package ru.dalvilix.safenotelite._prolite;

import android.app.Activity;

import com.vs.apprate.AppRater;

public class XAppRate {

    private AppRater appRater;

    /**
     * Each call replaces any rater built by an earlier call.
     */
    public void onCreate(Activity $, int appIconResId, String appName) {
        appRater = new AppRater($, appIconResId, appName);
    }

    public void onStart() {
        appRater.onStart();
    }
}
