/*
 * Is the shared base of the text-field dialogs. The constructor builds an AlertDialog builder
 * whose view is a vertical box. Subclasses add EditTexts to the box through field() and implement
 * onOk, and show wires the buttons. The self type T lets inherited setters return the subclass, so
 * calls can be chained.
 */
package com.vs.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

/**
 * Text fields with OK and Cancel. OK closes the dialog and calls onOk; what it throws goes to
 * error(...), else to DlgError. T is the builder type the setters return.
 */
@SuppressWarnings("unchecked")
abstract class DlgBase<T extends DlgBase<T>> {
    final Activity a;
    final AlertDialog.Builder b;
    final LinearLayout box;
    private Consumer<Throwable> error;

    DlgBase(Activity a) {
        this.a = a;
        b = new AlertDialog.Builder(a);
        box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels: 50 left and right, 25 on top, none below.
        box.setPadding(50, 25, 50, 0);
        b.setView(box);
    }

    public T title(int res) {
        b.setTitle(res);
        return (T) this;
    }

    public T title(String title) {
        b.setTitle(title);
        return (T) this;
    }

    /** Whether back and outside taps close the dialog. */
    public T cancelable(boolean cancelable) {
        b.setCancelable(cancelable);
        return (T) this;
    }

    public T error(Consumer<Throwable> cb) {
        error = cb;
        return (T) this;
    }

    EditText field() {
        EditText et = new EditText(a);
        // Fields appear in the order they are created. Subclass field initialisers run after this
        // constructor, so box already exists when they call this.
        box.addView(et);
        return et;
    }

    abstract void onOk() throws Exception;

    public void show() {
        b.setNegativeButton(android.R.string.cancel, null);
        // The lambda reads error when OK is pressed, so a consumer set with error(...) after show
        // still applies.
        b.setPositiveButton(android.R.string.ok, (d, which) -> Dlg.run(a, error, this::onOk));
        b.show();
    }
}
