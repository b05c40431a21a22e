/*
 * Carries out file actions for a file-list fragment: paste with a free-memory check, rename, open,
 * add, delete and new folder. Each action works on copies made by XIO.cloneEntries or cloneEntry,
 * confirms or collects names through dialogs, and then refreshes the fragment so the list shows
 * the change. Errors raised inside dialog callbacks are logged and shown in an error dialog
 * instead of being thrown.
 */
package ru.dalvilix.safenotelite.controller;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.fragment.IOFragment;
import ru.dalvilix.safenotelite.util.DlgEdit;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.DlgOkNo;
import ru.dalvilix.safenotelite.util.FileMockCryptor;
import ru.dalvilix.safenotelite.util.HtmlFmt;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;

public class Actions {
    private static final String TAG = Actions.class.getSimpleName();


    private TotalActivity activity;
    private IOFragment fragment;

    Actions(TotalActivity activity, IOFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Wraps the single file in a list and hands it to the list overload.
     */
    public void paste(final File destDir, final File file, final boolean isCopyElseMove) throws Exception {
        List<File> xentries = new ArrayList<>();
        xentries.add(file);
        paste(destDir, xentries, isCopyElseMove);
    }

    public void paste(final File destDir, final List<File> files, final boolean isCopyElseMove) throws Exception {
        List<File> xentries = XIO.cloneEntries(files);
        // An empty selection shows help text instead of pasting.
        if (xentries.size() == 0) {
            DlgOk.showPlainText(activity,
                    activity.getString(R.string.nothing_selected) + "\n\n" +
                            activity.getString(R.string.help_how_paste_note));
            return;
        }

        long free_internal_memory = XIO.getMemorySize_InternalAvailable();
        long required_memory = XIO.getMemorySize_Entries(xentries);

        // Three cases, decided by the free internal memory left after the paste. With a 100 MB
        // limit: 500 MB free and 100 MB required leaves 400 MB, above 100,000,000 bytes, so the
        // paste runs at once. 50 MB free and 100 MB required shows an error. 150 MB free and 100
        // MB required leaves 50 MB and asks for confirmation. The 1000000L factor keeps the
        // product in long arithmetic.
        if ((free_internal_memory - required_memory) > App.getPrefs(activity).get_internal_memory_limit_mbytes() * 1000000L) {

            PasteTask pt = new PasteTask(activity, xentries, destDir, isCopyElseMove, (pastetask) -> {
                ((PasteTask) pastetask).showOnFinishMsg();
                fragment.update();
            });
            // Only the immediate path sets this flag; the confirmed path below keeps PasteTask's
            // default.
            pt.mIsFinishMsgToastOrDlg = true;
            // FileMockCryptor is passed, so entries are copied or moved without re-encryption.
            pt.paste(new FileMockCryptor());

        } else if (free_internal_memory < required_memory) {
            String msg = new HtmlFmt(activity)
                    .w(activity.getString(R.string.internal_memory_exceeded)).br()
                    .w(activity.getString(R.string.internal_memory_available)).w(":").br()
                    .y(XIO.getMemorySize_InternalAvailable_Formated()).br()

                    .w(activity.getString(R.string.internal_memory_requested)).w(":").y(XIO.getMemorySize_Entries_Formated(xentries)).br()
                    .br()
                    .w(activity.getString(R.string.internal_memory_free_some)).value();
            DlgOk.show(activity, msg);

        } else {
            String msg = new HtmlFmt(activity)
                    .w(activity.getString(R.string.internal_memory_after_action)).w(":").y(XIO.formatSize(free_internal_memory - required_memory))
                    .br()
                    .br().w(activity.getString(R.string.do_you_want_to_proceed_any_way)).value();

            DlgOkNo.show(activity, msg, is_yes -> {
                if (!is_yes) return;
                PasteTask pt = new PasteTask(activity, xentries, destDir, isCopyElseMove, (pastetask) -> {
                    ((PasteTask) pastetask).showOnFinishMsg();
                    fragment.update();
                });
                pt.paste(new FileMockCryptor());
            });

        }
    }


    void renameEntry(File file) {
        final File entry = XIO.cloneEntry(file);
        final boolean isFile = XFile.isFile(entry);
        // Directories always show their full name; files hide the extension unless the preference
        // is on.
        final boolean showfileext = App.getPrefs(activity).get_show_file_ext() ||
                XDir.isDirectory(entry);

        String fname = entry.getName();
        final String initval = (showfileext ? fname : XFile.getFileNameWithoutExtension(fname));
        final String ext = XFile.getExtension(entry);
        new DlgEdit().show(activity, initval, (et) -> {
            try {
                String name = et.getText().toString();

                // When the extension was hidden it is added back, so "a.txt" edited to "b" becomes
                // "b.txt".
                name = (showfileext ? name : name + "." + ext);
                name = XIO.replaceReservedSymbolsWith_(name);
                File newFile = XIO.combine(entry.getParentFile(), name);
                // A name that is already taken is swapped for a free path from XIO, with separate
                // helpers for files and folders.
                if (XIO.exist(newFile)) {
                    if (isFile) {
                        newFile = XIO.getSafePathForFile(name, newFile.getParentFile());
                    } else {
                        newFile = XIO.getSafePathForDir(name, newFile.getParentFile());
                    }
                }
                // XIO.rename takes a bare name, so only the new file's name is passed.
                XIO.rename(entry, newFile.getName());
                fragment.updateFocusedEntry(newFile);
            } catch (Throwable e) {
                Log.e(TAG, "", e);
                DlgError.show(activity, e, null);
            }
        });
    }

    private boolean isMaybeBigFile(File file) {
        long length = file.length();
        // A file over 10,000 bytes counts as big, and opening it in the editor needs confirmation.
        return (length > 10 * 1000);
    }

    void openFile(File file) throws Exception {
        Log.d(TAG, "openFile: " + file.getAbsolutePath());
        // The HTML and image checks come before the size check, so large HTML or image files open
        // without a prompt.
        if (XFile.isHtmlFile(file)) {
            FragmentLauncher.launchWebview(activity);
        } else if (XFile.isImageFile(file)) {
            FragmentLauncher.launchPhoto(activity);
        } else if (isMaybeBigFile(file)) {
            DlgOkNo.show(activity, activity.getString(R.string.file_length_big), (is_yes -> {
                if (is_yes)
                    try {
                        FragmentLauncher.launchEtkm(activity, false);
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                        DlgError.show(activity, e, null);
                    }
            }));
        } else {
            FragmentLauncher.launchEtkm(activity, false);
        }
    }

    void addFile() {
        try {
            // Passes true for a new file, unlike openFile, which passes false.
            FragmentLauncher.launchEtkm(activity, true);
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(activity, e, null);
        }
    }

    void deleteEntries(List<File> files) {
        try {
            List<File> xentries = XIO.cloneEntries(files);
            if (xentries.size() == 0) {
                DlgOk.showPlainText(activity,
                        activity.getString(R.string.nothing_selected) + "\n\n" +
                                activity.getString(R.string.help_how_select_note));
                return;
            }

            DlgOkNo.show(activity, activity.getString(R.string.delete_selection) + "?", (is_ok) -> {
                if (!is_ok) {
                    return;
                }

                try {
                    // Folders go through XDir.delete and everything else through XFile.delete. An
                    // exception stops the loop, leaving the later entries in place, and the list
                    // is not refreshed in that case.
                    for (int i = 0; i < xentries.size(); i++) {
                        File f = xentries.get(i);
                        if (XDir.isDirectory(f)) {
                            XDir.delete(f);
                        } else {
                            XFile.delete(f);
                        }
                    }
                    fragment.update();
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(activity, e, null);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(activity, e, null);
        }
    }

    void addNewDir(File parentDir) {
        new DlgEdit().show(activity, "", (et) -> {
            try {
                String dirname = et.getText().toString();
                // Reserved symbols are replaced before the path is built; a taken name is then
                // swapped for a free one.
                dirname = XIO.replaceReservedSymbolsWith_(dirname);
                File dir = new File(parentDir, dirname);
                if (XIO.exist(dir)) {
                    dir = XIO.getSafePathForDir(dir.getName(), dir.getParentFile());
                }
                XDir.create(dir);
                fragment.updateFocusedEntry(dir);
            } catch (Throwable e) {
                Log.e(TAG, "", e);
                DlgError.show(activity, e, null);
            }
        });
    }
}
