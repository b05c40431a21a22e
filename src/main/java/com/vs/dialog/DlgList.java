/*
 * Offers a choice from a list. addItem collects labels in order, and show hands them to the
 * builder as an array. A tap goes through Dlg.run with the tap's position, so a throwing CbI
 * reaches the consumer given to Dlg.list, or DlgError.
 */
package com.vs.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items plus a Cancel button. A tap closes the list and passes the item's 0-based
 * position in addItem order. Not cancelable unless cancelable(true) is set.
 */
public class DlgList {
    private final Activity a;
    private final Consumer<Throwable> error;
    private final AlertDialog.Builder b;
    private final List<String> items = new ArrayList<>();
    private Dlg.CbI ok;

    DlgList(Activity a, Consumer<Throwable> error) {
        this.a = a;
        this.error = error;
        // The list cannot be cancelled from the start; cancelable(true) overrides this.
        b = new AlertDialog.Builder(a).setCancelable(false);
    }

    public DlgList addItem(int res) {
        return addItem(a.getString(res));
    }

    public DlgList addItem(String item) {
        items.add(item);
        return this;
    }

    public DlgList title(int res) {
        b.setTitle(res);
        return this;
    }

    public DlgList cancelable(boolean cancelable) {
        b.setCancelable(cancelable);
        return this;
    }

    public DlgList ok(Dlg.CbI cb) {
        ok = cb;
        return this;
    }

    public void show() {
        // The items are copied to an array at show, so items added later do not appear. For items
        // A, B and C, a tap on B passes 1.
        b.setItems(items.toArray(new String[0]), (d, which) -> Dlg.run(a, error, () -> ok.exec(which)));
        b.setNegativeButton(android.R.string.cancel, null);
        b.show();
    }
}
