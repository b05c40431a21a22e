/*
 * Shows a radio-style list built from a ListView and a ListRadioAdapter instead of the builder's
 * own choice list, and reports the tapped index or a Cancel press to IResult. The adapter pulls
 * its items and forwards taps through Callbacks_ListRadioAdapter. The created dialog is kept in a
 * field so the tap handler can close it.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.adapter.ListRadioAdapter;

public class DlgListRadio3 {
    private static final String TAG = DlgListRadio3.class.getSimpleName();
    /**
     * Assigned near the end of show(); item taps can arrive only after the dialog is shown, so it
     * is set by then.
     */
    private AlertDialog dialog;
    private int mSelectedPos;

    public void show(Activity context, String title, String[] items, int selected_pos, IResult result) {
        this.mSelectedPos = selected_pos;
        ListView lv = new ListView(context);
        ListRadioAdapter adapter = new ListRadioAdapter(context, selected_pos, new ListRadioAdapter.Callbacks_ListRadioAdapter() {
            @Override
            public String[] getItems() {
                return items;
            }

            @Override
            public void onItemClick(int pos) {
                try {
                    // The dismiss runs before the result, so the dialog is gone even if the
                    // callback throws.
                    dialog.dismiss();
                    result.onBnOkCancel(true, pos);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    DlgError.show(context, e, null);
                }
            }
        });
        lv.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(lv);
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            try {
                // Cancel reports the selection passed to show(), kept in mSelectedPos.
                result.onBnOkCancel(false, mSelectedPos);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                DlgError.show(context, e, null);
            }
            dialogInterface.dismiss();
        });
        builder.setCancelable(true);

        if (!StringUtil.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
    }

    public interface IResult {
        public void onBnOkCancel(boolean ok, int item) throws Exception;
    }
}
