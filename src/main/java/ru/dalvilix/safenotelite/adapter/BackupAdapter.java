/*
 * Feeds a ListView with backup files, reading the items through the callback on every call instead
 * of holding a copy, so the host's array must stay the same between getCount and getView. Each row
 * shows the file's display name and reports taps on the row, or on its more button, back to the
 * host by position.
 */
package ru.dalvilix.safenotelite.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.listener.OCL;

public class BackupAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * This is also the item source; getItems is called for every count, item and view lookup.
     */
    private Callbacks_BackupAdapter mCallbacks;

    public interface Callbacks_BackupAdapter {
        void onItemClick(int position);

        /**
         * Elements must be Uri objects, because getView casts them.
         */
        Object[] getItems();
    }

    public BackupAdapter(Context $, Callbacks_BackupAdapter callbacks) {
        mContext = $;
        mCallbacks = callbacks;
        inflater = (LayoutInflater) $.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        // The position doubles as the id, so ids change when the array changes.
        return $;
    }

    @Override
    public View getView(int position, View view, ViewGroup $) {
        if (view == null) {
            // Inflating with a null parent means the layout params on the row's root are not
            // applied.
            view = inflater.inflate(R.layout.row_backup, null);
        }

        // The position is rewritten into the tag on every bind, so a recycled view reports its
        // current row.
        view.setTag(Integer.valueOf(position));
        view.setOnClickListener(v -> {
            int tag = (Integer) v.getTag();
            mCallbacks.onItemClick(tag);
        });

        // The row shows uri.toString() when the document name is null or the lookup throws.
        Uri uri = ((Uri) mCallbacks.getItems()[position]);
        String name = uri.toString();
        try {
            String s = DocumentFile.fromSingleUri(mContext, uri).getName();
            if (s != null) name = s;
        } catch (Exception e) {
           // ignore
        }


        ((TextView) view.findViewById(R.id.title)).setText(name);
        view.findViewById(R.id.comment).setVisibility(View.GONE);
        view.findViewById(R.id.date).setVisibility(View.GONE);

        // The more button reports the same position as a tap on the row.
        view.findViewById(R.id.vMore).setOnClickListener(new OCL() {
            @Override
            public void onC(View v) throws Exception {
                mCallbacks.onItemClick(position);
            }
        });
        return view;
    }

}
