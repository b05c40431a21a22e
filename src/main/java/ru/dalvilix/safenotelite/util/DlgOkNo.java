/*
 * Shows a non-cancelable OK/No alert and reports the pressed button to an IResult. Both entry
 * points build the same dialog and differ only in how the message is set. Each button handler
 * calls the callback first and then cancels the dialog. If the callback throws, the error is
 * logged and shown through DlgError, and the cancel call is skipped. With a null callback only the
 * OK button is added, so the dialog works as a plain notice.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.web.WebLink;

/**
 * OK/No alert whose buttons forward the choice to an IResult. The dialog closes only after the
 * callback returns without throwing.
 */
public class DlgOkNo {
	private static final String TAG = "DlgOkNo";

	public interface IResult {
		void onBnOkNoClick(boolean ok) throws Exception;
	}

	/**
	 * Sets the message string as given, so any markup in it is shown as literal text.
	 */
	public static void showPlainText(Activity context, String message, final IResult callback) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(message).setCancelable(false)

				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							if (callback != null)
								callback.onBnOkNoClick(true);
							dialog.cancel();
						} catch (Throwable e) {
							Log.e(TAG, "", e);
							DlgError.show(context, e, null);
						}
					}
				});

		// The No button is added only when there is a callback to receive false; otherwise OK is
		// the only way out, because setCancelable(false) blocks back and outside taps.
		if (callback != null)
			alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						callback.onBnOkNoClick(false);
						dialog.cancel();
					} catch (Throwable e) {
						Log.e(TAG, "", e);
						DlgError.show(context, e, null);
					}
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Same as showPlainText, except the message is first passed through WebLink.fromHtml before
	 * being set.
	 */
	public static void show(Activity context, String message, final IResult callback) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(WebLink.fromHtml(message)).setCancelable(false)

				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							if (callback != null)
								callback.onBnOkNoClick(true);
							dialog.cancel();
						} catch (Throwable e) {
							Log.e(TAG, "", e);
							DlgError.show(context, e, null);
						}
					}
				});

		if (callback != null)
			alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						callback.onBnOkNoClick(false);
						dialog.cancel();
					} catch (Throwable e) {
						Log.e(TAG, "", e);
						DlgError.show(context, e, null);
					}
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
