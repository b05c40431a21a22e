/*
 * Shows a string array as radio rows with one preselected position and sends taps on the button,
 * the label or the whole row to the host's onItemClick. Nothing here changes mSelection after
 * construction, so a tap does not move the check on its own.
 */
package ru.dalvilix.safenotelite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.dalvilix.safenotelite.R;

public class ListRadioAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "ListRadioAdapter";

	private Context mContext;
	private Callbacks_ListRadioAdapter mCallbacks;
	/**
	 * Index of the checked row; a value outside 0..count-1, such as -1, leaves every row
	 * unchecked.
	 */
	private int mSelection;

	public interface Callbacks_ListRadioAdapter {
		String[] getItems();
		void onItemClick(int $position);
	}

	public ListRadioAdapter(Context $, int $selection, Callbacks_ListRadioAdapter anCallback) {
		mContext = $;
		mSelection = $selection;
		mCallbacks = anCallback;
	}

	@Override
	public int getCount() {
		return mCallbacks.getItems().length;
	}

	@Override
	public Object getItem(int $) {
		return mCallbacks.getItems()[$];
	}

	@Override
	public long getItemId(int $) {
		return $;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_radio, null);
		}

		final RadioButton rb = view.findViewById(R.id.radio);
		TextView tv = view.findViewById(R.id.text);

		// The listener captures the position of this bind, so a recycled view gets a new listener
		// with its new position.
		View.OnClickListener cl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onItemClick(position);
			}
		};

		// This is set on every bind because recycled views keep the previous row's checked state.
		rb.setChecked(position == mSelection);
		tv.setText(mCallbacks.getItems()[position]);

		rb.setOnClickListener(cl);
		tv.setOnClickListener(cl);
		view.setOnClickListener(cl);

		return view;
	}
}
