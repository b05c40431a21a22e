/*
 * Shows a rate-this-app dialog once the app has been started enough times over enough days, and
 * stores the user's answer in the private "rate_app" preferences. onStart() counts launches and
 * records the time of the first start, then calls show() once both limits are met. show() inflates
 * the dialog and sends its three buttons through one debounced listener to doOnClick().
 * doOnClick() updates the same preferences and closes the dialog. Setting "dont_show_again" ends
 * all prompting, while resetting "launch_count" and "date_first_launch" restarts the wait.
 */
package com.vs.apprate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Usage:
 * protected void onStart() {
 * super.onStart();
 * new AppRater(this, R.drawable.app_icon, appName).onStart();
 * }
 */
public class AppRater {
    private static final String TAG = "AppRater";

    /**
     * Both limits must be reached before the prompt: at least 7 starts and at least 5 days since
     * the first recorded start.
     */
    private static final int DAYS_UNTIL_PROMPT = 5;
    private static final int LAUNCH_UNTIL_PROMPT = 7;

    private Activity activity;
    /**
     * Holds the last dialog built by show(), so a visible prompt is not built twice and close()
     * can cancel it.
     */
    private AlertDialog dialog;
    private int mAppIconResId;
    String mAppName;

    public AppRater(Activity activity, int appIconResId, String appName) {
        this.activity = activity;
        mAppIconResId = appIconResId;
        mAppName = appName;
    }

    public void onStart() {
        Log.d(TAG, "onStart: ");

        SharedPreferences prefs = activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The count rises before the checks, so the start that reaches the limit also counts; on
        // the seventh start the stored 6 becomes 7 and passes the test below.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
        // Zero means no start has been recorded yet, so the first call stores the current time,
        // which then stays fixed until "Later" resets it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
        }

        if (launch_count >= LAUNCH_UNTIL_PROMPT) {
            // 5 * 24 * 60 * 60 * 1000 is 432,000,000 ms, which still fits in int arithmetic before
            // it is added to the long. If 7 starts come before the fifth day, the count keeps
            // rising and the prompt appears on the first start after that day.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                show();
            }
        }
        // The preferences are written asynchronously after show(), so the new count is saved
        // whether or not the prompt appears.
        editor.apply();
    }

    private void close() {
        // dialog is non-null here because close() is reached only from clicks on views of the
        // dialog that show() created.
        dialog.cancel();
    }

    private void show() {
        Log.d(TAG, "show()");

        Log.d(TAG, "1");

        // A dialog still visible from an earlier onStart() is left alone, so repeated starts while
        // the prompt is up do not stack copies.
        boolean isShowing = false;
        if (dialog == null) Log.d(TAG, "dialog == null");
        else if (!dialog.isShowing()) Log.d(TAG, "!dialog.isShowing()");
        else {
            isShowing = true;
        }

        if (!isShowing) {
            Log.d(TAG, "doShow");
            View dlgView = activity.getLayoutInflater().inflate(R.layout.dlg_apprater, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dlgView);
            // The dialog is not cancelable, so back or an outside touch does not dismiss it; only
            // the three buttons end the prompt.
            builder.setCancelable(false);

            ((ImageView) dlgView.findViewById(R.id.vAppIcon)).setImageResource(mAppIconResId);
            dlgView.findViewById(R.id.dlg_gprate_rate_now).setOnClickListener(clickListener);
            dlgView.findViewById(R.id.dlg_gprate_later).setOnClickListener(clickListener);
            dlgView.findViewById(R.id.dlg_gprate_no_thanks).setOnClickListener(clickListener);

            ((TextView) dlgView.findViewById(R.id.dlg_gprate_title)).setText(Strings.rate(this));
            ((TextView) dlgView.findViewById(R.id.dlg_gprate_desc)).setText(Strings.rate_desc(this));

            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * One instance serves all three buttons, so OCL's 500 ms guard also drops a click on a
     * different button that follows within that time.
     */
    private OCL clickListener = new OCL() {
        @Override
        public void onC(View v) {
            doOnClick(v);
        }
    };

    private void doOnClick(View v) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (v.getId() == R.id.dlg_gprate_rate_now) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                List<ResolveInfo> otherApps = activity.getPackageManager().queryIntentActivities(goToMarket, 0);
                // Only a successful hand-off to the market link sets "dont_show_again". When no
                // installed activity can open the link, the message dialog is shown and the
                // counters are left as they are, so the prompt returns on the next start.
                if (otherApps.size() > 0) {
                    editor.putBoolean("dont_show_again", true);
                    editor.apply();
                    activity.startActivity(goToMarket);
                } else {
                    new DlgOk(activity).message(Strings.rate_no_account(this)).show();
                }
                close();
            } else if (v.getId() == R.id.dlg_gprate_later) {
                // Restarts both limits: the prompt now needs another 7 starts and another 5 days
                // counted from now.
                editor.putLong("date_first_launch", System.currentTimeMillis());
                editor.putLong("launch_count", 0);
                editor.commit();
                close();
            } else if (v.getId() == R.id.dlg_gprate_no_thanks) {
                editor.putBoolean("dont_show_again", true);
                editor.commit();
                close();
            }
        }
        catch (Exception e) {
            // Any failure is only logged; if it happens before close(), the dialog stays open for
            // another choice.
            Log.e(TAG, "doOnClick:", e);

        }
    }

    /**
     * Builds the dialog texts from resources. rate() appends the app name after a space, while
     * rate_desc() passes the name as a format argument to its string resource.
     */
    static class Strings {
        static String rate(AppRater ar) {
            return ar.activity.getString(R.string.rate) + " " + ar.mAppName;
        }

        static String rate_desc(AppRater ar) {
            return ar.activity.getString(R.string.rate_desc, ar.mAppName);
        }

        static String rate_no_account(AppRater ar) {
            return ar.activity.getString(R.string.rate_no_account);
        }
    }
}
