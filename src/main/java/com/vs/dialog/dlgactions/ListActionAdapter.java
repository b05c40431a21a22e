/*
 * Supplies the rows for the DlgActions list. Each row shows an Act's name and its icon tinted
 * dark, or an empty drawable when the icon is 0. A tap on the title text goes through OCL3, which
 * hands the row index to the host's onItemClick and any thrown error to the host's error method.
 * The index is carried in the title view's tag, so the click code reads it from the view it
 * receives.
 */
package com.vs.dialog.dlgactions;

import android.app.Activity;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs.dialog.R;

class ListActionAdapter extends ArrayAdapter<Act> {

    private final LayoutInflater _inflater;
    private final Act[] _items;
    private final ListActionAdapter_Callbacks _host;

    ListActionAdapter(Activity activity, Act[] acts, ListActionAdapter_Callbacks h) {
        super(activity, R.layout.dialog_actions, acts);
        _items = acts;
        _host = h;
        _inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View old, ViewGroup parent) {
        if (old == null) {
            // Rows are recycled and only a missing row is inflated; every field below is set again
            // on each bind so a reused row never shows a previous entry.
            old = _inflater.inflate(R.layout.dialog_actions_row, null);
        }
        Act t = _items[position];
        TextView title = old.findViewById(R.id.lir_title);
        // Read back in the click lambda, so a recycled row reports the position it is currently
        // bound to.
        title.setTag(position);
        title.setText(t.name);
        // A new listener is made on each bind, so the 300 ms click window restarts whenever the
        // row is rebound.
        title.setOnClickListener(new OCL3((Throwable err) -> _host.error(err), (View v) -> _host.onItemClick((int)v.getTag())));

        ImageView mark =  old.findViewById(R.id.lir_mark);
        mark.setImageResource(t.icon != 0 ? t.icon : R.drawable.empty);
        // SRC_IN keeps the drawable's shape and replaces its colors with a partly transparent
        // black.
        setColorFilter(mark.getDrawable(), Color.parseColor("#cc000000"));

        return old;
    }

    private static void setColorFilter(Drawable drawable, int color) {
        // BlendModeColorFilter exists from API 29 (Q); older versions use the PorterDuff overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public interface ListActionAdapter_Callbacks {
        void onItemClick(int idx) throws Exception;
        void onBnCancel();
        void error(Throwable err);
    }
}
