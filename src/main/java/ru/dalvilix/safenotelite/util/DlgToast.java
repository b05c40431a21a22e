/*
 * Static helpers that show a long or short Toast from a message string or a string resource id.
 * Each one builds the toast from the application context, not from the context passed in.
 */
package ru.dalvilix.safenotelite.util;

import android.content.Context;
import android.widget.Toast;

public class DlgToast {
	public static void showLong(final Context context, String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	public static void showLong(Context context, int resid) {
		Toast.makeText(context.getApplicationContext(), resid, Toast.LENGTH_LONG).show();
	}

	public static void showShort(final Context context, String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	public static void showShort(Context context, int resid) {
		Toast.makeText(context.getApplicationContext(), resid, Toast.LENGTH_SHORT).show();
	}
	
}
