/*
 * Static app-wide helpers. They record first-launch data in default shared preferences, restart
 * the process and open links in a browser. They also report device and version strings and check
 * whether given packages are installed. The only state they share is the preference keys that
 * onApplicationCreate writes and isFirstLaunch reads.
 */
package ru.dalvilix.safenotelite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.vs.log.Log;

import java.util.List;

import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.share.XShare;

public class App {

	private static final String TAG = "AppX";

	/**
	 * Starts a fresh instance of the current activity class, then ends the app's own process with
	 * killProcess and System.exit, so in-memory state does not survive the restart.
	 */
	public static void restart(Activity a) {
		Intent intent = new Intent(a, a.getClass());  // same activity class, started anew
		a.startActivity(intent);   // Start new Activity
		int myPid = android.os.Process.myPid();
		android.os.Process.killProcess(myPid);   // Kill current Process (in our case our App)
		System.exit(0);
	}

    /**
     * A caller that needs the first-launch answer must ask isFirstLaunch before this, because the
     * commit below writes app_first_launch_time and isFirstLaunch returns false from then on.
     */
    public static void onApplicationCreate(Context ctx) {
        // stores the app's first launch time and version
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("current_app_version_code", getAppVersionCode());
        if (App.isFirstLaunch(ctx)) {
            e.putLong("app_first_launch_time", System.currentTimeMillis());
            // Stored as a long while current_app_version_code is stored as an int, so readers must
            // use the matching getters.
            e.putLong("app_first_launch_version_code", getAppVersionCode());
            e.putString("app_first_launch_version_name", getAppVersionName());
        }

        e.commit();
    }

    public static boolean isFirstLaunch(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        long v = sp.getLong("app_first_launch_time", -1);
        // True until onApplicationCreate has stored a launch time; -1 is the default for the
        // missing key.
        return -1 == v;
    }

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker: manufacturer "Maker" with model "Maker M1" gives "Maker M1",
		// and with model "M1" it also gives "Maker M1"; the prefix test is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	/**
	 * Hard-coded rather than read from the package manager; onApplicationCreate stores it as both
	 * the current and the first-launch version code.
	 */
	public static Integer getAppVersionCode() {
		return 44;
	}

	public static String getAppNameC() {
		Log.d(TAG, "getAppNameC");
		return "(C) Notepad";
	}

	public static String getAppName() {
		return "2022.03.22-free";
	}

	public static String getDeveloperName(Activity a) {
		Log.d(TAG, "getDeveloperName");
		return a.getString(R.string.developer_name);
	}

	public static Uri getMarketUri(Activity a) {
		// The store link resource is chosen by ProLite.isLite.
		int res_id = ProLite.isLite(a) ? R.string.help_safenotelite_link_market : R.string.help_safenote_link_market;
		return Uri.parse(a.getString(res_id));
	}

	public static Uri getMarketUri_All(Activity a) {
		return Uri.parse(a.getString(R.string.help_all_apps_link_market));
	}

	/**
	 * Opens the link only if some activity can handle ACTION_VIEW for it; otherwise it shows the
	 * help_no_account text in an OK dialog, so startActivity is never called without a handler.
	 */
	public static void goToLink(String link, Activity a) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		PackageManager manager = a.getPackageManager();
		List<ResolveInfo> resolves = manager.queryIntentActivities(browserIntent, 0);
		if (resolves.size() > 0) {
			a.startActivity(browserIntent);
		} else {
			DlgOk.show(a, a.getString(R.string.help_no_account), null);
		}
	}

	/**
	 * Same check as the String overload, with the link read from a string resource.
	 */
	public static void goToLink(int res_id, Activity a) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(a.getString(res_id)));
		PackageManager manager = a.getPackageManager();
		List<ResolveInfo> resolves = manager.queryIntentActivities(browserIntent, 0);
		if (resolves.size() > 0) {
			a.startActivity(browserIntent);
		} else {
			DlgOk.show(a, a.getString(R.string.help_no_account), null);
		}
	}

	public static void goToLink(Uri u, Activity a) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, u);
		PackageManager manager = a.getPackageManager();
		List<ResolveInfo> resolves = manager.queryIntentActivities(browserIntent, 0);
		if (resolves.size() > 0) {
			a.startActivity(browserIntent);
		} else {
			DlgOk.show(a, a.getString(R.string.help_no_account), null);
		}
	}

	/**
	 * Delegates to XShare.isPackageInstalled with a fixed package name; the three similar methods
	 * below differ only in that name.
	 */
	public static boolean isSafePhotoLiteInstalled(Activity a) {
		return XShare.isPackageInstalled("ru.dalvilix.safephotolite", a);
	}

	public static boolean isSafePhotoProInstalled(Activity a) {
		return XShare.isPackageInstalled("ru.dalvilix.safephoto", a);
	}

	public static boolean isSafeMessageLiteInstalled(Activity a) {
		return XShare.isPackageInstalled("ru.dalvilix.safemessagelite", a);
	}

	public static boolean isSafeMessageProInstalled(Activity a) {
		return XShare.isPackageInstalled("ru.dalvilix.safemessage", a);
	}

	/**
	 * Returns a new AppPrefs on every call rather than a shared instance.
	 */
	public static AppPrefs getPrefs(Activity a) {
		return new AppPrefs(a);
	}

	public static String getAppVersionName() {
		return "2022.03.22-free";
	}

}
