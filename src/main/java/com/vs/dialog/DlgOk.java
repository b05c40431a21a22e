/*
 * Shows a message with a single OK button. Setters change the builder directly. show attaches the
 * button, whose press runs the ok callback through Dlg.run with no error consumer, so a throwing
 * callback opens DlgError.
 */
package com.vs.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import ru.dalvilix.safenotelite.util.web.WebLink;

public class DlgOk {

    private Activity context;
    private AlertDialog.Builder builder;

    public DlgOk(Activity context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // Not cancelable by default, so OK is the only way out unless cancelable(true) is set.
        builder.setCancelable(false);
    }

    // Callback
    private Dlg.Cb0 ok;

    public DlgOk ok(Dlg.Cb0 ok) {
        this.ok = ok;
        return this;
    }

    public DlgOk title(String text) {
        builder.setTitle(text);
        return this;
    }

    public DlgOk title(int resId) {
        builder.setTitle(resId);
        return this;
    }

    public DlgOk message(String text) {
        builder.setMessage(text);
        return this;
    }

    public DlgOk message(int id) {
        builder.setMessage(id);
        return this;
    }

    /** Renders simple tags such as {@code <br>} and {@code <b>}. */
    public DlgOk messageHtml(String html) {
        builder.setMessage(WebLink.fromHtml(html));
        return this;
    }

    public DlgOk cancelable(boolean b) {
        builder.setCancelable(b);
        return this;
    }

    public void show() {
        // A null ok is allowed; OK then only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> Dlg.run(context, null, ok));
        builder.create().show();
    }
}
