/*
 * Serves one shared map of defaults. A string default such as "true" or "5" reads as false or 0
 * here, unlike Firebase, which parses it.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Firebase Remote Config (not served by any registry), only the members the app calls.
 * It serves the values given to setDefaultsAsync. There is no server: fetch fails, nothing is activated.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> mValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The settings only govern fetching, which never reaches a server here. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        mValues.putAll(defaults);
    }

    /** A task that completes unsuccessfully. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(new IOException("No remote config server"));
    }

    /** Nothing was fetched, so there is nothing to activate. */
    public void activate() {
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(mValues.get(key));
    }

    public long getLong(String key) {
        Object v = mValues.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public String getString(String key) {
        Object v = mValues.get(key);
        return v == null ? "" : v.toString();
    }
}
