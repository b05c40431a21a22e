/*
 * Shows an error in an alert that cannot be cancelled, with two buttons. One closes it; the other
 * opens a mail app with the text as body and a subject describing the build and the device. The
 * Throwable overloads turn the error into text with its stack trace, then call the String
 * overload, which builds the dialog. An optional ICallback runs on either button press.
 */
package com.vs.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * All members are static, and nothing is kept between calls.
 */
public class DlgError {
    private static final String TAG = DlgError.class.getSimpleName();

    /**
     * Runs on a button press; a failure in it is caught and logged there.
     */
    public interface ICallback {
        void exec();
    }

    /**
     * Does nothing without an activity. The message is the exception's message, a blank line, then
     * its stack trace. If building that fails, only the message is shown.
     */
    public static void show(Activity activity, Throwable error, ICallback action) {
        if (activity == null) {
            return;
        }
        // Declared outside the try so that finally can close it on both paths.
        PrintWriter pw = null;
        try {
            StringWriter errors = new StringWriter();
            pw = new PrintWriter(errors);
            // printStackTrace writes the exception's toString before the frames, so the message
            // also heads err.
            error.printStackTrace(pw);

            String err = errors.toString();
            // A null message shows as the text null.
            String msg = error.getMessage() + "\n\n" + err;
            show(activity, msg, action);
        } catch (Exception ex) {
            Log.e(TAG, "show: ", ex);
            String msg = error.getMessage();
            // This fallback also reaches the dialog, so the user always sees something while the
            // activity exists.
            show(activity, msg, action);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }


    /**
     * The message, a blank line, then the error's stack trace.
     */
    public static void show(Activity activity, String msg, Throwable error, ICallback callback) {
        StringWriter errors = new StringWriter();
        // error must not be null here, unlike the activity check in the overload above.
        error.printStackTrace(new PrintWriter(errors));
        show(activity, msg + "\n\n" + errors, callback);
    }

    public static void show(Activity activity, String msg, ICallback callback) {
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle("Ошибка");
        dlg.setMessage(msg);
        dlg.setCancelable(false);
        // A failing callback is logged and swallowed, so the dialog is still dismissed.
        dlg.setPositiveButton(android.R.string.cancel, (dialog, which) -> {
            if (callback != null) {
                try {
                    callback.exec();
                } catch (Exception e) {
                    Log.d(TAG, "", e);
                }
            }
            dialog.cancel();
        });
        dlg.setNegativeButton("Email разработчику", (dialog, which) -> {
            try {
                // Package info supplies the version code for the subject line.
                final PackageManager pm = activity.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);

                // The subject carries the app name, version code, device, OS release and SDK
                // level, so a report identifies the build and device. The body is msg.
                String title = getApplicationName(activity) + " - "
                        + PackageInfoCompat.getLongVersionCode(pi) + " - " + getDeviceName() + " - "
                        + Build.VERSION.RELEASE
                        + " - " + Build.VERSION.SDK_INT;
                String email = "developer@mail.example";
                // The single address goes into EXTRA_EMAIL as an array, as ACTION_SEND expects.
                email(activity, new String[] { email }, title, msg);
                // The callback runs only if the mail intent started. Any exception skips it, but
                // the dialog still closes.
                if (callback != null) {
                    callback.exec();
                }
            } catch (Exception e) {
                // One catch covers a missing package, no mail app and a throwing callback alike.
                Log.e(TAG, "", e);
            }

            // Reached on every path, so the dialog always closes after this button.
            dialog.cancel();
        });
        dlg.create().show();
    }

    private static String getDeviceName() {
        // Avoids repeating the maker. "Acme" with model "Acme X1" gives "Acme X1", and with model
        // "X1" also gives "Acme X1". The check is case-sensitive.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private static void email(Context context, String[] emailTo, String emailSubject, String emailText) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type limits the handlers to mail apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        // If no app matches, startActivity throws, and the caller's catch logs it.
        context.startActivity(emailIntent);
    }

    private static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label is a literal string rather than a resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

}
