/*
 * Application entry point that records launch data. On a first launch with an empty notes
 * directory it also applies default preferences and a theme.
 */
package ru.dalvilix.safenotelite;

import android.app.Application;

import com.vs.log.Log;

import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.ThemeUtil;

public class MyApplication extends Application {

	private static final String TAG = "MyApplication";
	public static boolean IS_MAIN_PROCESS;

	@Override
	public void onCreate() {
		try {
			super.onCreate();

			// Read before onApplicationCreate, which stores the first-launch time and would make
			// this false.
			boolean is_first_launch = App.isFirstLaunch(getApplicationContext());
			App.onApplicationCreate(getApplicationContext());

			Log.d(TAG, "onCreate: 1");

			ProLite.firebase.onAppCreate();

			Log.d(TAG, "onCreate: 2");

			AppPrefs prefs = new AppPrefs(getApplicationContext());
			String[] app_dir_files = AppPrefs.getNotesDir(getApplicationContext()).list();
			if (app_dir_files.length == 0) {
				// Defaults apply only when the notes directory is empty and no launch time had
				// been stored before.
				if (is_first_launch) {
					// first launch after installation: apply default settings
					prefs.set_pass_enabled(false);
					prefs.set_lock_interval(40);
					prefs.set_menu_location_top(false); // bottom
					prefs.set_show_file_ext(false);
					ThemeUtil.setThemeId(getApplicationContext(), ProLite.isLite(getApplicationContext()) ? 0 : 2);
				}

			}

		} catch (Throwable e) {
			// Any exception above is only logged, so the remaining setup steps are skipped without
			// crashing the app.
			Log.d(TAG, "onCreate: " + e.getMessage());
		}
	}


}
