/*
 * Full-screen PIN pad dialog. Every key goes through one click handler, which reads the typed
 * digits from the pass field's tag, appends or removes a digit, and writes them back masked. OK
 * passes the digits to IResult: true closes the dialog, while false clears the entry and shows the
 * wrong-password prompt in the next color. The dialog is not cancelable, so callers construct it,
 * adjust the prompt and colors if needed, and call show(). It is closed by a true result or by
 * close().
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;

public class DlgPass {
	private static final String TAG = "DlgPass";
	/**
	 * Single dialog that all methods act on, created in the constructor.
	 */
	private Dialog					d;

	public interface IResult {
		/**
		 * @param ok - true - OK or exit back buttons clicked
		 * @param pass - text entered
		 * @return - if ok = false this return value has no sense
		 *         if ok = true this function return true to close form or false to live form
		 */
		boolean onBnOkOrExitClick(boolean ok, String pass);
	
  }
	/**
	 * Colors cycled through on wrong attempts, indexed by mCurColor.
	 */
	private int[] mColors;

	private int	mCurColor	= 0;
	/**
	 * Prompt shown after a wrong password; null means the wrong_pass string resource is used.
	 */
	private String mOnWrongPassPrompt;
	/**
	 * The real digits live in the view's tag, and the visible text has one asterisk per character,
	 * e.g. tag "123" shows "***". The handler reads the tag, never the text.
	 */
	private void setText(Activity context, final TextView v, final String t) {
		try {
			v.setTag(t);
			v.setText(t.replaceAll(".", "*"));
		} catch (Throwable e) {
			Log.e(TAG, "", e);
			DlgError.show(context, e, null);
		}
	}

	public void close() {
		d.cancel();
	}

	public DlgPass(final Activity context, String prompt, final IResult result) {
		mColors = new int[] { context.getResources().getColor(R.color.white),
				context.getResources().getColor(R.color.yellow_la),
		};
		mCurColor = 0;
		d = new Dialog(context, android.R.style.Theme);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dlg_pass);
		d.setCancelable(false);
		// A back-key release is forwarded to the activity's onBackPressed. Returning false leaves
		// the event unconsumed, but the dialog is not cancelable, so back alone does not close it.
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					context.onBackPressed();
				return false;
			}
		});

		View.OnClickListener _onClick = keyView -> {
			try {
				TextView vPass = d.findViewById(R.id.pass_pass);
				// The tag is null until the first key press, because the constructor sets only the
				// visible text, so null reads as empty.
				String pass = vPass.getTag() != null ? vPass.getTag().toString() : "";

				if (keyView.getId() == R.id.pass_tv_ok) {
					// On a false answer the color index advances modulo the palette size, e.g.
					// with two colors it goes 1, 0, 1 over three wrong attempts.
					if (result.onBnOkOrExitClick(true, pass) == true)
						d.cancel();
					else {
						setText(context, vPass, "");
						TextView vPrompt = d.findViewById(R.id.pass_tv_prompt);
						vPrompt.setText(mOnWrongPassPrompt != null ? mOnWrongPassPrompt : context.getString(R.string.wrong_pass));

						// cycle the prompt color on each wrong attempt
						mCurColor = (mCurColor + 1) % mColors.length;
						vPrompt.setTextColor(mColors[mCurColor]);
					}
				} else if (keyView.getId() == R.id.pass_tv_one)
					setText(context, vPass, pass + "1");
				else if (keyView.getId() == R.id.pass_tv_two)
					setText(context, vPass, pass + "2");
				else if (keyView.getId() == R.id.pass_tv_three)
					setText(context, vPass, pass + "3");
				else if (keyView.getId() == R.id.pass_tv_four)
					setText(context, vPass, pass + "4");
				else if (keyView.getId() == R.id.pass_tv_five)
					setText(context, vPass, pass + "5");
				else if (keyView.getId() == R.id.pass_tv_six)
					setText(context, vPass, pass + "6");
				else if (keyView.getId() == R.id.pass_tv_seven)
					setText(context, vPass, pass + "7");
				else if (keyView.getId() == R.id.pass_tv_eight)
					setText(context, vPass, pass + "8");
				else if (keyView.getId() == R.id.pass_tv_nine)
					setText(context, vPass, pass + "9");
				else if (keyView.getId() == R.id.pass_tv_zero)
					setText(context, vPass, pass + "0");
				else if (keyView.getId() == R.id.pass_tv_del) {
					// Delete on an empty entry does nothing, which avoids substring(0, -1).
					if (pass.length() > 0)
						setText(context, vPass, pass.substring(0, pass.length() - 1));
				}
			} catch (Throwable e) {
				Log.e(TAG, "", e);
				DlgError.show(context, e, null);
			}
		};

		TextView vPrompt = d.findViewById(R.id.pass_tv_prompt);
		vPrompt.setText(prompt);
		TextView vPass = d.findViewById(R.id.pass_pass);
		vPass.setText("");

		d.findViewById(R.id.pass_tv_ok).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_one).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_two).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_three).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_four).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_five).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_six).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_seven).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_eight).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_nine).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_zero).setOnClickListener(_onClick);
		d.findViewById(R.id.pass_tv_del).setOnClickListener(_onClick);

		String s = App.getAppNameC() + " v" + App.getAppVersionName() + " (" + App.getAppVersionCode() + ")";
		((TextView) d.findViewById(R.id.vNameVersion)).setText(s);

	}

	/**
	 * Guarded so that calling it while already visible does nothing.
	 */
	public void show() {
		if (!d.isShowing())
			d.show();
	}

	public void setBackcolor(int color) {
		View root = d.findViewById(R.id.pass_root);
		root.setBackgroundColor(color);
	}

	public void setPromptColor(int color) {
		TextView v = d.findViewById(R.id.pass_tv_prompt);
		v.setTextColor(color);
	}

	public void setPrompt(String prompt) {
		TextView v = d.findViewById(R.id.pass_tv_prompt);
		v.setText(prompt);
	}
	/**
	 * Takes effect at the next wrong OK; the prompt on screen is not changed.
	 */
	public void setPrompt_OnWrongPass(String prompt_in_case_of_wrong_password) {
		mOnWrongPassPrompt = prompt_in_case_of_wrong_password;
	}

}
