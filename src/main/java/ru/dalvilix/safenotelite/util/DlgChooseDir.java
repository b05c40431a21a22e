/*
 * Shows a modal folder browser listing the current directory's non-hidden subfolders plus a
 * level-up entry. Tapping an entry moves into it, and OK hands the shown directory's absolute path
 * to the callback. The constructor resolves the start directory, fills m_entries through listDirs,
 * wraps it in DirAdapter and shows the dialog. onItemClick repeats those steps for every move:
 * title, then listing, then a fresh adapter. m_currentDir is the state every step reads, and
 * m_entries is the list shared by listDirs and the adapter; failures are logged and shown in an
 * error dialog instead of being thrown.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenotelite.R;

public class DlgChooseDir implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    private final static String TAG = DlgChooseDir.class.getSimpleName();
    private Activity m_context;
    private AlertDialog m_alertDialog;
    private List<File> m_entries = new ArrayList<File>();
    /**
     * Stored but not read by the OK handler, which uses the constructor's result parameter
     * directly.
     */
    private IResult m_result = null;
    /**
     * Directory currently shown; every move overwrites it and OK reports its absolute path.
     */
    private File m_currentDir;
    private ListView m_list;
    /**
     * Absolute path at which the level-up entry stops being offered; it is also cut off the front
     * of the title. Null means no such limit.
     */
    private String m_root;
    private String m_title;

    public static interface IResult {
        void onDirSelected(String dir);
    }

    /**
     * A null or empty currentDir, or one that is not a directory, falls back to external storage.
     * The dialog is already showing when the constructor returns.
     */
    public DlgChooseDir(final Activity context, final IResult result, String currentDir, String root, String title) {
        try {
            m_context = context;
            m_result = result;
            m_root = root;
            m_title = title;
            if (StringUtil.isNullOrEmpty(currentDir)) {
                m_currentDir = XIO.getExternalStorageDirectory();
            } else {
                if (!XDir.isDirectory(new File(currentDir))) {
                    m_currentDir = XIO.getExternalStorageDirectory();
                } else
                    m_currentDir = new File(currentDir);
            }


            // listDirs must run before the adapter is built, because DirAdapter wraps m_entries as
            // its data.
            listDirs();
            DirAdapter adapter = new DirAdapter(R.layout.row_dlg_choose_dir);


            // Initializing a new alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setAdapter(adapter, this);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (result != null) {
                                result.onDirSelected(m_currentDir.getAbsolutePath());
                            }
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }
            );

            m_alertDialog = builder.create();
            // setSelectedDir writes the title into m_alertDialog, so it can only run after
            // create().
            setSelectedDir();
            m_list = m_alertDialog.getListView();
            // Setting this listener on the dialog's list routes taps to onItemClick, which
            // navigates; the listener passed to setAdapter is the empty onClick below.
            m_list.setOnItemClickListener(this);
            m_alertDialog.show();
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(m_context, ex, null);
        }
    }

    /**
     * Rebuilds m_entries in place for m_currentDir. The '..' entry is added only when the
     * directory has a parent and its absolute path is not exactly m_root, so neither the
     * file-system top nor the root can be left upward. listFiles gives null for an unreadable
     * directory, leaving at most the '..' entry.
     */
    private void listDirs() {
        try {
            m_entries.clear();

            File[] dirs = m_currentDir.listFiles();

            if (m_currentDir.getParent() != null) {
                if (!m_currentDir.getAbsolutePath().equals(m_root)) {
                    m_entries.add(new File(".."));
                }

            }
            // hidden directories are skipped
            if (dirs != null)
                for (File dir : dirs) {
                    if (dir.isDirectory() && !dir.getName().startsWith("."))
                        m_entries.add(dir);
                }

            // Compares lower-cased names in the default locale, so 'Notes' and 'notes' sort
            // together; the '..' entry is sorted by its name along with the folders.
            Collections.sort(m_entries,
                    new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            return f1
                                    .getName()
                                    .toLowerCase(Locale.getDefault())
                                    .compareTo(
                                            f2.getName().toLowerCase(
                                                    Locale.getDefault()));
                        }
                    }
            );

        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(m_context, ex, null);
        }
    }

    /**
     * Wraps m_entries itself, so the adapter shows whatever listDirs last put there.
     */
    public class DirAdapter extends ArrayAdapter<File> {
        DirAdapter(int rowId) {
            super(m_context, rowId, m_entries);

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                if (row == null) {
                    row = ((LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_dlg_choose_dir, null);
                }

                // The level-up entry is recognised by its name and shown with the level_up label
                // and left arrow; other entries show their folder name and icon, both tinted with
                // the theme text color.
                if (m_entries.get(position).getName().equals("..")) {
                    ((TextView) row.findViewById(R.id.text1)).setText(m_context.getString(R.string.level_up));
                    Drawable drawable = ThemeUtil.getDrawable(m_context, R.drawable.left);
                    ((ImageView) row.findViewById(R.id.image)).setImageDrawable(drawable);
                    ThemeUtil.setImageViewColor(m_context, (ImageView) row.findViewById(R.id.image), ThemeUtil.getTextColor(m_context));
                } else {
                    ((TextView) row.findViewById(R.id.text1)).setText(m_entries.get(position).getName());
                    Drawable drawable = ThemeUtil.getDrawable(m_context, R.drawable.folder);
                    ((ImageView) row.findViewById(R.id.image)).setImageDrawable(drawable);
                    ThemeUtil.setImageViewColor(m_context, (ImageView) row.findViewById(R.id.image), ThemeUtil.getTextColor(m_context));
                }


                return row;
            } catch (Throwable ex) {
                Log.e(TAG, "", ex);
                DlgError.show(m_context, ex, null);
            }
            return row;
        }
    }


    /**
     * Moves to the parent for '..' or into the tapped folder, then refreshes title, listing and
     * adapter in that order. '..' exists only when a parent exists, so getParentFile is not null
     * here; positions outside m_entries are ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (position >= 0 && position < m_entries.size()) {
                if (m_entries.get(position).getName().equals("..")) {
                    m_currentDir = m_currentDir.getParentFile();
                } else {
                    m_currentDir = m_entries.get(position);
                }
                setSelectedDir();
                listDirs();
                DirAdapter adapter = new DirAdapter(R.layout.row_dlg_choose_dir);
                m_list.setAdapter(adapter);
            }
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(m_context, ex, null);
        }
    }


    /**
     * Required by setAdapter; item taps go to onItemClick instead.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Title is an optional 'title:' line followed by the location. With a root set, a longer path
     * loses its first root.length() characters: root /sdcard and current /sdcard/Notes show
     * /Notes, and a path no longer than the root shows /. Without a root the full absolute path is
     * shown.
     */
    private void setSelectedDir() {
        String title = "";
        if (!StringUtil.isNullOrEmpty(m_title))
            title = m_title + ":\n";
        if (m_root != null)
            m_alertDialog.setTitle(title + (m_root.length() < m_currentDir.getAbsolutePath().length() ? m_currentDir.getAbsolutePath().substring(m_root.length()) : "/"));
        else
            m_alertDialog.setTitle(title + m_currentDir.getAbsolutePath());
    }

}
