/*
 * Binds a list of BaseAction items into icon-and-title rows of an ArrayAdapter and reports row
 * taps to the host by position. Divider actions appear as blank rows. Other actions get an icon,
 * an optional tint and a title, which is parsed as HTML when it contains angle brackets.
 */
package ru.dalvilix.safenotelite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs.log.Log;

import java.util.List;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.ThemeUtil;
import ru.dalvilix.safenotelite.util.action.BaseAction;
import ru.dalvilix.safenotelite.util.web.WebLink;

public class ListActionAdapter extends ArrayAdapter<BaseAction> {

	private static final String TAG = "ListActionAdapter";

	private LayoutInflater mInflater;
	private List<BaseAction> mItems;
	/**
	 * The id passed as textViewResourceId is the one getView inflates as the whole row layout.
	 */
	private int mRowID;

	public interface ListActionAdapter_Callbacks {
		void onItemClick(int position);
	}

	private ListActionAdapter_Callbacks host;

	public ListActionAdapter(int resource, int textViewResourceId, Context $, List<BaseAction> objects, ListActionAdapter_Callbacks $h) {
		super($, resource, textViewResourceId, objects);

		// This is the same list object given to super, so changes made through either one are seen
		// by both.
		this.mItems = objects;
		mRowID = textViewResourceId;
		this.host = $h;
		try {
			mInflater = LayoutInflater.from($);
		} catch (Exception $e) {
			Log.e(TAG, "", $e);
		}

	}

	@Override
	public View getView(int position, View view, ViewGroup $) {
		if (view == null) {
			view = mInflater.inflate(mRowID, null);
		}
		try {
			view.setTag(Integer.valueOf(position));
			// The tag carries the position so that recycled rows report their current index.
			view.setOnClickListener(v -> host.onItemClick((int) v.getTag()));
			BaseAction a = mItems.get(position);

			ImageView mark = view.findViewById(R.id.lir_mark);
			TextView title = view.findViewById(R.id.lir_title);
			// A divider returns early with an empty icon and text, but keeps the click listener
			// set above.
			if (a.isDivider()) {
				mark.setImageResource(R.drawable.ic_empty);
				title.setText("");
				return view;
			}
			mark.setImageResource(a.getIcon() != 0 ? a.getIcon() : R.drawable.ic_empty);

			int icColor = a.getIconColor(getContext());
			// -1 means no tint; any other value tints the icon.
			if (icColor != -1)
				ThemeUtil.setImageViewColor(getContext(), mark, icColor);
			// Every non-divider icon is dimmed to 60% opacity.
			mark.setAlpha(0.6f);
			String s = a.getName().toString();

			// For example, "<b>Save</b>" is rendered through WebLink.fromHtml, while "Save" is set
			// as plain text in the action's text color.
			if (s.contains("<") && s.contains(">")) {
					title.setText(WebLink.fromHtml(s));
			} else {
				title.setText(s);
                title.setTextColor(a.getTextColor(getContext()));
			}
		} catch (Exception $e) {
			// Any exception while binding is logged, and the partly bound row is still returned.
			Log.e(TAG, "", $e);
		}
		return view;
	}
}
