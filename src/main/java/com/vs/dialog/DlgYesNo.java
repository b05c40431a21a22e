/*
 * Asks a yes/no question. Setters store callbacks and labels. show sets both buttons with the yes
 * and no strings unless okBnName or noBnName gave other labels. It then shows the dialog and
 * colours its buttons from the theme. Each button runs its callback through Dlg.run with the error
 * consumer.
 */
package com.vs.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.StringUtil;
import ru.dalvilix.safenotelite.util.ThemeUtil;

/**
 * Fluent builder for a Yes/No dialog. It is not cancelable unless cancelable(true) is set.
 * What a callback throws goes to error(...), else to DlgError.
 */
public class DlgYesNo {
	private Activity						context;
	private AlertDialog.Builder				b;

	private Dlg.Cb0	ok;
	private Dlg.Cb0	no;
	private Consumer<Throwable> error;
	private String okBnName;
	private String noBnName;

	public DlgYesNo(Activity context) {
		this.context = context;
		b = new AlertDialog.Builder(context);
		b.setCancelable(false);
	}

	public DlgYesNo ok(Dlg.Cb0 cb) {
		ok = cb;
		return this;
	}

	public DlgYesNo no(Dlg.Cb0 cb) {
		no = cb;
		return this;
	}

	public DlgYesNo error(Consumer<Throwable> cb) {
		error = cb;
		return this;
	}

	public DlgYesNo title(int res) {
		b.setTitle(res);
		return this;
	}

	public DlgYesNo message(CharSequence v) {
		b.setMessage(v);
		return this;
	}

	public DlgYesNo message(int res) {
		b.setMessage(res);
		return this;
	}

	public DlgYesNo cancelable(boolean cancelable) {
		b.setCancelable(cancelable);
		return this;
	}
	public DlgYesNo okBnName(int res) {
		// The label is resolved now, from the builder's context, and kept as a string until show.
		okBnName = b.getContext().getString(res);
		return this;
	}
	public DlgYesNo noBnName(int res) {
		noBnName = b.getContext().getString(res);
		return this;
	}	
	/**
	 * show the dialog
	 */
	public void show() {
		// The lambdas read ok, no and error when a button is pressed, so a null callback only
		// closes the dialog, and a null error sends failures to DlgError.
		b.setPositiveButton(StringUtil.isNullOrEmpty(okBnName) ? context.getString(R.string.yes):okBnName, (dialog, id) -> Dlg.run(context, error, ok));
		b.setNegativeButton(StringUtil.isNullOrEmpty(noBnName) ? context.getString(R.string.no): noBnName, (dialog, id) -> Dlg.run(context, error, no));
		AlertDialog d = b.create();

		d.show();

		// Must run after show(): AlertDialog creates its buttons only when shown, so getButton
		// would return null earlier.
		d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtil.getButtonTextColor(b.getContext()));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeUtil.getButtonTextColor(b.getContext()));
	}
}
