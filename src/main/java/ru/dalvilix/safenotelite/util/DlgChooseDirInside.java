/*
 * Shows a folder browser that starts in one directory, moves down when a folder is tapped and up
 * with the level-up icon or Back, and reports the directory in view when OK is pressed. Callers
 * configure it through the setters and then call show(), which builds the dialog and wires the
 * buttons. Every move sets startDir and calls update(), which relists the folders, installs a new
 * DirAdapter and redraws the path line. A root, when set, stops upward moves, and Back at the root
 * closes the dialog only on a second press.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.image.ImageUtil;
import ru.dalvilix.safenotelite.util.web.WebLink;

public class DlgChooseDirInside {
    private final static String TAG = DlgChooseDirInside.class.getSimpleName();
    private Activity activity;
    private AlertDialog dialog;
    private List<File> m_entries = new ArrayList<>();
    private IResult m_result = null;
    /**
     * Directory currently shown; navigation overwrites it and OK reports it.
     */
    private File startDir;
    private ImageView levelUp;
    private ListView list;
    private TextView path;
    private DirAdapter adapter;
    private String title;

    /**
     * Replaces the exclusion list with the caller's list; the File overload then adds to that same
     * list object.
     */
    public void setExclude(List<File> exclude) {
        this.exclude = exclude;
    }

    public void setExclude(File file) {

        if (exclude == null)
            exclude = new ArrayList<>();
        exclude.add(file);
    }

    private List<File> exclude;


    public void setTitle(String title) {
        this.title = title;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    /**
     * Absolute path treated as the top, compared ignoring case: there level-up is disabled and
     * Back asks before closing.
     */
    private String root;

    /**
     * Set by the first Back press at the root and cleared when a folder row is tapped; while set,
     * the next Back at the root dismisses.
     */
    private boolean press_again_to_exit;

    public void setStartDir(File startDir) {
        this.startDir = startDir;
    }


    public static interface IResult {
        void onDirSelected(File dir);
    }

    /**
     * Only stores the activity and callback; nothing is listed or shown until show() runs after
     * the setters.
     */
    public DlgChooseDirInside(Activity activity, final IResult result) {
        try {
            this.activity = activity;
            m_result = result;
            m_entries = new ArrayList<>();

        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(this.activity, ex, null);
        }
    }

    /**
     * Rebuilds m_entries for startDir and also restyles the level-up icon, so it needs show() to
     * have looked up levelUp first.
     */
    private void listDirs() {
        try {
            m_entries.clear();

            File[] dirs = startDir.listFiles();

            boolean canGoUp = false;
            if (startDir.getParent() != null) {
                canGoUp = true;
            }
            if (root != null && root.equalsIgnoreCase(startDir.getAbsolutePath())) {
                canGoUp = false;
            }
            this.levelUp.setEnabled(canGoUp);

            // Example: with root /data/notes, at /data/notes the icon is disabled, drawn in the
            // text color at 0.2 alpha; one level down it is enabled in the button text color at
            // full alpha.
            int color = canGoUp ? ThemeUtil.getButtonTextColor(activity) : ThemeUtil.getTextColor(activity);
            ThemeUtil.setImageViewColor(activity, this.levelUp, color);
            this.levelUp.setAlpha(canGoUp ? 1f : 0.2f);

            // listFiles gives null for an unreadable directory, which leaves the list empty.
            // Hidden folders are kept here.
            if (dirs != null)
                for (File dir : dirs) {
                    if (dir.isDirectory()) {
                        // skip excluded directories and their subdirectories
                        if (exclude != null) {
                            boolean ok = true;
                            for (File e : exclude) {
                                if (XDir.equalsPath(e, dir) || XDir.subPath(e, dir)) {
                                    ok = false;
                                    break;
                                }
                            }
                            if (!ok) continue;
                        }
                        m_entries.add(dir);
                    }


                }

            // Sorts by lower-cased name in the default locale, so case does not split similar
            // names.
            Collections.sort(m_entries,
                    (f1, f2) -> f1
                            .getName()
                            .toLowerCase(Locale.getDefault())
                            .compareTo(
                                    f2.getName().toLowerCase(
                                            Locale.getDefault()))
            );

        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(activity, ex, null);
        }
    }


    /**
     * Must be called after the setters; without a start directory, external storage is used.
     */
    public void show() {
        try {
            if (startDir == null)
                setStartDir(Environment.getExternalStorageDirectory());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Reports startDir as it is at the moment of the press.
            builder.setPositiveButton(android.R.string.ok,
                    (dialog, which) -> {

                        if (m_result != null) {

                            m_result.onDirSelected(startDir);
                        }
                        dialog.dismiss();
                    }
            );

            builder.setNegativeButton(android.R.string.cancel,
                    (dialog, which) -> dialog.cancel()
            );

            // Placeholder handler; the real Back listener is attached to the button after show().
            builder.setNeutralButton(R.string.back,
                    (dialog, which) -> { }
            );

            View v = activity.getLayoutInflater().inflate(R.layout.dlg_choose_dir_inside, null);
            builder.setView(v);
            list = v.findViewById(R.id.list);
            levelUp = v.findViewById(R.id.levelUp);

            levelUp.setOnClickListener(v1 -> {
                setStartDir(startDir.getParentFile());
                update();
            });
            TextView title = v.findViewById(R.id.title);
            if (this.title != null)
                title.setText(this.title);
            path = v.findViewById(R.id.path);

            list = v.findViewById(R.id.list);

            // In portrait the list height is half the screen height; otherwise it wraps its
            // content.
            ViewGroup.LayoutParams lp = list.getLayoutParams();
            boolean isPortrait = ThemeUtil.screenIsPortrait(activity);
            if (isPortrait) {
                lp.height = ImageUtil.getScreenSize(activity).height / 2;
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            list.setLayoutParams(lp);

            // Runs before create() but after list, levelUp and path are looked up, since listDirs
            // and setSelectedDir write to them.
            update();

            // With cancelable off, the system back key and outside taps do not close the dialog;
            // only the buttons do.
            builder.setCancelable(false);



            // Initializing a new alert dialog

            dialog = builder.create();
            dialog.show();
            // the neutral button walks up one level; at the root it closes on a second press
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            // Setting the listener on the button after show() replaces the dialog's own handler,
            // so a Back press does not dismiss by itself.
            neutralButton.setOnClickListener(v1 -> {
                // The root match ignores case. With no root set this branch is never taken, and at
                // the file-system top the button does nothing.
                if (startDir.getAbsolutePath().equalsIgnoreCase(root)) {
                    if (press_again_to_exit)
                        dialog.dismiss();
                    else {
                        Toast.makeText(activity,
                                activity.getString(R.string.press_again_to_exit),
                                Toast.LENGTH_SHORT).show();
                        press_again_to_exit = true;
                    }
                } else if (startDir.getParentFile() != null) {
                    setStartDir(startDir.getParentFile());
                    update();
                }
                boolean close = false;
                if (close)
                    dialog.dismiss();
            });

        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            DlgError.show(activity, ex, null);
        }
    }


    /**
     * Wraps m_entries directly; update() builds a new adapter after each relisting.
     */
    public class DirAdapter extends ArrayAdapter<File> {
        DirAdapter(int rowId) {
            super(activity, rowId, m_entries);

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                if (row == null) {
                    row = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_dlg_choose_dir, null);
                }
                // The position is kept in the tag and read back in the click handler, so the
                // handler always uses the row's current entry.
                row.setTag(position);


                row.setOnClickListener(v -> {
                    try {
                        int pos = (int) v.getTag();
                        // Entering a folder clears the pending second press, so a later Back at
                        // the root asks again first.
                        press_again_to_exit = false;
                        setStartDir(m_entries.get(pos));
                        update();

                    } catch (Throwable ex) {
                        Log.e(TAG, "", ex);
                        DlgError.show(activity, ex, null);
                    }
                });

                ((TextView) row.findViewById(R.id.text1)).setText(m_entries.get(position).getName());
                Drawable drawable = ThemeUtil.getDrawable(activity, R.drawable.folder);
                ((ImageView) row.findViewById(R.id.image)).setImageDrawable(drawable);
                ThemeUtil.setImageViewColor(activity, (ImageView) row.findViewById(R.id.image), ThemeUtil.getTextColor(activity));


                return row;
            } catch (Throwable ex) {
                Log.e(TAG, "", ex);
                DlgError.show(activity, ex, null);
            }
            return row;
        }
    }


    /**
     * Path line is the root_dir label followed by the full absolute path when no root is set, or
     * by the part after the root and its separator. Example: root /data/notes and startDir
     * /data/notes/a/b give label/a/b; at the root only the label remains.
     */
    private void setSelectedDir() {
        String t;
        t = activity.getString(R.string.root_dir) + "/";
        if (root == null)

            t += startDir.getAbsolutePath();
        else {
            if (root.length() < startDir.getAbsolutePath().length()) {
                t += startDir.getAbsolutePath().substring(root.length() + 1);
            }

        }
        // the last path segment is shown in bold
        Uri uri = Uri.parse(Uri.encode(t, "/"));
        // Encoding all but '/' keeps '?', '#' or ':' in names from being read as URI parts;
        // getPathSegments splits on '/', decodes each segment and skips empty ones, so the double
        // slash from label plus absolute path collapses. Each segment is HTML-escaped before the
        // last is wrapped in bold.
        List<String> ss = uri.getPathSegments();
        String t2 = "";
        for (int i = 0; i < ss.size(); i++) {
            if (i > 0) {
                t2 += "/";
            }
            if (i == ss.size() - 1)
                t2 += "<b>" + TextUtils.htmlEncode(ss.get(i)) + "</b>";
            else
                t2 += TextUtils.htmlEncode(ss.get(i));
        }
        path.setText(WebLink.fromHtml(t2));

    }

    /**
     * listDirs refills m_entries before a new adapter is attached, then the path line is redrawn
     * for the same startDir.
     */
    private void update() {
        listDirs();

        adapter = new DirAdapter(R.layout.row_dlg_choose_dir);
        list.setAdapter(adapter);
        setSelectedDir();
    }
}
