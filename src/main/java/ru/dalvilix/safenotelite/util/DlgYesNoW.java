/*
 * Fluent builder for a yes/no alert that is non-cancelable unless cancelable(true) is called. The
 * setters either configure an AlertDialog.Builder or store callbacks and button labels, and show()
 * builds and displays the dialog. Each button runs its callback, if any, and then cancels the
 * dialog. A throwing callback is logged and shown through DlgError, and the cancel call is
 * skipped.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;

public class DlgYesNoW {
	private static final String TAG = "DlgYesNoW";
	private Activity						context;
	private AlertDialog.Builder				b;

	public static interface ICallback {
		void exec() throws Exception;
	}

	private ICallback	ok;
	private ICallback	no;
	private String okBnName;
	private String noBnName;

	public DlgYesNoW(Activity context) {
		this.context = context;
		b = new AlertDialog.Builder(context);
		b.setCancelable(false);
	}

	public DlgYesNoW ok(ICallback cb) {
		ok = cb;
		return this;
	}

	public DlgYesNoW no(ICallback cb) {
		no = cb;
		return this;
	}

	public DlgYesNoW title(String v) {
		b.setTitle(v);
		return this;
	}

	public DlgYesNoW title(int res) {
		b.setTitle(res);
		return this;
	}

	public DlgYesNoW icon(Drawable v) {
		b.setIcon(v);
		return this;
	}

	public DlgYesNoW icon(int res) {
		b.setIcon(res);
		return this;
	}

	public DlgYesNoW message(String v) {
		b.setMessage(v);
		return this;
	}

	public DlgYesNoW message(int res) {
		b.setMessage(res);
		return this;
	}

	public DlgYesNoW cancelable(boolean cancelable) {
		b.setCancelable(cancelable);
		return this;
	}
	public DlgYesNoW okBnName(String name) {
		okBnName = name;
		return this;
	}
	/**
	 * Resolves the resource at call time, using the builder's context.
	 */
	public DlgYesNoW okBnName(int res) {
		okBnName = b.getContext().getString(res);
		return this;
	}
	public DlgYesNoW noBnName(String name) {
		noBnName = name;
		return this;
	}
	public DlgYesNoW noBnName(int res) {
		noBnName = b.getContext().getString(res);
		return this;
	}	
	/**
	 * show the dialog
	 */
	public void show() {
		// Labels are read here, so the label setters must be called before show(). A null or empty
		// label falls back to the yes or no string resource.
		b.setPositiveButton(StringUtil.isNullOrEmpty(okBnName) ? context.getString(R.string.yes):okBnName, (dialog, id) -> {
			try {
				if (ok != null)
					ok.exec();
				dialog.cancel();
			} catch (Throwable e) {
				Log.e(TAG, "",e);
				DlgError.show(context, e,null);
			}
		});

		b.setNegativeButton(StringUtil.isNullOrEmpty(noBnName) ? context.getString(R.string.no): noBnName, (dialog, id) -> {
			try {
				if (no != null)
					no.exec();
				dialog.cancel();
			} catch (Throwable e) {
				Log.e(TAG, "", e);
				DlgError.show(context, e, null);
			}
		});
		AlertDialog d = b.create();

		d.show();

		// Button colors are set after show() because the buttons are created only when the dialog
		// is shown; getButton returns null before that.
		d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtil.getButtonTextColor(b.getContext()));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeUtil.getButtonTextColor(b.getContext()));
	}
}
