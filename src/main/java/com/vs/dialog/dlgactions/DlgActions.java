/*
 * Builds and shows a list-style alert dialog of Act entries. Callers chain addItem or addItems,
 * title and hideCancel, then call show. show drops entries marked off, wraps the rest in a
 * ListActionAdapter inside a ListView, and builds the dialog from one builder kept for the
 * object's lifetime. A tapped row runs its trigger and then cancels the dialog. An exception from
 * the trigger is caught by the adapter's click listener and reaches errorConsumer, and the dialog
 * stays open.
 */
package com.vs.dialog.dlgactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

public class DlgActions {
    private final AlertDialog.Builder dialogBuilder;
    private final List<Act> _actions;
    private String _title;
    private final Activity activity;
    /**
     * Assigned in show and read by the row-click callback, which can only fire once the dialog is
     * showing.
     */
    private AlertDialog dialog;
    private boolean _hideCancel;
    private final Consumer<Throwable> errorConsumer;

    public DlgActions(Activity activity, Consumer<Throwable> errorConsumer) {
        this.activity = activity;
        this.errorConsumer = errorConsumer;
        _actions = new ArrayList<>();
        dialogBuilder = new AlertDialog.Builder(activity);
    }

    public DlgActions addItem(Act act) {
        _actions.add(act);
        return this;
    }

    public DlgActions addItems(List<Act> acts) {
        _actions.addAll(acts);
        return this;
    }

    public DlgActions title(String title) {
        _title = title;
        return this;
    }

    public DlgActions title(int title) {
        _title = activity.getString(title);
        return this;
    }

    public DlgActions hideCancel(boolean hideCancel) {
        _hideCancel = hideCancel;
        return this;
    }

    public void show() {
        // Filtered copy: the click callback indexes into this list, so a row position maps to the
        // shown entries, not to _actions.
        List<Act> actsToRender = new ArrayList<>();
        for (Act act : _actions) {
            if (!act.off) {
                actsToRender.add(act);
            }
        }

        ListView lv = new ListView(activity);
        ListActionAdapter adapter = new ListActionAdapter(activity,
                actsToRender.toArray(new Act[actsToRender.size()]),
                new ListActionAdapter.ListActionAdapter_Callbacks() {
                    @Override
                    public void onItemClick(int idx) throws Exception {
                        // If trigger throws, the cancel below is skipped and the error travels to
                        // errorConsumer.
                        actsToRender.get(idx).trigger.run();
                        dialog.cancel();
                    }

                    @Override public void error(Throwable err) {
                        errorConsumer.accept(err);
                    }

                    @Override public void onBnCancel() {

                    }
                });
        lv.setAdapter(adapter);

        dialogBuilder.setView(lv);

        if (!_hideCancel) {
            dialogBuilder.setNegativeButton(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        }
        dialogBuilder.setCancelable(true);

        // A null or empty title adds no title view at all.
        if (_title != null && !_title.equals("")) {
            TextView title = new TextView(dialogBuilder.getContext());
            title.setText(_title);
            title.setTextColor(ContextCompat.getColor(dialogBuilder.getContext(), android.R.color.black));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            dialogBuilder.setCustomTitle(title);
            title.setPadding(40, 20, 20, 40);
        }

        dialog = dialogBuilder.create();
        dialog.show();
        // getButton only has a button once the dialog is shown, so the color is set after show; it
        // is skipped when no negative button was added.
        if (!_hideCancel) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#1E90FF"));
        }
    }


}
