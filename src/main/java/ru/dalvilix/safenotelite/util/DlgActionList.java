/*
 * Builds and shows a dialog listing BaseAction items, with divider rows and a cancel button. Items
 * and the title are collected first, and show then creates the ListView, ListActionAdapter and
 * AlertDialog together. Tapping a row that is not a divider runs its action and closes the dialog.
 */
package ru.dalvilix.safenotelite.util;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.adapter.ListActionAdapter;
import ru.dalvilix.safenotelite.util.action.BaseAction;

@SuppressWarnings({"unused"})
public class DlgActionList {
    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private List<BaseAction> items;

    public DlgActionList(Context ctx) {
        context = ctx;
        builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        items = new ArrayList<>();
    }

    public void addItem(BaseAction b) {
        items.add(b);
    }

    public void addDivider() {
        // Dividers are BaseActions that report isDivider and do nothing, so clicks on them are
        // ignored.
        items.add(new BaseAction() {
            @Override
            public boolean isDivider() {
                return true;
            }

            @Override
            public void performAction(Object[] args) {

            }
        });
    }

    public DlgActionList title(String title) {
        builder.setTitle(title);
        return this;
    }

    public DlgActionList title(int title) {
        builder.setTitle(title);
        return this;
    }

    public void items(List<BaseAction> items) {
        // Replaces the whole list, dropping items added earlier through addItem or addDivider.
        this.items = items;
    }


    public void show() {
        ListView listView = new ListView(context);
        ListActionAdapter adapter = new ListActionAdapter(R.layout.dlg_list_action, R.layout.row_action, context, items, (pos) -> {
            // dialog is always set by the time this runs, because rows can be tapped only after
            // dialog.show.
            if (!items.get(pos).isDivider()) {
                // performAction is called with no arguments here.
                items.get(pos).performAction();
                dialog.cancel();
            }
        });
        listView.setAdapter(adapter);
        builder.setView(listView);
        builder.setNegativeButton(android.R.string.cancel, (dlg, which) -> {
            dlg.dismiss();
        });
        dialog = builder.create();
        dialog.show();
        // Dialog buttons exist only once the dialog is shown, so the colour is set after show.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeUtil.getButtonTextColor(builder.getContext()));
    }
}
