/*
 * Walks the notes tree and renames each entry to its name with reserved symbols replaced. When
 * another entry in the same folder already has that name, ignoring case, a free name with a
 * numeric suffix is chosen instead. Each folder's own entries are handled first. Its subfolders
 * are then listed afresh and handled recursively, so renamed folders are visited under their new
 * names.
 */
package ru.dalvilix.safenotelite.controller;

import android.app.Activity;

import com.vs.log.Log;

import java.io.File;

import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;

public class Fix_DoubleIONames {
    private static final String TAG = Fix_DoubleIONames.class.getSimpleName();


    /*
    * Renames entries of the notes tree whose names contain reserved symbols
    * and resolves name clashes caused by the replacement.
    * */
    public static void _2_fixNotepadIOTree(Activity activity) throws Exception {
        Log.d(TAG, "fixNotepadIOTree: ");
        File notesDir = AppPrefs.getNotesDir(activity);
        checkDir(notesDir);
    }

    /**
     * Callback for one entry; it may throw, and any exception stops the walk and reaches the
     * caller.
     */
    interface FileAction {
        void run(File file) throws Exception;
    }

    private static void checkDir(final File dir) throws Exception {
        Log.d(TAG, "checkDir() called with: d = [" + dir + "]");

        iterateDirForEntry(dir, new FileAction() {
            @Override
            public void run(final File file) throws Exception {
                File dir = file.getParentFile();
                // The candidate name stays in the same folder; an entry whose name is already
                // clean gets the same name back.
                File newName = XIO.combine(dir, XIO.replaceReservedSymbolsWith_(file.getName()));

                // r counts the other entries whose name matches the sanitized name, ignoring case.
                // Any match is a clash, such as another entry differing only in case.
                int r = 0;

                Log.d(TAG, "checkDir(): dir = " + dir);
                Log.d(TAG, "checkDir(): name1 = " + file.getName());
                Log.d(TAG, "checkDir(): name2 = " + newName.getName());

                // The folder is listed again for each entry, so renames made for earlier entries
                // are already seen.
                for (String name : dir.list()) {
                    if (name.equals(file.getName()) || !name.equalsIgnoreCase(newName.getName()))
                        continue;
                    // count other entries with the same name.
                    r++;
                    break; // no need to compare with others. Fix it.
                }
                if(r > 0) {
                    // On a clash, folders get "name_N" and files get "name_N.ext", with N counted
                    // up from 1.
                    if(XDir.isDirectory(file))
                        newName = getSafePathForDir(newName, newName.getParentFile());
                    else
                        newName = getSafePathForFile(newName, newName.getParentFile());
                }

                // Renaming happens only when the name actually changes; a name differing only in
                // case counts as a change.
                if(!file.getName().equals(newName.getName())) {
                    XIO.rename(file, newName.getName());
                    Log.d(TAG, "rename: from" + String.valueOf(file));
                    Log.d(TAG, "rename: to" + newName);
                }
            }
        });

        // Runs after all renames in this folder, so the recursion uses the current folder names.
        iterateDirForDir(dir, new FileAction() {
            @Override
            public void run(File d) throws Exception {
                checkDir(d);
            }
        });
    }

    // helpers----------------------------------------------

    private static void iterateDirForEntry(File dir, FileAction callback) throws Exception {
        Log.d(TAG, "iterateDirForEntry() called with: dir = [" + dir + "]");
        for (final File file : dir.listFiles()) {
            callback.run(file);
        }
    }

    private static void iterateDirForDir(File dir, FileAction callback)
            throws Exception {
        Log.d(TAG, "iterateDirForDir() called with: dir = [" + dir + "]");
        for (File d : dir.listFiles()) {
            if (XDir.isDirectory(d))
                callback.run(d);
        }
    }

    private static File getSafePathForDir(File srcDir, File dstDir) throws Exception {
        Log.d(TAG, "getSafePathForDir() called with: srcDir = [" + srcDir + "], dstDir = [" + dstDir + "]");
        File dstFile = XIO.combine(dstDir, srcDir.getName());
        // Counts the suffix up until the path does not exist; if "notes" is taken, "notes_1" is
        // tried, then "notes_2", and so on.
        for(int i = 0; XIO.exist(dstFile); ) {
            i++;
            String s = srcDir.getName() + "_" + String.valueOf(i);
            dstFile = XIO.combine(dstDir, s);
        }
        return dstFile;
    }

    private static File getSafePathForFile(File srcFile, File dstDir) throws Exception {
        Log.d(TAG, "getSafePathForFile() called with: srcFile = [" + srcFile + "], dstDir = [" + dstDir + "]");
        File dstFile = XIO.combine(dstDir, srcFile.getName());
        String filenameWOext = XFile.getFileNameWithoutExtension(srcFile);
        String extension = XFile.getExtension(srcFile);
        // The extension is put back after the suffix; a name without one gets no dot, so "readme"
        // becomes "readme_1".
        if(!extension.equals(""))
            extension = "." + extension;
        for(int i = 0; XIO.exist(dstFile); ) {
            i++;
            String s = filenameWOext + "_" + String.valueOf(i) + extension;
            dstFile = XIO.combine(dstDir, s);
        }
        return dstFile;
    }


}
