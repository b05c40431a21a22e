/*
 * Fluent builder for a confirmation dialog with OK, Cancel and an optional third Skip button, each
 * tied to an ICallback. Title, icon, message and cancelability go straight into the shared
 * AlertDialog.Builder. Callbacks and button labels are only recorded in fields, and show() reads
 * those fields, so every setter must be called before show(). Each button runs its callback if one
 * is set, then closes the dialog. Failures are logged and shown through DlgError.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;

public class DlgOkCancelSkipW {
    private final static String TAG = DlgOkCancelSkipW.class.getSimpleName();
    /**
     * Shared builder that the setters write into and show() finally turns into the dialog.
     */
    private AlertDialog.Builder b;
    private ICallback ok;
    private ICallback no;
    private ICallback skipBn;
    private Activity context;
    private String skipBnName;
    private String okBnName;
    private String cancelBnName;

    public DlgOkCancelSkipW(Activity context) {
        this.context = context;
        b = new AlertDialog.Builder(context);
        // Dialogs start non-cancelable; cancelable(true) lifts this.
        b.setCancelable(false);
    }

    public DlgOkCancelSkipW ok(ICallback ok) {
        this.ok = ok;
        return this;
    }

    public DlgOkCancelSkipW cancel(ICallback no) {
        this.no = no;
        return this;
    }

    public DlgOkCancelSkipW skip(ICallback skipBn) {
        this.skipBn = skipBn;
        return this;
    }

    public DlgOkCancelSkipW title(String s) {
        b.setTitle(s);
        return this;
    }

    public DlgOkCancelSkipW title(int i) {
        b.setTitle(i);
        return this;
    }

    public DlgOkCancelSkipW icon(Drawable d) {
        b.setIcon(d);
        return this;
    }

    public DlgOkCancelSkipW icon(int i) {
        b.setIcon(i);
        return this;
    }

    public DlgOkCancelSkipW message(String s) {
        b.setMessage(s);
        return this;
    }

    public DlgOkCancelSkipW message(int i) {
        b.setMessage(i);
        return this;
    }

    public DlgOkCancelSkipW cancelable(boolean b) {
        this.b.setCancelable(b);
        return this;
    }

    public DlgOkCancelSkipW okBnName(String okBnName) {
        this.okBnName = okBnName;
        return this;
    }

    /**
     * The resource id is resolved to a string at once, through the builder's context; the same
     * holds for the other int label setters.
     */
    public DlgOkCancelSkipW okBnName(int i) {
        this.okBnName = b.getContext().getString(i);
        return this;
    }

    public DlgOkCancelSkipW cancelBnName(String cancelBnName) {
        this.cancelBnName = cancelBnName;
        return this;
    }

    public DlgOkCancelSkipW cancelBnName(int i) {
        this.cancelBnName = b.getContext().getString(i);
        return this;
    }

    public DlgOkCancelSkipW skipBnName(String skipBnName) {
        this.skipBnName = skipBnName;
        return this;
    }

    public DlgOkCancelSkipW skipBnName(int i) {
        this.skipBnName = b.getContext().getString(i);
        return this;
    }

    public void show() {
        // A null or empty okBnName falls back to the platform OK label. The same rule gives Cancel
        // its default label.
        b.setPositiveButton(StringUtil.isNullOrEmpty(okBnName) ? context.getString(android.R.string.ok) : okBnName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    if (ok != null)
                        ok.exec();
                    // cancel() is inside the try, so if the callback throws, the dialog stays open
                    // and the error is reported.
                    dialogInterface.cancel();
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(context, e, null);
                }
            }
        });
        b.setNegativeButton(StringUtil.isNullOrEmpty(cancelBnName) ? context.getString(android.R.string.cancel) : cancelBnName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    if (no != null)
                        no.exec();
                    dialogInterface.cancel();
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(context, e, null);
                }
            }
        });
        // The Skip button appears when either a callback or a label is given. Example:
        // skipBnName("Later") alone adds a Later button that only closes the dialog, while
        // skip(cb) alone uses the R.string.skip label.
        if (skipBn != null || !StringUtil.isNullOrEmpty(skipBnName))
            b.setNeutralButton(StringUtil.isNullOrEmpty(skipBnName) ? context.getString(R.string.skip) : skipBnName, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (skipBn != null)
                            skipBn.exec();
                        dialogInterface.cancel();
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                        DlgError.show(context, e, null);
                    }
                }
            });

        final AlertDialog alertDialog = b.create();
        // Buttons exist only once the dialog is shown, so the text colours are applied after
        // show().
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getButtonTextColor(b.getContext()));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ThemeUtil.getButtonTextColor(b.getContext()));
        // The neutral button is recoloured only when a skip callback was set, not when it came
        // from a label alone.
        if (skipBn != null)
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ThemeUtil.getButtonTextColor(b.getContext()));
    }

    /**
     * exec may throw; each button handler catches the exception and reports it.
     */
    public interface ICallback {
        public void exec() throws Exception;
    }
}
