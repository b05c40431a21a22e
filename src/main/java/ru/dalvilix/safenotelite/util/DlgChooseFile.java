/*
 * Shows a modal dialog for browsing the file tree one directory at a time, and hands the tapped
 * regular file to an IResult callback. The constructor picks a start directory and calls update().
 * update() rebuilds entries through updateEntries() and binds a new DirAdapter to the ListView.
 * The adapter's row click handlers change currentDir and call update() again, so navigation loops
 * through currentDir, entries and the adapter. Errors at each step are logged and reported through
 * DlgError rather than thrown to the caller.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenotelite.R;

public class DlgChooseFile {
    private static final String TAG = DlgChooseFile.class.getSimpleName();
    private List<File> entries = new ArrayList<File>();
    /**
     * Name of the sentinel File placed first in entries to stand for the parent directory. Rows
     * are recognised by this name, not by path.
     */
    private final String parentEntryName = "<..>";
    private Activity context;
    private AlertDialog dialog;
    private ListView listView;
    private File currentDir;
    private IResult result;

    /**
     * Package-private. Falls back to external storage when startDir is null, empty or rejected by
     * XDir.isDirectory. update() runs before the dialog exists, which is why update() checks
     * dialog for null and the first title is set on the builder here.
     */
    DlgChooseFile(Activity context, String startDir, IResult result) {
        try {
            this.context = context;
            this.result = result;
            if (StringUtil.isNullOrEmpty(startDir))
                currentDir = XIO.getExternalStorageDirectory();
            else {
                if (!XDir.isDirectory(new File(startDir))) {
                    currentDir = XIO.getExternalStorageDirectory();
                } else {
                    currentDir = new File(startDir);
                }
            }
            listView = new ListView(this.context);
            update();

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setView(listView);
            builder.setNegativeButton(android.R.string.cancel, (d, b) -> d.dismiss());
            builder.setCancelable(true);

            builder.setTitle(currentDir.getAbsolutePath());
            dialog = builder.create();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(context, e, null);
        }
    }

    /**
     * Rebuilds entries from scratch for currentDir: an optional level-up sentinel, then the listed
     * children, filtered and sorted. A new list object is assigned, so an adapter built on the old
     * list keeps showing old rows until update() creates a new adapter.
     */
    private void updateEntries() {
        try {
            entries = new ArrayList<File>();
            // At a filesystem root getParent() is null, so no level-up row appears.
            if (currentDir.getParent() != null) {
                entries.add(0, new File(parentEntryName));
            }
            // Drops only directories whose name starts with a dot; dot-named regular files stay.
            // For example, a .cache directory is hidden while a .nomedia file is listed.
            List<File> lst = CollectionsUtil.filter(Arrays.asList(currentDir.listFiles()), file -> !file.isDirectory() || !file.getName().startsWith("."));
            // Directories sort before files, and names within each group compare
            // case-insensitively in the default locale. Example: children a.txt (file), Docs (dir)
            // and b (dir) end up as b, Docs, a.txt.
            Collections.sort(lst, (file1, file2) -> {
                if (file1.isDirectory() && !file2.isDirectory()) {
                    return -1;
                }
                else if (!file1.isDirectory() && file2.isDirectory()) {
                    return 1;
                }
                else if (file1.isFile() && file2.isFile()) {
                    return file1.getName().toLowerCase(Locale.getDefault()).compareTo(file2.getName().toLowerCase(Locale.getDefault()));
                }
                else
                    return file1.getName().toLowerCase(Locale.getDefault()).compareTo(file2.getName().toLowerCase(Locale.getDefault()));
            });

            entries.addAll(lst);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(context, e, null);
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * Called from the constructor and after each navigation. A new adapter is needed because
     * updateEntries() replaces the list object the old adapter wraps.
     */
    private void update() {
        updateEntries();
        DirAdapter adapter = new DirAdapter();
        listView.setAdapter(adapter);
        if (dialog != null) {
            dialog.setTitle(currentDir.getAbsolutePath());
        }
    }

    public interface IResult {
        public void onChooseFile(File file);
    }

    /**
     * Inner class: it reads the outer entries, context, currentDir and dialog directly, and its
     * click handlers change currentDir.
     */
    public class DirAdapter extends ArrayAdapter<File> {

        private LayoutInflater inflater;

        DirAdapter() {
            super(context, R.layout.row_dlg_choose_dir, entries);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below must set the text, icon and visibility
            // again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_dlg_choose_dir, parent, false);
            }
            try {
                final File item = entries.get(position);
                ((TextView) convertView.findViewById(R.id.text1)).setText(item.getName().equals(parentEntryName) ? parentEntryName : item.getName());

                // Any entry whose name matches the sentinel, ignoring case, is drawn as the
                // level-up row with the level_up label and a left arrow tinted in the theme text
                // colour.
                if (entries.get(position).getName().equalsIgnoreCase(parentEntryName)) {
                    // this is a "parent" entry

                    ((TextView) convertView.findViewById(R.id.text1)).setText(context.getString(R.string.level_up));

                    Drawable d = ThemeUtil.getDrawable(context, R.drawable.left);
                    ((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(d);
                    ThemeUtil.setImageViewColor(context, (ImageView) convertView.findViewById(R.id.image), ThemeUtil.getTextColor(context));
                    ((ImageView) convertView.findViewById(R.id.image)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) convertView.findViewById(R.id.text1)).setText(entries.get(position).getName());

                    // Directories get a folder icon tinted with the theme text colour. Files hide
                    // the icon with GONE so a recycled directory row does not keep its folder
                    // image.
                    if (entries.get(position).isDirectory()) {
                        Drawable d = ThemeUtil.getDrawable(context, R.drawable.folder);
                        ((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(d);
                        ThemeUtil.setImageViewColor(context, (ImageView) convertView.findViewById(R.id.image), ThemeUtil.getTextColor(context));
                        ((ImageView) convertView.findViewById(R.id.image)).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) convertView.findViewById(R.id.image)).setVisibility(View.GONE);
                    }
                }

                // The listener is set on every bind because a recycled row may now hold a
                // different item. Tapping the sentinel climbs one level, a directory descends into
                // it, and a regular file closes the dialog and passes that File to the callback.
                convertView.setOnClickListener(v -> {
                    try {
                        if (item.getName().equals(parentEntryName)) {
                            if (currentDir.getParent() != null) {
                                currentDir = currentDir.getParentFile();
                                update();
                            }
                        }
                        else if (item.isDirectory()) {
                            currentDir = item;
                            update();
                        }
                        else {
                            // The dialog is cancelled before the callback runs, so if the callback
                            // throws, the error appears with this dialog already closed.
                            dialog.cancel();
                            result.onChooseFile(item);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        DlgError.show(context, e, null);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "", e);
                DlgError.show(context, e, null);
            }
            return convertView;
        }
    }
}
