/*
 * Checks for companion packages through PackageManager. isProInstalled is true only when the given
 * package is installed and signed with the same certificates as this app; isPackageInstalled
 * reports presence alone, mapping NameNotFoundException to false.
 */
package com.vs.admob;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vs.log.Log;

public class ProKey {
    private static final String TAG = ProKey.class.getSimpleName();


    public static boolean isProInstalled(Context context, String proPackage) {
        return (PackageManager.SIGNATURE_MATCH ==
                context.getPackageManager().checkSignatures(
                        context.getPackageName(), proPackage));
    }


    static boolean isPackageInstalled(String packagename, Context context) {
        Log.d(TAG, "isPackageInstalled: ");
        try {
            context.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
