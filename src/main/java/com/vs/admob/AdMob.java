/*
 * Shows or hides a banner AdView and its container according to connectivity, tied to an
 * activity's lifecycle. onResume looks up both views once, optionally defers to DayCounter, then
 * registers a NetworkState listener whose callbacks show and load the banner on Wi-Fi or mobile
 * data and pause and hide it otherwise. onPause stops listening and pauses the view; onDestroy
 * destroys it.
 */
package com.vs.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vs.log.Log;

public class AdMob {

    private static final String TAG = AdMob.class.getSimpleName();

    private final int adViewResId;
    private final int adContainerResId;
    private final NetworkState networkState;
    private AdView mAdView;
    private View mAdContainer;


    public static void onAppCreate(Context context, String testDeviceId) {
    }

    public AdMob(int adViewResId, int adContainerResId) {
        this.adViewResId = adViewResId;
        this.adContainerResId = adContainerResId;

        networkState = new NetworkState();
    }

    /**
     * With check true, each call counts one launch in DayCounter and keeps the banner hidden until
     * that gate opens; with check false the gate and its counting are skipped.
     */
    public void onResume(final Activity activity, boolean check) {
        Log.d(TAG, "onResume");

        if (mAdView == null) {
            mAdView = activity.findViewById(adViewResId);
        }
        if (mAdContainer == null) {
            mAdContainer = activity.findViewById(adContainerResId);
        }

        if (check && !DayCounter.isDayToShowAds(activity)) {
            Log.d(TAG, "onResume: isDayToShowAds = false");
            show(false);
            return;
        }

        Log.d(TAG, "onResume: ready to show");
        // Showing waits for the connectivity broadcast; because that broadcast is sticky,
        // registering delivers the current state right away.
        networkState.onResume(activity, new NetworkState.ICallback() {
            @Override
            public void connectWifi() {
                AdMob.this.show(true);
            }

            @Override
            public void connectMobile() {
                AdMob.this.show(true);
            }

            @Override
            public void connectNo() {
                AdMob.this.show(false);
            }

            @Override
            public void exception(Exception e) {
                // Errors while reading the network state hide the banner instead of propagating.
                AdMob.this.show(false);
            }
        });
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
        // A null activity skips unregistering, but the view is still paused.
        if (activity != null) {
            networkState.onPause(activity);
        }

        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * True reveals both views and resumes the ad; false pauses it and collapses both views to
     * GONE.
     */
    private void show(boolean ready) {
        Log.d(TAG, "show: " + ready);
        if (ready) {
            mAdContainer.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);

            // An ad that is still loading is resumed instead of being requested again, so repeated
            // broadcasts do not restart the load. Otherwise the paused view is resumed and reloaded.
            if (mAdView.isLoading()) {
                mAdView.resume();
            } else {
                mAdView.resume();
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

        } else {
            if (mAdView != null) {
                mAdView.pause();
                mAdView.setVisibility(View.GONE);
            }
            mAdContainer.setVisibility(View.GONE);
        }
    }

}
