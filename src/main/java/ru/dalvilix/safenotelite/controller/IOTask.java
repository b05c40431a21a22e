/*
 * Runs the note browser screen. It turns back presses, menu taps and item taps from IOFragment
 * into dialogs and file operations under the notes folder. Each menu is a list of anonymous
 * BaseAction objects, each giving a label, an icon and a performAction body, which a DlgActionList
 * then shows. Some options are left out depending on the selection state, whether the entry is a
 * directory, and ProLite.isLite. File work goes to an Actions instance built from the same
 * activity and fragment. A back-press counter kept between calls makes the root folder need two
 * presses before leaving. The nested crypt class serves the free-text encryption dialog and can
 * save that text as a new encrypted note.
 */
package ru.dalvilix.safenotelite.controller;

import android.app.Activity;

import com.vs.crypt.after9.EncrypterMy;
import com.vs.dialog.Dlg;
import com.vs.dialog.DlgError;
import com.vs.dialog.DlgList;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.fragment.IOFragment;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.DlgActionList;
import ru.dalvilix.safenotelite.util.DlgChooseDirInside;
import ru.dalvilix.safenotelite.util.DlgCrypt;
import ru.dalvilix.safenotelite.util.DlgListRadio3;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.DlgOkNo;
import ru.dalvilix.safenotelite.util.DlgToast;
import ru.dalvilix.safenotelite.util.HtmlFmt;
import ru.dalvilix.safenotelite.util.XArrays;
import ru.dalvilix.safenotelite.util.XClipboard;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;
import ru.dalvilix.safenotelite.util.action.BaseAction;
import ru.dalvilix.safenotelite.util.share.XShare;

/**
 * Most handlers catch their own exceptions, log them under TAG and show them with DlgError, so a
 * failing action ends in an error dialog. levelUp, getNstBackPressed and the methods that call
 * them declare Exception and let it pass to their caller.
 */
public class IOTask extends BaseTask {

    private static final String TAG = "IOTask";
    /**
     * This is the screen used for selection mode, back navigation, the memory dialog and sorting.
     * onIOOptions and the select* methods also take a fragment parameter, and their menus act on
     * that one.
     */
    private IOFragment fragment;
    /**
     * Receives the file operations: open, new folder, rename, delete, paste and add file.
     */
    private Actions actions;

    public IOTask(TotalActivity activity, IOFragment fragment) {
        super(activity);
        this.fragment = fragment;
        // Actions is built once, with the same activity and fragment this task uses.
        this.actions = new Actions(activity,fragment);
    }

    /**
     * Opening is left entirely to Actions, and any exception it throws goes to the caller.
     */
    public void onIOFileClick(File entry) throws Exception {
        actions.openFile(entry);
    }

    /**
     * The count lives in this task object, so it starts at 0 for each new IOTask.
     */
    private int mNstTryToMoveROOTLevelUp = 0;//tmp: save status member, maybe not best ideal
    /**
     * Back-press counter for the notes root. Outside the root it always resets to 0. At the root,
     * 0 and 2 show the "press again" toast and become 1; 1 becomes 2. So the first back press at
     * the root returns 1 and only shows the toast, and the second returns 2; at the root 0 is never
     * returned, so back never goes above it. Leaving the root clears the count, so the toast
     * appears again on the next return.
     * Paths are compared as absolute paths, ignoring case.
     */
    private int getNstBackPressed() throws Exception {
        //tmp: save status
        if(!ac.mCurDir.getAbsolutePath().equalsIgnoreCase(AppPrefs.getNotesDir(ac).getAbsolutePath())) {//if not now in ROOT => not count
            mNstTryToMoveROOTLevelUp =0;
        } else if(mNstTryToMoveROOTLevelUp==2){//only push back on root dir -- increase, else - reset
            DlgToast.showLong(ac, ac.getString(R.string.press_again_to_exit));
            mNstTryToMoveROOTLevelUp=1;
        } else if(mNstTryToMoveROOTLevelUp==1) {
            mNstTryToMoveROOTLevelUp=2;
        } else if(mNstTryToMoveROOTLevelUp==0) {
            DlgToast.showLong(ac, ac.getString(R.string.press_again_to_exit));
            mNstTryToMoveROOTLevelUp=1;
        }
        return mNstTryToMoveROOTLevelUp;
    }
    /**
     * In selection mode, back only leaves selection mode and the counter is not touched, so
     * clearing a selection never counts toward exit.
     */
    private void levelUp() throws Exception {
        if(fragment.getSelectMode()){
            fragment.setSelectMode(false);
        } else {
            // A result of 0 means not at the root. A result of 1 means a root press that only
            // showed the toast, so nothing more happens here. A result of 2 means leave.
            int nstBackPressed = getNstBackPressed();
            if(nstBackPressed==0) {
                // Moves to the parent folder. The folder being left is passed along with the new
                // one.
                fragment.update(ac.mCurDir.getParentFile(), ac.mCurDir);
            } else if(nstBackPressed==2) {
                // Lite builds open the ad screen here instead of calling exitProgram.
                if(ProLite.isLite(ac)) {
                    FragmentLauncher.launchAdSwitch(ac);
                } else {
                    ac.exitProgram();
                }
            }
        }
    }

//IOScreen
    public void onIOLevelUp() throws Exception {
        // Shares its path with the hardware back press through onHBBackPressed.
        levelUp();
    }
    public File onIODirGetRootDir() throws Exception {
        // The notes folder is looked up in AppPrefs on each call, not kept in a field.
        return AppPrefs.getNotesDir(ac);
    }

    /**
     * Builds the main options menu. The whole body sits inside a catch of Throwable, so an error
     * while building the list, including in the mCurDir check below, is shown as a dialog instead
     * of escaping.
     */
    public void onIOOptions( final IOFragment fragment) {try {
        final Activity activity = this.ac;// for inject var in inner class
        List<BaseAction> allActions = new ArrayList<>();
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.new_dir);
            }
            public void performAction(Object[] param) {
                try {
                    // The new folder goes into the directory that is current when the item is
                    // tapped, not when the menu was built.
                    actions.addNewDir(IOTask.this.ac.mCurDir);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.ic_create_new_folder_black_24dp;
            }
        });
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.import_files_from_sdcard);
            }
            public void performAction(Object[] param) {
                try {
                    // Import is handed to the activity with the fragment rather than a target
                    // folder, the same way the selection menus hand over export.
                    IOTask.this.ac.copyFromSd(fragment);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.ic_file_download_black_24dp;
            }
        });
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.take_photo);
            }
            public void performAction(Object[] param) {
                try {
                    // Without write permission, the tap only requests it and no photo is taken.
                    // The user must choose the option again once permission is granted.
                    if(IOTask.this.ac.getXPermission().hasPermission_WRITE_EXTERNAL_STORAGE()) {
                        // The photo action gets the folder current at tap time and an empty String
                        // array as its parameters.
                        new TakePhotoAction(IOTask.this.ac, IOTask.this.ac.mCurDir).performAction(new String[0]);
                    } else {
                        IOTask.this.ac.getXPermission().requestPermission_WRITE_EXTERNAL_STORAGE();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.ic_add_a_photo_black_24dp;
            }
        });
        // Select all is offered only while something is unmarked and the current folder has at
        // least one entry; list() counts files and subfolders alike.
        if(fragment.isNotAllSelected() && ac.mCurDir.list().length>0) {
            allActions.add(new BaseAction() {
                public CharSequence getName() {
                    return activity.getString(R.string.select_all);
                }
                public void performAction(Object[] param) {
                    try {
                        fragment.selectAll(true);
                    } catch (Exception ex) {
                        Log.e(TAG, "", ex);
                        DlgError.show(IOTask.this.ac, ex, null);
                    }
                }
                public int getIcon() {
                    return R.drawable.select_all;
                }
            });
        }
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.sort);
            }
            public void performAction(Object[] param) {
                try {
                    changeIOSortType();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.sort;
            }
        });
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.cypher);
            }
            public void performAction(Object[] param) {
                try {
                    // Both option callbacks capture this same dialog instance, so they read and
                    // write the same text fields and key.
                    final DlgCrypt dlg = new DlgCrypt();
                    // Opens with empty plain and encrypted text and the stored password as the
                    // key. The first callback handles the plain side, the second the encrypted
                    // side, and the third reports errors.
                    dlg.show(IOTask.this.ac, "", "", App.getPrefs(IOTask.this.ac).get_pass(),
                            () -> crypt.onPlainTextOptions(IOTask.this.ac,dlg),
                            () -> crypt.onEncryptedTextOptions(IOTask.this.ac,dlg),
                            (t) -> crypt.showError(IOTask.this.ac, t));
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.ic_action_security;
            }
        });
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.settings);
            }
            public void performAction(Object[] param) {
                try {
                    FragmentLauncher.launchSettings(IOTask.this.ac);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.settings;
            }
        });
        //------------------------------------------
        DlgActionList dlg = new DlgActionList(ac);
        // Items are handed over in the order they were added to allActions.
        dlg.items(allActions);
        dlg.show();
    } catch (Throwable ex) {
        Log.e(TAG, "", ex);
        DlgError.show(ac, ex,null);
    }}

    /**
     * Collects figures for the given entries (file count, folder count and occupied size) and for
     * internal storage (total and available). It lays them out as HTML with HtmlFmt and shows the
     * result in DlgOk.
     */
    private void showMemoryDlg(List<File> entries) throws Exception {
        String memoryTotal_str_selection = XIO.getMemorySize_Entries_Formated(entries);
        String memoryTotal_str_all = XIO.getMemorySize_InternalTotal_Formated();
        String memoryAvail_str = XIO.getMemorySize_InternalAvailable_Formated();
        int countFiles = XDir.countFilesInEntries(entries);
        int countDirs = XDir.countDirsInEntries(entries);
        // The HTML has two blocks separated by an empty line: the selection figures first, then
        // internal memory. Each row is a localized label followed by its value.
        String s = new HtmlFmt(ac)
                .br                 ()
                .w  (ac.getString(R.string.selected) + ": ")//der kopf
                .br ()
                .w  (ac.getString(R.string.dirs_count) + ": ")
                .y  (countDirs)
                .br ()
                .w  (ac.getString(R.string.files_count) + ": ")
                .y  (countFiles)
                .br ()
                .w  (ac.getString(R.string.occupied) + ": ")
                .y  (memoryTotal_str_selection)
                .br ()
                .br ()
                .w  (ac.getString(R.string.internal_memory))//der kopf
                .br ()
                .w  (ac.getString(R.string.total) + ": ")
                .y  (memoryTotal_str_all)
                .br ()
                .w  (ac.getString(R.string.available) + ": ")
                .y  (memoryAvail_str)
                .value();
        DlgOk.show(ac, s);
        // The list is refreshed straight after the dialog is shown.
        fragment.update();
    }

//==================== for another screens =========================================================
    public void onIOHelp() {
        // Help opens the same screen that lite builds open on exit.
        FragmentLauncher.launchAdSwitch(ac);
    }
    public void onIOPlus() {
        actions.addFile();
    }
//========================= ActionBar ======================

    /** Multi selection Mod */
    //SelectScreen ---- multi select mode
    public void selectRenameClick(IOFragment fragment) {
        // Rename uses only the first marked entry. The marked list must not be empty, or get(0)
        // throws, and nothing in this method catches that.
        actions.renameEntry(fragment.getMarkedFiles().get(0));
    }
    // delete selection
    public void selectDeleteClick(final IOFragment fragment){
        // Deletion is handed to Actions with the cloned list. There is no try/catch here, so an
        // exception reaches the caller.
        actions.deleteEntries(XIO.cloneEntries(fragment.getMarkedFiles()));
    }
    // Move to Folder of selection
    public void selectMoveClick(final IOFragment fragment) {try {
        // The selection is read once, before the dialog opens, and this same list serves as both
        // the exclusion set and the entries to paste.
        final List<File> selection = XIO.cloneEntries(fragment.getMarkedFiles());
        // Runs when a folder is picked. False as the last paste argument means move, while the
        // copy options pass true.
        final DlgChooseDirInside dlg = new DlgChooseDirInside(ac, file -> {
            try {
                actions.paste(file, selection, false);
            } catch (Exception ex) {
                Log.e(TAG, "", ex);
                DlgError.show(ac, ex,null);
            }
        });
        dlg.setTitle(ac.getString(R.string.move_to_folder));
        // The chooser is given the notes folder as its root and starts at the current folder, with
        // the entries being moved passed as exclusions.
        dlg.setRoot(AppPrefs.getNotesDir(ac).getAbsolutePath());
        dlg.setExclude(selection);
        dlg.setStartDir(ac.mCurDir);
        dlg.show();
    } catch (Exception ex) {
        Log.e(TAG, "", ex);
        DlgError.show(ac, ex,null);
    }}
     // Options of selection
    public void selectOptionsClick(final IOFragment fragment) {
        final Activity activity= this.ac;// for inject var in inner class
        List<BaseAction> allActions = new ArrayList<>();
        // Unlike the main menu, select all here depends only on the selection state, not on the
        // folder having entries.
        if(fragment.isNotAllSelected()) {
            allActions.add(new BaseAction() {
                public CharSequence getName() {
                    return activity.getString(R.string.select_all);
                }
                public void performAction(Object[] param) {
                    try {
                        fragment.selectAll(true);
                    } catch (Exception ex) {
                        Log.e(TAG, "", ex);
                        DlgError.show(IOTask.this.ac, ex, null);
                    }
                }
                public int getIcon() {
                    return R.drawable.select_all;
                }
            });
        }
        allActions.add(new BaseAction() {
             public CharSequence getName() {
                return activity.getString(R.string.copy);
            }
            public void performAction(Object[] param) {
                try {
                    // Unlike the move handler, copy reads getMarkedFiles only when a folder is
                    // picked, so it pastes whatever is marked at that moment.
                    final DlgChooseDirInside dlg = new DlgChooseDirInside(IOTask.this.ac, folder_to -> {
                        try {
                            actions.paste(folder_to, fragment.getMarkedFiles(),true);
                        } catch (Exception ex) {
                            Log.e(TAG, "", ex);
                            DlgError.show(IOTask.this.ac, ex,null);
                        }
                    });
                    dlg.setTitle(IOTask.this.ac.getString(R.string.copy_to_folder));
                    dlg.setRoot(AppPrefs.getNotesDir(IOTask.this.ac).getAbsolutePath());
                    dlg.setExclude(fragment.getMarkedFiles());//-- exclude selection
                    dlg.setStartDir(IOTask.this.ac.mCurDir);
                    dlg.show();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex,null);
                }
            }
            public int getIcon() {
                return R.drawable.copy;
            }
        });
        //show export option if pro or is lite and single non folder for export
        boolean show_option = true;
        // In a lite build, one marked file keeps show_option true, while two marked files or one
        // marked folder set it to false; the empty branch is the case that keeps it true.
        if(ProLite.isLite(ac)) {
            List<File> marked_files = fragment.getMarkedFiles();
            if(marked_files.size()==1 && !XDir.isDirectory(marked_files.get(0))){
            } else {
                show_option = false;
            }
        }
        if(show_option) {
            allActions.add(new BaseAction() {
                public CharSequence getName() {
                    return activity.getString(R.string.export_to_sdcard);
                }
                public void performAction(Object[] param) {
                    try {
                        // Export takes the fragment rather than a file list built here.
                        IOTask.this.ac.copyToSd(fragment);
                    } catch (Exception ex) {
                        Log.e(TAG, "", ex);
                        DlgError.show(IOTask.this.ac, ex, null);
                    }
                }
                public int getIcon() {
                    return R.drawable.upload;
                }
            });
        }
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.information);
            }
            public void performAction(Object[] param) {
                try {
                    // The marked files are read at tap time, so the figures match the current
                    // selection.
                    showMemoryDlg(fragment.getMarkedFiles());
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.info;
            }
        });
        //-------------------------------------
        DlgActionList dlg = new DlgActionList(ac);
        dlg.items(allActions);
        dlg.show();
    }

    /** One selection Mod*/
 // Item Call Menu
    public void onIOItemOptionClick(final IOFragment fragment, final File entry) {
        final Activity activity = this.ac;// for inject var in inner class
        final File entry_clone = XIO.cloneEntry(entry); // copy of the entry, used by the actions below
        List<BaseAction> allActions = new ArrayList<>();
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.select);
            }
            public void performAction(Object[] param) {
                try {
                    // Marks this entry on the fragment through the captured copy.
                    fragment.selectEntry(entry_clone);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.checkbox_filled;
            }
        });
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.rename);
            }
            public void performAction(Object[] param) {
                try {
                    actions.renameEntry(entry_clone);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.edit;
            }
        });
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.delete);
            }
            public void performAction(Object[] param) {
                try {
                    // Deletion happens only after the user confirms. The callback has its own
                    // catch of Throwable for errors during delete or refresh.
                    DlgOkNo.show(IOTask.this.ac, IOTask.this.ac.getString(R.string.delete_selection) + "?", ok -> {
                        if (ok) {try{
                            // The entry is deleted directly through XIO and the list refreshed,
                            // unlike the multi-select delete, which goes through Actions.
                            XIO.delete(entry_clone);
                            fragment.update();
                        } catch (Throwable ex) {
                            Log.e(TAG, "", ex);
                            DlgError.show(IOTask.this.ac, ex, null);
                        }}
                    });
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.delete;
            }
        });
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.copy);
            }
            public void performAction(Object[] param) {
                try {
                    final DlgChooseDirInside dlg = new DlgChooseDirInside(IOTask.this.ac, folder_to -> {
                        try {
                            // Single-entry paste passes one File instead of a list, with true
                            // meaning copy.
                            actions.paste(folder_to,entry_clone,true);
                        } catch (Exception ex) {
                            Log.e(TAG, "", ex);
                            DlgError.show(IOTask.this.ac, ex,null);
                        }
                    });
                    dlg.setTitle(IOTask.this.ac.getString(R.string.copy_to_folder));
                    dlg.setRoot(AppPrefs.getNotesDir(IOTask.this.ac).getAbsolutePath());
                    dlg.setExclude(entry_clone);//-- exclude selection
                    dlg.setStartDir(IOTask.this.ac.mCurDir);
                    dlg.show();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex,null);
                }
            }
            public int getIcon() {
                return R.drawable.copy;
            }
        });
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.move);
            }
            public void performAction(Object[] param) {
                try {
                    final DlgChooseDirInside dlg = new DlgChooseDirInside(IOTask.this.ac, folder_to -> {
                        try {
                            // Same as copy, but false makes the paste a move.
                            actions.paste(folder_to,entry_clone,false);
                        } catch (Exception ex) {
                            Log.e(TAG, "", ex);
                            DlgError.show(IOTask.this.ac, ex,null);
                        }
                    });
                    dlg.setTitle(IOTask.this.ac.getString(R.string.move_to_folder));
                    dlg.setRoot(AppPrefs.getNotesDir(IOTask.this.ac).getAbsolutePath());
                    dlg.setExclude(entry_clone);//-- exclude selection
                    dlg.setStartDir(IOTask.this.ac.mCurDir);
                    dlg.show();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex,null);
                }
            }
            public int getIcon() {
                return R.drawable.folder_move_to;
            }
        });
        // Share is offered only for entries that are not directories.
        if(!XDir.isDirectory(entry_clone)){
            allActions.add(new BaseAction() {
                public CharSequence getName() {
                    return activity.getString(R.string.share);
                }
                public void performAction(Object[] param) {
                    try {
                        fragment.selectEntry(entry_clone);
                        // The note file is read as bytes and decrypted with the stored password,
                        // and ShareOut receives the resulting plain text.
                        String plain_text = XCrypto.decryptB2S(
                                XFile.readAllBytes(entry_clone),
                                App.getPrefs(IOTask.this.ac).get_pass()
                        );
                        new ShareOut(IOTask.this.ac).askEncrypted(plain_text);
                    } catch (Exception ex) {
                        IOTask.this.e(ex);
                    }
                }
                public int getIcon() {
                    return R.drawable.share;
                }
            });
        }
        boolean show_option = true;
        if(ProLite.isLite(ac)){//for lite add option only for single file, not folder
            if(XDir.isDirectory(entry_clone)){
                show_option = false;
            }
        }
        if(show_option) {
            allActions.add(new BaseAction() {
                public CharSequence getName() {
                    return activity.getString(R.string.export_to_sdcard);
                }
                public void performAction(Object[] param) {
                    try {
                        // The entry is selected first, because copyToSd receives only the
                        // fragment, not the file.
                        fragment.selectEntry(entry_clone);
                        IOTask.this.ac.copyToSd(fragment);
                    } catch (Exception ex) {
                        Log.e(TAG, "", ex);
                        DlgError.show(IOTask.this.ac, ex, null);
                    }
                }
                public int getIcon() {
                    return R.drawable.upload;
                }
            });
        }
        allActions.add(new BaseAction() {
            public CharSequence getName() {
                return activity.getString(R.string.information);
            }
            public void performAction(Object[] param) {
                try {
                    // Wraps the single entry in a one-element list, so showMemoryDlg serves both
                    // the selection menu and this one.
                    List<File> entries = new ArrayList<>(1);
                    entries.add(entry_clone);
                    showMemoryDlg(entries);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    DlgError.show(IOTask.this.ac, ex, null);
                }
            }
            public int getIcon() {
                return R.drawable.file_info;
            }
        });
        DlgActionList dlg = new DlgActionList(ac);
        dlg.items(allActions);
        dlg.show();
    }


//================================ HB ============================
    boolean onHBBackPressed() throws Exception {//use by activity
        // Exceptions from levelUp pass on to the activity.
        levelUp();
        return false;//= not consume event -- after 2 click and closing app
    }
    void onHBMenuPressed() {//use by activity
        // The menu key opens the same options menu as onIOOptions, using this task's own fragment.
        onIOOptions(fragment);
    }
//================================ Menu ======================
    public String onIOGetSortType() {
        return App.getPrefs(ac).get_sort_type();
    }
    public void onIOPassLock() {
        ac.onPassLock();
    }
    //--------------------------------- BackEnd, Support Actions ------

    private void changeIOSortType(){
        final AppPrefs prefs = App.getPrefs(ac);
        final String[] values = new String[]{
           SortType.getAZ(),
           SortType.getTIME(),
           SortType.getTYPE()
        };
        final String[] titles = new String[]{
           SortType.getAZ_Local(ac),
           SortType.getTIME_Local(ac),
           SortType.getTYPE_Local(ac)
        };
        // findPosOf gives the index of the stored sort key within values, used as the preselected
        // row. For example, a stored key equal to SortType.getTIME() preselects index 1.
        new DlgListRadio3().show(ac, ac.getString(R.string.sort), titles, XArrays.findPosOf(prefs.get_sort_type(), values), (ok, ind_y) -> {
            if (ok) {try {
                // The choice is saved before the fragment re-sorts, so the stored key and the
                // shown order agree.
                prefs.set_sort_type(values[ind_y]);
                fragment.Sort(values[ind_y]);
            } catch (Throwable ex) {
                Log.e(TAG, "", ex);
                DlgError.show(ac, ex,null);
            }}
        });
    }

    /**
     * Static helpers for the text encryption dialog. They receive the activity and dialog as
     * parameters and keep no state of their own.
     */
    static class crypt {
        static void onPlainTextOptions(final TotalActivity activity, final DlgCrypt dlg) {
            // The lambda given to Dlg.list passes any Throwable on to showError.
            DlgList options = Dlg.list(activity, ex -> showError(activity,ex));
            options.addItem(R.string.encrypt);
            options.addItem(R.string.copy);
            options.addItem(R.string.sms);
            options.addItem(R.string.email);
            options.addItem(activity.getString(R.string.create_note));
            // ind_y is the position of the tapped item in the order the items were added: 0
            // encrypt, 1 copy, 2 SMS, 3 email, 4 create note.
            options.ok((ind_y) -> {
                if (ind_y == 0) {
                    // Encrypts the plain text with the key currently in the dialog and puts the
                    // result in the encrypted field.
                    dlg.setEncryptedText(EncrypterMy.encryptS2S(dlg.getPlainText(), dlg.getSecretKey()));
                } else if (ind_y == 1) {
                    XClipboard.write(activity, dlg.getPlainText());
                } else if (ind_y == 2) {
                    // Only the text is supplied; the other arguments are empty strings.
                    XShare.sms(activity, "", dlg.getPlainText());
                } else if (ind_y == 3) {
                    XShare.email(activity, new String[]{""}, "", dlg.getPlainText());
                } else if (ind_y == 4) {
                    createNoteForText(activity,dlg.getPlainText());
                }
            });
            options.show();
        }
        static void onEncryptedTextOptions(final TotalActivity activity, final DlgCrypt dlg) {
            DlgList options = Dlg.list(activity, ex -> showError(activity,ex));
            options.addItem(R.string.decrypt);
            options.addItem(R.string.copy);
            options.addItem(R.string.sms);
            options.addItem(R.string.email);
            // Positions here are 0 decrypt, 1 copy, 2 SMS and 3 email.
            options.ok((ind_y) -> {
                if (ind_y == 0) {
                    try {
                        // Decryption tries EncrypterMy first. If that throws, the error is logged
                        // and the before9 XCrypto is tried on the same text and key.
                        dlg.setPlainText(EncrypterMy.decryptS2S(dlg.getEncryptedText(), dlg.getSecretKey()));
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(),ex);
                        try {
                            dlg.setPlainText(com.vs.crypt.before9.XCrypto.decryptS2S(dlg.getEncryptedText(), dlg.getSecretKey()));
                        } catch (Exception ex1) {
                            // If both attempts fail, the localized cannot-decrypt and wrong-key
                            // message is thrown, with the second failure as its cause.
                            throw new Exception(activity.getString(R.string.cannot_decrypt) + "\n" + activity.getString(R.string.maybe_secret_key_is_wrong), ex1);
                        }
                    }
                } else if (ind_y == 1) {
                    XClipboard.write(activity, dlg.getEncryptedText());
                } else if (ind_y == 2) {
                    XShare.sms(activity, "", dlg.getEncryptedText());
                } else if (ind_y == 3) {
                    XShare.email(activity, new String[]{""}, "", dlg.getEncryptedText());
                }
            });
            options.show();
        }
        /**
         * Saves the text as a new encrypted .txt note in the current folder, named after its first
         * characters.
         */
        private static void createNoteForText(final TotalActivity activity, String text) {try {
            String eol = "\n";
            String common_space = " ";
            int max_title_length = 25;
            // For example, "  Buy milk\nand bread " becomes "Buy milk and bread" after trimming
            // and replacing the newline.
            String one_line = text.trim().replace(eol,common_space);// text as one line
            // Cut to at most 25 characters: a 40-character line keeps its first 25, and a
            // 10-character line stays whole.
            String title = one_line.substring(0, Math.min(max_title_length, one_line.length()));// start of text as title
            title = XIO.replaceReservedSymbolsWith_(title);// replace symbols reserved in file names
            File note_new = XFile.combine(activity.mCurDir,title + ".txt");//file
            // The built name and folder go through getSafePathForFile, and the path it returns is
            // the one written and reported.
            File note_new_save = XIO.getSafePathForFile(note_new.getName(), note_new.getParentFile());//file, try fix name
            // text.getBytes() uses the platform default charset, and the bytes are encrypted with
            // the stored password before writing.
            XFile.write(note_new_save, XCrypto.encryptB2B(text.getBytes(), App.getPrefs(activity).get_pass()));
            // Only an IOFragment on screen is refreshed, so the new note shows up in its list.
            if(FragmentLauncher.getActiveFragment(activity) instanceof IOFragment) {
                ((IOFragment)FragmentLauncher.getActiveFragment(activity)).update();
            }
            // The saved path is shown in bold, relative to the notes folder.
            Dlg.ok(activity).title(R.string.success).messageHtml(activity.getString(R.string.text_saved_to_note) + ":" + "<br>" + "<b>" + getRelativePath(activity,note_new_save.getAbsolutePath()) + "</b>").show();
        } catch (Throwable ex) {
            showError(activity,ex);
        }}
        /**
         * Removes as many leading characters as the notes folder path has. For example, root /n
         * and /n/a/b.txt give /a/b.txt. When the path is not longer than the root, "/" is
         * returned.
         */
        private static String getRelativePath(TotalActivity activity, String absolutePath) throws Exception {
            String root_path = AppPrefs.getNotesDir(activity).getAbsolutePath();
            if(root_path.length()<absolutePath.length()) {
                return absolutePath.substring(root_path.length());
            } else {
                return "/";
            }
        }
        /**
         * Shared error path for the crypt helpers: log under TAG, then show DlgError.
         */
        private static void showError(Activity activity, Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(activity, ex, null);
        }
    }

}
