/*
 * Checks and requests external-storage write access for one activity. The request goes out with
 * code 7001. The activity must pass its onRequestPermissionsResult here, and this object only logs
 * the outcome.
 */
package ru.dalvilix.safenotelite.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vs.log.Log;

/**
 * Checks and asks for runtime permissions. After a grant the user repeats the action.
 */
public class XPermission {
    private static final String TAG = "XPermission";
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 7001;

    private final Activity ac;

    public XPermission(Activity activity) {
        ac = activity;
    }

    public boolean hasPermission_WRITE_EXTERNAL_STORAGE() {
        return ContextCompat.checkSelfPermission(ac, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission_WRITE_EXTERNAL_STORAGE() {
        // The answer arrives later in the activity's onRequestPermissionsResult, not as a return
        // value.
        ActivityCompat.requestPermissions(ac, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as on an interrupted request, is logged as not granted.
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode + " granted = " + (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
    }
}
