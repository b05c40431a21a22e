/*
 * Shows a spinner beside a line of text. The dialog is built once in the constructor, so show and
 * cancel can be called more than once and text can change while the dialog shows.
 */
package com.vs.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Modal endless progress with a text line. With onUserCancel the user may close it (back or
 * Cancel), which runs onUserCancel; without it only cancel() closes it.
 */
public class DlgProgress {
    private final AlertDialog d;
    private final TextView tv;

    DlgProgress(Activity a, String text, Runnable onUserCancel) {
        LinearLayout box = new LinearLayout(a);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(50, 50, 50, 50);
        box.addView(new ProgressBar(a));
        tv = new TextView(a);
        tv.setPadding(50, 0, 0, 0);
        tv.setText(text);
        box.addView(tv);
        // The dialog can be cancelled only when there is a handler to tell.
        AlertDialog.Builder b = new AlertDialog.Builder(a).setView(box).setCancelable(onUserCancel != null);
        if (onUserCancel != null) {
            // The Cancel button calls onUserCancel through its click listener. Back and outside
            // taps reach it through the cancel listener, so each path calls it once.
            b.setNegativeButton(android.R.string.cancel, (dialog, which) -> onUserCancel.run());
            b.setOnCancelListener(dialog -> onUserCancel.run());
        }
        d = b.create();
    }

    public void text(String text) {
        tv.setText(text);
    }

    /** Does nothing when already showing. */
    public void show() {
        if (!d.isShowing()) d.show();
    }

    /** Closes without calling onUserCancel; safe before show(). */
    public void cancel() {
        // dismiss does not fire the cancel listener, so onUserCancel is not called.
        d.dismiss();
    }
}
