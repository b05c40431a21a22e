/*
 * Builds and shows a one-button message dialog through chained setters that write straight into a
 * single AlertDialog.Builder. show() must come last in the chain: it adds the OK button, using
 * okBnName or the platform's OK text, then creates and displays the dialog. Setters called after
 * show() do not affect the dialog already shown.
 */
package com.vs.apprate;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

class DlgOk {

    private static final String TAG = "DlgOk";
    private Context context;
    private AlertDialog.Builder builder;

    public DlgOk(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable by default; cancelable(boolean) can change that.
        builder.setCancelable(false);
    }

    // Callback
    private ICallback ok;

    public DlgOk ok(ICallback ok) {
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

    public DlgOk icon(Drawable icon) {
        builder.setIcon(icon);
        return this;
    }

    public DlgOk icon(int id) {
        builder.setIcon(id);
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

    public DlgOk cancelable(boolean b) {
        builder.setCancelable(b);
        return this;
    }

    //// for OK button
    private String okBnName;

    public DlgOk okBnName(String s) {
        this.okBnName = s;
        return this;
    }

    public DlgOk okBnName(int id) {
        // The resource is resolved at once through context, so the button text is fixed when this
        // is called.
        this.okBnName = context.getString(id);
        return this;
    }

    private static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public void show() {
        // An okBnName that is null or empty falls back to android.R.string.ok.
        builder.setPositiveButton(
                !isNullOrEmpty(okBnName) ? okBnName : context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The callback runs before the cancel. If it throws, the throwable is
                            // logged and not passed on, and cancel() is skipped.
                            if (ok != null) ok.exec();
                            dialog.cancel();
                        } catch (Throwable t) {
                            Log.e(TAG, "PositiveButton click: ", t);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Lets the OK action throw checked exceptions, which the click handler in show() catches and
     * logs.
     */
    public interface ICallback {
        public void exec() throws Exception;
    }
}
