/*
 * Configures Firebase Remote Config at app start: a one-hour minimum fetch interval, the caller's
 * default values, then a fetch that activates the fetched values on success. Every step is
 * asynchronous and outcomes are only logged, so onAppCreate returns before new values apply and no
 * failure reaches the caller.
 */
package com.vs.firebase_remote_config;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;

public class FRC {
    public static FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    public static void onAppCreate(Map<String, Object> defaults) {
        try {
            Log.d("FRC",  "onAppCreate: ");

            // Used both as the settings' minimum interval and as the fetch call's expiration, in
            // seconds.
            long cacheExpiration = 60*60; // 60 minutes

            FirebaseRemoteConfigSettings cfg = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(cacheExpiration).build();

            getRemoteConfig().setConfigSettingsAsync(cfg);
            getRemoteConfig().setDefaultsAsync(defaults);

            // A fetch within an hour of the last one can be served from the cache instead of the
            // network.
            getRemoteConfig().fetch(cacheExpiration).addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        Log.d("FRC",  "Fetch Succeeded");
                        // Fetched values become visible to readers only here; until then they see
                        // defaults or earlier activated values.
                        getRemoteConfig().activate();
                        Log.d("FRC",  "After activate");
                    } else {
                        Log.d("FRC",  "Fetch Failed");
                    }
                }
                catch (Exception ee) {
                    Log.e("FRC", "fetch.addOnCompleteListener.onComplete: ", ee);
                }
            });
            Log.d("FRC",  "onAppCreate: 8");
        }
        catch (Exception e) {
            Log.e("FRC", "onAppCreate: ", e );
        }

    }
}
