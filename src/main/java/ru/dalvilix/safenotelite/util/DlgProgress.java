/*
 * Non-cancelable progress dialog over the dlg_progress layout, holding a ProgressBar and a message
 * line. The constructor builds the dialog but does not show it. Callers then set max, text and
 * progress and call show(). cancel() closes the dialog and notifies the listener, while close()
 * only closes it.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.dalvilix.safenotelite.R;

public class DlgProgress {
	private Activity								mA;
	private View									v;
	private ProgressBar								pb;
	private AlertDialog								d;

	public interface IDlgProgressResult {
		void onBnCancel();
	}

	private IDlgProgressResult	_l;

	public DlgProgress(Activity context, IDlgProgressResult l) {
		mA = context;
		_l = l;
		LayoutInflater inflater = mA.getLayoutInflater();

		v = inflater.inflate(R.layout.dlg_progress, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mA);
		builder.setView(v);

		builder.setCancelable(false);

		pb = v.findViewById(R.id.msgbox_progress_pb);
		pb.setProgress(0);
		d = builder.create();
	}

	public void setText(String string) {
		TextView msg = v.findViewById(R.id.msgbox_progress_tv_content);
		msg.setText(string);

	}

	public void setMax(int max) {
		pb.setMax(max);
		
	}
	public void setProgress(int p) {
		pb.setProgress(p);
	}
	public void incrementProgress(int s) {
		pb.setProgress(pb.getProgress() + s);
	}
	public void cancel() {
		d.cancel();
		_l.onBnCancel();
	}

	public void close() {
		d.cancel();
		
	}

	/**
	 * Advances by one and wraps to 1 instead of reaching max, e.g. max 100 with progress 99 gives
	 * 1, so repeated calls cycle through 1 to max-1.
	 */
	public void increment() {
		int p = pb.getProgress() + 1;
		if (p >= pb.getMax())
			pb.setProgress(1);
		else
			pb.setProgress(p);
	}

	/**
	 * Does nothing when the dialog is already visible.
	 */
	public void show() {
		if (d == null)
			return;
		if (d.isShowing())
			return;
		d.show();
	}


}
