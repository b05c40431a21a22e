/*
 * Is the entry point for dialogs: static factories return builder objects, which callers configure
 * and then show. Every button callback goes through run, which logs a thrown exception and routes
 * it to the caller's error consumer or to DlgError. This is why callbacks may throw checked
 * exceptions. Cb0, CbS and CbI are the callback shapes for no value, a text and a list position.
 */
package com.vs.dialog;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.DlgToast;

/**
 * Builds the app's dialogs. An exception thrown in a dialog callback goes to the error consumer
 * the caller gave, else to DlgError.
 */
public class Dlg {
    private static final String TAG = "Dlg";

    public interface Cb0 {
        void exec() throws Exception;
    }

    public interface CbS {
        void exec(String s) throws Exception;
    }

    public interface CbI {
        void exec(int which) throws Exception;
    }

    public static DlgYesNo okNo(Activity a) {
        return new DlgYesNo(a);
    }

    public static DlgOk ok(Activity a) {
        return new DlgOk(a);
    }

    public static DlgList list(Activity a, Consumer<Throwable> error) {
        return new DlgList(a, error);
    }

    public static DlgEdit edit(Activity a) {
        return new DlgEdit(a);
    }

    public static DlgPassWithConfirm passWithConfirm(Activity a) {
        return new DlgPassWithConfirm(a);
    }

    /** The same dialog, titled for a new password unless the caller sets a title. */
    public static DlgPassWithConfirm passNew(Activity a) {
        return new DlgPassWithConfirm(a).title(R.string.enter_new_password);
    }

    public static DlgPassEnter passEnter(Activity a) {
        return new DlgPassEnter(a);
    }

    /** With a null onUserCancel the user cannot close the dialog; only cancel() does. */
    public static DlgProgress progress(Activity a, String text, Runnable onUserCancel) {
        return new DlgProgress(a, text, onUserCancel);
    }

    public static void error(Activity a, Throwable e) {
        // With no callback, the error dialog only closes when dismissed.
        DlgError.show(a, e, null);
    }

    public static void toastShortShow(Activity a, int res) {
        DlgToast.showShort(a, res);
    }

    /** Runs cb (if any); what it throws goes to error, or to DlgError when error is null. */
    static void run(Activity a, Consumer<Throwable> error, Cb0 cb) {
        try {
            // A null cb is allowed, so a button without a handler just closes its dialog.
            if (cb != null) cb.exec();
        } catch (Throwable e) {
            // The exception is logged before it is routed, so it is recorded even when the
            // consumer ignores it.
            Log.e(TAG, "", e);
            if (error != null) error.accept(e);
            else DlgError.show(a, e, null);
        }
    }
}
