/*
 * Static helpers for single-button message dialogs. Only the three-argument showPlainText builds
 * its dialog here; the other overloads forward to DlgOkNo with the same arguments or with a null
 * result.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;

public class DlgOk {


    private static final String TAG = DlgOk.class.getSimpleName();

    public static void showPlainText(final Activity context, String message) {
        DlgOkNo.showPlainText(context, message, null);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so OK is the only way out. A null
     * result is allowed and simply closes the dialog.
     */
    public static void showPlainText(final Activity context, String message, final DlgOkNo.IResult result) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setMessage(message);
        adb.setCancelable(false);
        adb.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            try {
                if (result != null)
                    result.onBnOkNoClick(true);
                // Inside the try, so a throwing callback leaves the dialog open while the error is
                // reported.
                dialogInterface.cancel();
            } catch (Throwable e) {
                Log.e(TAG, "", e);
                DlgError.show(context, e, null);
            }
        });
        adb.create().show();
    }

    public static void show(Activity context, String message) {
        DlgOkNo.show(context, message, null);
    }

    public static void show(Activity context, String message, final DlgOkNo.IResult result) {
        DlgOkNo.show(context, message, result);
    }
}
