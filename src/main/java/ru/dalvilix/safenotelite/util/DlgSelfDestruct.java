/*
 * Editor dialog for self-destruct settings: two checkboxes and two numeric fields in the
 * dlg_self_destruct layout. Callers fill the views through the setters and call show(). They read
 * the values back with the getters from their IResult callback, which receives true for OK and
 * false for Cancel. The numeric fields are set by picking from fixed lists through DlgList, opened
 * by two buttons for which this class is the click listener.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;

public class DlgSelfDestruct implements View.OnClickListener {
	private static final String TAG = "DlgSelfDestruct";

	public interface IResult {
		void onBnOkCancelClick(boolean ok);
	}

	private View v;
	private Activity context;
	private IResult mL;
	private AlertDialog mD;

	public void setTitle(String s) {
		((TextView) v.findViewById(R.id.dlg_self_destruct_title)).setText(s);
	}

	public boolean get_self_destruct_enable() {
		return ((CheckBox) v.findViewById(R.id.dlg_self_destruct_enable)).isChecked();
	}
	public void set_self_destruct_enable(boolean v) {
		((CheckBox) this.v.findViewById(R.id.dlg_self_destruct_enable)).setChecked(v);
	}
	
	public boolean get_warn_show() {
		return ((CheckBox) v.findViewById(R.id.dlg_self_destruct_warn_show)).isChecked();
	}

	public void set_warn_show(boolean v) {
		((CheckBox) this.v.findViewById(R.id.dlg_self_destruct_warn_show)).setChecked(v);
	}

	/**
	 * Parses the field text with Integer.valueOf, so the field must hold a decimal integer; text
	 * that is not a number throws NumberFormatException.
	 */
	public int get_max_guess() {
		return Integer.valueOf(((TextView) v.findViewById(R.id.dlg_self_destruct_tv_max_guess)).getText().toString());
	}

	public void set_max_guess(Integer v) {
		((TextView) this.v.findViewById(R.id.dlg_self_destruct_tv_max_guess)).setText(String.valueOf(v));
	}
	
	public int get_n_guess_before_warn() {
		return Integer.valueOf(((TextView) v.findViewById(R.id.dlg_self_destruct_tv_n_guess_left_warn)).getText().toString());
	}
	
	public void set_n_guess_before_warn(Integer v) {
		((TextView) this.v.findViewById(R.id.dlg_self_destruct_tv_n_guess_left_warn)).setText(String.valueOf(v));
	}


	public void close() {
		mD.cancel();
	}

	public DlgSelfDestruct(Activity c, IResult l) {
		context = c;
		mL = l;
		LayoutInflater inflater = c.getLayoutInflater();

		v = inflater.inflate(R.layout.dlg_self_destruct, null);
		AlertDialog.Builder mB = new AlertDialog.Builder(context);
		mB.setView(v);

		// Both buttons call the IResult first and dismiss the dialog afterwards.
		mB.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
			mL.onBnOkCancelClick(false);
			dialog.dismiss();
		});
		mB.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			mL.onBnOkCancelClick(true);
			dialog.dismiss();
		});
		// Back or an outside tap closes the dialog without calling the IResult.
		mB.setCancelable(true);
		mD = mB.create();
		v.findViewById(R.id.dlg_self_destruct_bn_max_guess).setOnClickListener(this);
		v.findViewById(R.id.dlg_self_destruct_bn_n_guess_left_warn).setOnClickListener(this);
	}

	public void show() {
		mD.show();
	}
	/**
	 * Each list maps the chosen index back to its string and stores it as a number, e.g. index 10
	 * of the max-guess list is "200", so the field becomes 200. Cancelling the list leaves the
	 * field unchanged.
	 */
	@Override
	public void onClick(View view) {
		try {
		if (view.getId()==R.id.dlg_self_destruct_bn_max_guess) {
				final String items [] = new String [] {"10", "20", "30", "40", "50", "60",  "70", "80", "90", "100", "200", "300", "400", "500", "1000"};
				DlgList.show(context, "", items, new DlgList.IResult() {
					
					@Override
					public void onItemClick(int item) {
						set_max_guess(Integer.valueOf(items[item]));
					}
					
					@Override
					public void onBnCancel() {
						
					}
				});
			}
		else if (view.getId() == R.id.dlg_self_destruct_bn_n_guess_left_warn) {
			final String items [] = new String [] {"3",  "10", "20", "30", "40", "50", "60",  "70", "80", "90", "100", "200", "300", "400", "500", "1000"};
			DlgList.show(context, "", items, new DlgList.IResult() {
				
				@Override
				public void onItemClick(int item) {
					set_n_guess_before_warn(Integer.valueOf(items[item]));
				}
				
				@Override
				public void onBnCancel() {
					
				}
			});
		}
		} catch (Exception e) {
			Log.e(TAG, "",e);
			DlgError.show(context,e,null);
		}
		
	}
}
