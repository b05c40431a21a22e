/*
 * Shows a single-choice radio list with one item preselected. A tap reports ok=true with the
 * tapped index, and Cancel reports ok=false with the original selection.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

public class DlgListRadio {
    private final static String TAG = DlgListRadio.class.getSimpleName();

    public void show(final Activity context, String title, String[] items, final int selected_pos, final IResult result) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Here cancel() is inside the try, so if the callback throws, the dialog stays open and
        // the error is reported.
        builder.setSingleChoiceItems(items, selected_pos, (dialog, item) -> {
            try {
                result.onBnOkCancel(true, item);
                dialog.cancel();
            } catch (Exception e) {
                Log.e(TAG, "", e);
                DlgError.show(context, e, null);
            }
        });

        if (!StringUtil.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }

        // Press button Cancel
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            try {
                // Reports the starting selected_pos, since any tap on an item already closes the
                // dialog.
                result.onBnOkCancel(false, selected_pos);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                DlgError.show(context, e, null);
            }
            dialogInterface.dismiss();
        });
        // Dismissing by back or an outside tap calls no callback.
        builder.setCancelable(true);
        builder.show();
    }

    public interface IResult {
        public void onBnOkCancel(boolean ok, int item) throws Exception;
    }
}
