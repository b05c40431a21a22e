/*
 * Shows a dialog listing the notes directory and folders below it as one indented list, so a
 * destination folder is picked with a single tap. listDirs builds the list from
 * AppPrefs.getNotesDir, passing m_selectedFiles to XDir, and places the notes directory first at
 * level 0. DirAdapter draws each FileInfo, marks the row matching m_currentDir and handles the
 * tap. Tapping any row other than the current folder sends that folder to the callback, and every
 * tap closes the dialog; Cancel is the only button.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import java.util.List;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.controller.FileInfo;
import ru.dalvilix.safenotelite.model.AppPrefs;

public class DlgChooseDirExpandedView {
    private final static String TAG = DlgChooseDirExpandedView.class.getSimpleName();
    private Activity m_context;
    private AlertDialog m_alertDialog;
    /**
     * Rows in display order; each FileInfo's level sets the indent and its dFile is the folder.
     * listDirs replaces this list object, not only its contents.
     */
    private List<FileInfo> m_entries = new ArrayList<FileInfo>();
    private IResult m_result = null;
    /**
     * Folder marked in the list; tapping its row closes the dialog without a callback. Must be
     * non-null, because getView reads its path.
     */
    private File m_currentDir;
    private List<File> m_selectedFiles;

    private ListView m_list;
    private String m_root;
    private String m_title;

    public static interface IResult {
        void onDirSelected(File dir);
    }

    public DlgChooseDirExpandedView(final Activity context, final IResult result, List<File> selectedFiles, String root, String title, File currentDir) {
        try {
            m_context = context;
            m_result = result;
            m_root = root;
            m_title = title;
            m_selectedFiles = selectedFiles;
            m_currentDir = currentDir;

            // listDirs swaps m_entries for a new list, so it must run before DirAdapter is built;
            // an adapter made earlier would keep the old, emptied list.
            listDirs();
            DirAdapter adapter = new DirAdapter();


            // Initializing a new alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);



            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    }
            );

            // The list is a plain ListView set as the dialog's view, so row taps reach only the
            // listener each row sets in getView.
            m_list = new ListView(m_context);
            m_list.setAdapter(adapter);
            m_alertDialog = builder.create();

            m_alertDialog.setView(m_list);

            m_alertDialog.show();
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(m_context, ex, null);
        }
    }

    private void listDirs() {
        try {
            m_entries.clear();
            // The tree starts at the notes directory from AppPrefs, at level 0; the currentDir
            // argument only decides which row is marked.
            File rootDir=AppPrefs.getNotesDir(m_context);
            FileInfo rootInfo = new FileInfo(rootDir,0);
            m_entries = XDir.listDirs_IncludingSubDirs_ExcludingDirAndSubDirs(rootInfo, m_selectedFiles);
            // The root goes in at index 0 so it heads the list above the returned folders.
            m_entries.add(0,rootInfo);

        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(m_context, ex, null);
        }
    }

    public class DirAdapter extends ArrayAdapter<FileInfo>
    {
        public DirAdapter()
        {
            super(m_context, R.layout.row_dlg_choose_dir_expanded, m_entries);

        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            try
            {
                if (row == null)
                {
                    row = ((LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_dlg_choose_dir_expanded, null);
                }

                // Level 0 is labelled with the root_dir string instead of its folder name.
                FileInfo fi=m_entries.get(position);
                // indent by nesting level
                String shift="";
                // Eight spaces per level: a level-2 folder gets 16 spaces in the level view.
                for(int i=fi.level;i>0;i--)
                    shift+="        ";

                ((TextView) row.findViewById(R.id.level)).setText(shift);

                ((TextView) row.findViewById(R.id.text1)).setText(fi.level==0?m_context.getString(R.string.root_dir): fi.dFile.getName());
                Drawable drawable = ThemeUtil.getDrawable(m_context, R.drawable.folder);
                ((ImageView) row.findViewById(R.id.image)).setImageDrawable(drawable);
                ThemeUtil.setImageViewColor(m_context, (ImageView) row.findViewById(R.id.image), ThemeUtil.getTextColor(m_context));

                // Paths are compared ignoring case. Non-matching rows set the marker INVISIBLE
                // rather than GONE, so it still takes its space and names stay aligned.
                if(m_currentDir.getAbsolutePath().equalsIgnoreCase(m_entries.get(position).dFile.getAbsolutePath()))
                {
                    row.findViewById(R.id.currentFolder).setVisibility(View.VISIBLE);
                    ThemeUtil.setImageViewColor(m_context, (ImageView) row.findViewById(R.id.currentFolder),Color.BLUE);
                }
                else
                    row.findViewById(R.id.currentFolder).setVisibility(View.INVISIBLE);

                // The listener is set again on every getView, so a recycled row acts for its
                // current position. m_result is called directly, so the dialog needs a non-null
                // result.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if(!m_entries.get(position).dFile.getAbsolutePath().equalsIgnoreCase(m_currentDir.getAbsolutePath()))
                                m_result.onDirSelected(m_entries.get(position).dFile);
                            m_alertDialog.dismiss();
                        } catch (Throwable ex) {
                            Log.e(TAG, "", ex);
                            DlgError.show(m_context, ex, null);
                        }
                    }
                });

                return row;
            }
            catch (Throwable ex)
            {
                Log.e(TAG, "", ex);
                DlgError.show(m_context, ex, null);
            }
            return row;
        }
    }



    private void setSelectedDir()
    {

    }
}
