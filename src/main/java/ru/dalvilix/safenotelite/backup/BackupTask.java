/*
 * Creates and restores note backups as a two-layer zip: the notes folder is zipped with the user's
 * password into a temporary "data" file, which is then zipped into the backup file with a fixed
 * outer password. Restore runs as a chain: restore_2_password asks for the backup password,
 * restore_3_result shows progress and runs restore_4 on an I/O thread, and the restore_5 methods
 * handle the result on the main thread. Restore unpacks both layers and copies the single
 * top-level folder into a new folder under the notes directory, re-encrypting when the backup
 * password differs from the current one.
 */
package ru.dalvilix.safenotelite.backup;

import android.app.Activity;
import android.net.Uri;

import com.vs.dialog.Dlg;
import com.vs.dialog.DlgError;
import com.vs.dialog.DlgProgress;
import com.vs.io.saf.SAF_UriEx;
import com.vs.log.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.controller.ActionResult;
import ru.dalvilix.safenotelite.controller.PasteTaskNotAsync;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.FileMockCryptor;
import ru.dalvilix.safenotelite.util.FileReencryptor;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;
import ru.dalvilix.safenotelite.util.XZip;

public class BackupTask {

    private static final String TAG = BackupTask.class.getSimpleName();
    public static final String BACKUP_FILE_EXTENSION_WITHOUT_DOT = "nsafe";
    /**
     * The same value packs and unpacks the outer layer, so createBackup and restore_4 must stay in
     * step.
     */
    public static final String BACKUP_OUTER_ZIP_PASSWORD = "333";

    public static File createBackup(Activity activity, String pass, File backupFile) throws Exception {
        Log.d(TAG, "createBackup: ");
        File notesDir = AppPrefs.getNotesDir(activity);

        File backupTempDir = forceTempFolder(activity);
        File innerZipFile = new File(backupTempDir, "data");

        // The inner layer carries the caller's password, and restore_4 needs the same one to open
        // it.
        new XZip().addFolder(notesDir, innerZipFile, pass);
        new XZip().addFile(innerZipFile, backupFile, BACKUP_OUTER_ZIP_PASSWORD);
        return backupFile;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    //  restore
    //
    ///////////////////////////////////////////////////////////////////////////////
    public interface ISuccess {
        void onSuccess() throws Exception;
    }

    /**
     * Holds the state that the restore steps share: the activity, the disposable that owns the
     * subscription, the success callback, and the progress dialog set in restore_3_result.
     */
    public static class IRestore {
        public TotalActivity activity;
        CompositeDisposable disposable;
        ISuccess onSuccess;
        DlgProgress progress;

        public IRestore(final TotalActivity activity_, CompositeDisposable disposable_, ISuccess onSuccess) {
            activity = activity_;
            disposable = disposable_;
            this.onSuccess = onSuccess;
        }
    }

    public static void restore_2_password(Uri uri, final TotalActivity activity_,
                                          final CompositeDisposable disposable_, ISuccess onSuccess) {
        Log.d(TAG, "restore_2: ");
        if (uri == null)
            return;
        if (activity_ == null)
            return;

        IRestore i = new IRestore(activity_, disposable_, onSuccess);

        Dlg.edit(i.activity)
                .title(activity_.getString(R.string.backup) + " " + activity_.getString(R.string.password) + " ?")
                .editText("").editTextReadonly(false)
                .ok((password) -> {
                    // Passing null makes forceFolderForRestoredData name the target folder after
                    // the temporary backup copy.
                    String folderName = null;
                    restore_3_result(i, uri, password, folderName);
                }).error((e) -> {
                    Log.e(TAG, ": ", e);
                    DlgError.show(i.activity, e, null);
                }).show();
    }

    public static void restore_3_result(IRestore i, Uri uri, String pass, String folderName) {
        Log.d(TAG, "restore_3: ");

        if (i.activity == null) {
            return;
        }

        // The progress dialog is stored on i so that both restore_5 handlers can cancel it.
        i.progress = Dlg.progress(i.activity, i.activity.getString(R.string.loading), null);
        i.progress.show();

        // The work runs on the I/O scheduler and the result comes back on the main thread; adding
        // it to the composite lets its owner dispose the subscription.
        i.disposable.add(
                Single.fromCallable(() -> restore_4_unzippedNotesToNotepad(i.activity, uri, pass, folderName))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result) -> {
                            restore_5_success(i, result);
                        }, (e) -> {
                            restore_5_fail(i, e);
                        })
        );
    }

    private static ActionResult restore_4_unzippedNotesToNotepad(Activity activity, Uri uri, String pass, String folderName)
            throws Exception {
        Log.d(TAG, "restore_4: ");
        ActionResult result = new ActionResult("");

        File tempDir2 = forceTempFolder(activity);

        // A uniquely named copy of the picked file is made first, because the zip calls work on
        // File objects, not URIs.
        File backupTempFile = XFile.combine(AppPrefs.getTempDir_force(activity), XFile.getUniqueName("", ""));

        try (InputStream in = SAF_UriEx.uriToInputStream(activity, uri)) {
            XFile.write(in, backupTempFile);
        }

        new XZip().unzipFileToFolder(backupTempFile, tempDir2, BACKUP_OUTER_ZIP_PASSWORD);

        File innerZipFile = new File(tempDir2, "data");
        // The inner contents go into a fresh unique subfolder, so the listing below sees only them
        // and not the "data" file or the backup copy.
        tempDir2 = XIO.combine(tempDir2, XIO.getUniqueName());
        new XZip().unzipFileToFolder(innerZipFile, tempDir2, pass);

        // A valid backup holds exactly one top-level entry, the zipped notes folder; anything else
        // is rejected.
        int length = tempDir2.listFiles().length;
        if (length != 1) {
            throw new Exception("Backup archive wrong format. tempDir2.length = " + length);
        }
        File folder0_unzipped = tempDir2.listFiles()[0];

        List<File> entries = new ArrayList<File>();
        XDir.forEach1stLevelOnly(folder0_unzipped, (file_) -> {
            entries.add(file_);
            return true;
        });

        File toFolder = forceFolderForRestoredData(activity, backupTempFile, folderName);
        String curPass = App.getPrefs(activity).get_pass();

        PasteTaskNotAsync task = new PasteTaskNotAsync(activity, entries, toFolder, true);
        // With the same password, entries are copied as they are; otherwise each is decrypted with
        // the backup password and encrypted with the current one.
        task.paste(curPass.equals(pass) ?
                new FileMockCryptor() :
                new FileReencryptor(pass, curPass));

        // Paste errors become the result's error, so any non-empty text marks the restore as
        // failed in restore_5_success.
        result.error = task.mErrors;
        result.ret = toFolder;


        Thread.sleep(3000);
        deleteTempFolder(activity);
        return result;
    }

    private static void restore_5_fail(IRestore i, Throwable e) {
        Log.d(TAG, "restore_5_fail: ");
        if (i.activity == null) {
            return;
        }
        i.progress.cancel();
        Dlg.error(i.activity, e);
    }

    private static void restore_5_success(IRestore i, ActionResult result) {
        Log.d(TAG, "restore_5: ");
        if (i.activity == null) {
            return;
        }
        i.progress.cancel();
        try {
            // The temp folder is cleared again here on the main thread, before either dialog is
            // shown.
            deleteTempFolder(i.activity);

            if (result.isOk()) {
                Dlg.ok(i.activity)
                        .title(R.string.success)
                        .message(i.activity.getString(R.string.backup_restored) + " " +
                                i.activity.getString(R.string.backup_restore_folder) + ": \n/" + new File(result.ret.toString()).getName())
                        .show();
                // Called only for a result with no error text; an exception it throws is shown by
                // the catch below.
                i.onSuccess.onSuccess();
            } else {
                Dlg.ok(i.activity)
                        .title(R.string.error)
                        .message(i.activity.getString(R.string.backup_restore_failed) +
                                i.activity.getString(R.string.may_be_password_is_wrong) + ".\n\n"
                                + result.error)
                        .show();
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(i.activity, e, null);
        }
    }

    public static Uri getLastBackupFileUri(Activity activity) {
        String uriStr = new AppPrefs(activity).get_last_backup_file_uri_as_string();
        // Null or empty stored text means no backup has been recorded.
        if ((uriStr == null) || uriStr.isEmpty()) {
            return null;
        }
        return Uri.parse(uriStr);
    }

    public static void setLastBackupFileUri(Activity act, Uri uri) {
        new AppPrefs(act).set_last_backup_file_uri_as_string(uri);
    }


    public static File forceTempFolder(Activity activity) throws Exception {
        return AppPrefs.getTempDir_force(activity);
    }

    public static void deleteTempFolder(Activity activity) throws Exception {
        XDir.delete(AppPrefs.getTempDir_force(activity));
    }

    public static String getUniqueName() {
        // Produces a 15-character name: eight date digits, a dash, then six time digits; Locale.US
        // keeps the digits ASCII.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        Date date = new Date();
        return dateFormat.format(date);
    }

    private static File forceFolderForRestoredData(Activity activity, File backupTempFile, String folderName)
            throws Exception {
        File destDir = AppPrefs.getNotesDir(activity);
        // The default name comes from the temporary backup copy, which restore_4 created with a
        // unique name.
        if (folderName == null) {
            folderName = XFile.getFileNameWithoutExtension(backupTempFile);
        }
        File ret = XFile.combine(destDir, folderName);
        int ii = 0;
        // Appends a counter until the path is free: if "n" and "n(1)" both exist, "n(2)" is
        // created.
        while (XIO.exist(ret)) {
            ii++;
            ret = XFile.combine(destDir, folderName + "(" + String.valueOf(ii) + ")");
        }
        XDir.create(ret);
        return ret;
    }


}
