/*
 * Static helper that shows a tappable list of strings and reports either the chosen index or a
 * Cancel press to an IResult.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

public class DlgList {
    private final static String TAG = DlgList.class.getSimpleName();

    public static void show(Activity context, String title, String[] items, final IResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // which is the zero-based index of the tapped item. cancel() sits outside the try, so the
        // dialog closes even when onItemClick throws.
        builder.setItems(items, (dialog, which) -> {
            try {
                result.onItemClick(which);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                DlgError.show(context, e, null);
            }
            dialog.cancel();
        });
        // Press button Cancel
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            try {
                result.onBnCancel();
            } catch (Exception e) {
                Log.e(TAG, "", e);
                DlgError.show(context, e, null);
            }
            dialogInterface.dismiss();
        });
        // A null or empty title leaves the dialog untitled.
        if (!StringUtil.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        // Back or an outside tap closes the dialog without calling either callback.
        builder.setCancelable(true);
        builder.show();
    }

    public interface IResult {
        public void onItemClick(int pos);

        public void onBnCancel();
    }
}
