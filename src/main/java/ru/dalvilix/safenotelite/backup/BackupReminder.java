/*
 * Decides at app start whether to show a backup reminder, using a private preferences file that
 * holds the last check time and the chosen interval index. The nested class maps that index to a
 * day count or to "off". onStart_ofApp reads both, shows a yes/later dialog once the interval has
 * passed, and resets the check time before showing it.
 */
package ru.dalvilix.safenotelite.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.controller.FragmentLauncher;
import ru.dalvilix.safenotelite.util.DlgOkCancelSkipW;

public class BackupReminder {
    private static final String PREF_NAME = "backup_reminder";
    /**
     * Index into the getValues array; 2 selects five days.
     */
    private static final int DEFAULT_DAYS_UNTIL_PROMPT_INDEX = 2;
    private static final String TAG = BackupReminder.class.getSimpleName();

    public static boolean onStart_ofApp(final TotalActivity activity) {
        Log.d(TAG, "onStart: ");

        final SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long check_date = prefs.getLong("check_date", 0);
        // Zero means no check time was ever stored, so the first launch starts the count from now
        // instead of prompting at once.
        if (check_date == 0) {
            check_date = System.currentTimeMillis();
            set_check_date(activity, check_date);
        }

        String days_until_prompt_value = days_until_prompt.getValue(activity);
        if (days_until_prompt_value.equals(activity.getString(R.string.off))) {
            return false;
        }

        // Only the "off" entry is not a number, and it returned above, so the remaining values
        // parse.
        long days_until_prompt_long = Long.parseLong(days_until_prompt_value);

        // The long factor keeps the product in long arithmetic; for example, 5 days adds
        // 432,000,000 ms to check_date.
        long prompt_date = check_date + days_until_prompt_long * 24 * 60 * 60 * 1000;
        if (System.currentTimeMillis() < prompt_date) {
            return false;
        }

        // The check time is reset before the dialog is shown, so choosing "later" waits a full
        // interval again.
        set_check_date(activity, System.currentTimeMillis());

        Log.d(TAG, "show: ");
        DlgOkCancelSkipW dlg = new DlgOkCancelSkipW(activity);
        dlg.title(R.string.backup_reminder_title);
        dlg.icon(R.drawable.ic_launcher);
        dlg.message(activity.getString(R.string.backup_reminder_desc, String.valueOf(days_until_prompt_long)));
        dlg.okBnName(R.string.yes);
        dlg.ok(() -> FragmentLauncher.launchBackup(activity));
        dlg.cancelBnName(R.string.later);
        dlg.show();
        return true;
    }

    public static void set_check_date(Activity activity, long d) {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong("check_date", d).apply();
    }

    public static class days_until_prompt {
        public static void setIndex(Context context, int index) {
            SharedPreferences prefs = (context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            prefs.edit().putInt("days_until_prompt_index", index).apply();
        }

        public static int getIndex(Context context) {
            SharedPreferences prefs = (context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return prefs.getInt("days_until_prompt_index", DEFAULT_DAYS_UNTIL_PROMPT_INDEX);
        }

        public static String[] getValues(Context context) {
            // Indices 0 to 6 are day counts and 7 is "off"; an index outside 0 to 7 makes getValue
            // throw.
            return new String[]{"1", "3", "5", "7", "14", "21", "28", context.getString(R.string.off)};
        }

        public static String getValue(Context context) {
            return days_until_prompt.getValues(context)[days_until_prompt.getIndex(context)];
        }
    }
}
