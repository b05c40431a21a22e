/*
 * Runs the password change as a chain of dialogs: an optional backup warning, entry of a new
 * password, then a confirmation. run() records the current password. The confirmation stores the
 * new one, and unless the old password was the default it starts re-encrypting the notes tree on a
 * worker thread. A Timer polls a volatile flag from the UI thread and closes the progress dialog
 * once the worker sets it. If a file fails in a way the old password does not explain, the files
 * already re-encrypted are converted back and the old password is stored again.
 */
package ru.dalvilix.safenotelite.controller;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.DlgOkNo;
import ru.dalvilix.safenotelite.util.DlgPass;
import ru.dalvilix.safenotelite.util.DlgProgress;
import ru.dalvilix.safenotelite.util.DlgToast;
import ru.dalvilix.safenotelite.util.FileDecryptor;
import ru.dalvilix.safenotelite.util.FileEncryptor;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;

@Deprecated
public class ChangePasswordTask2 {
    private static final String TAG = ChangePasswordTask2.class.getSimpleName();
    private Activity activity;
    /**
     * Kept as a field so that the dialog's own callback can change its prompt when an empty
     * password is entered.
     */
    private DlgPass mD;
    /**
     * Read in run() before any new password is stored. It is later the key for decrypting each
     * file, and for restoring the files and the preference on undo.
     */
    private String mOldPass;
    private String mNewPass;


    public ChangePasswordTask2(Activity activity) {
        this.activity = activity;
    }

    private boolean mIsDefaultPass;

    /**
     * With the default password the backup warning is skipped and the dialog asks for a password
     * to replace the default.
     */
    public void run(boolean isDefaultPass) throws Exception {
        mIsDefaultPass = isDefaultPass;
        mOldPass = App.getPrefs(activity).get_pass();
        if(!mIsDefaultPass) {
            WarnToBackUp();
        } else
            enterNewPass();

    }

    private void WarnToBackUp() {
        String s = activity.getString(R.string.warn_before_change_pass);
        // Only a positive answer goes on; declining ends the flow with nothing changed.
        DlgOkNo.show(activity, s, ok -> {
            if(ok) {
                try {
                    enterNewPass();
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(activity, e, null);
                }
            }
        });
    }


    private void enterNewPass() {
        String s = (!mIsDefaultPass) ?
                activity.getString(R.string.enter_new_password) : activity.getString(R.string.enter_new_password_instead_defaut);
        mD = new DlgPass(activity, s, (ok, pass) -> {
            if(ok) {
                try {
                    // Any non-empty password is accepted. An empty one gets a new prompt and false
                    // is returned to the dialog.
                    if(pass.length() >= 1) {
                        mNewPass = pass;
                        confirmNewPass();
                        return true;
                    } else {
                        mD.setPrompt_OnWrongPass(activity.getString(R.string.pass_length_must_be_more_then_x));
                        return false;
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(activity, e, null);
                    return false;
                }
            }
            // Cancelling returns true without storing anything.
            return true;
        });
        mD.setBackcolor(ContextCompat.getColor(activity, R.color.green_db));
        mD.setPromptColor(ContextCompat.getColor(activity, R.color.white));
        mD.show();
    }



    private void confirmNewPass() {
        String s = activity.getString(R.string.confirm_new_password);
        DlgPass d = new DlgPass(activity, s, (ok, pass) -> {
            try {
                // A cancel or a mismatch falls through to return false, so the stored password
                // stays as it was.
                if(ok && mNewPass.equals(pass)) {

                    // The new password is stored before any file is touched, so the notes are
                    // briefly under a password that differs from the stored one while the worker
                    // runs.
                    App.getPrefs(activity).set_pass(pass);

                    DlgToast.showLong(activity, activity.getString(R.string.pass_changed));

                    // A default password leaves the files as they are; only the preference
                    // changes.
                    if(!mIsDefaultPass)
                        reEncryptAllFilesWithNewPass();

                    return true;
                }
            } catch (Throwable e) {
                Log.e(TAG, "", e);
                DlgError.show(activity, e, null);
            }
            return false;
        });
        d.setBackcolor(ContextCompat.getColor(activity, R.color.green_db));
        d.setPromptColor(ContextCompat.getColor(activity, R.color.yellow_la));
        d.show();
    }


    private Timer _timer;
    /**
     * One Timer is created lazily and kept in _timer until stopTimer(). Its tasks run on the
     * timer's own thread, so each one hands the action to the UI thread.
     */
    private void startTimer(final Runnable action, long delay, long period) {
        Log.d(TAG, "startTimer");
        if(_timer == null)
            _timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(action);
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(activity, e, null);
                }
            }
        };
        // Fixed-rate scheduling: the first run comes after delay ms and later runs come every
        // period ms, until the timer is cancelled.
        _timer.scheduleAtFixedRate(timerTask, delay, period);
    }

    private void stopTimer() {
        Log.d(TAG, "stopTimer");
        if(_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Written by the worker thread and read by the timer action on the UI thread; volatile makes
     * the write visible across those threads.
     */
    private volatile boolean aReEncryptAllFilesWithNewPass_finish;
    private void reEncryptAllFilesWithNewPass() {
        try {
            final File tempDir = AppPrefs.getTempDir_force(activity);
            final File notesDir = AppPrefs.getNotesDir(activity);

            // The progress maximum is the file count from XDir.countFilesInEntry; each
            // successfully converted file adds one.
            int max = XDir.countFilesInEntry(notesDir);

            aReEncryptAllFilesWithNewPass_finish = false;

            // The cancel callback only shows a message.
            final DlgProgress progress = new DlgProgress(activity, () -> {
                try {
                    DlgOk.show(activity, "Reencryption. Canceled.");
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(activity, e, null);
                }
            });
            progress.show();

            //start timer to check for finish.
            startTimer(new Runnable() { @Override public void run() {
                // Polled every 2000 ms after a first wait of 100 ms; the first poll that sees the
                // flag stops the timer and closes the progress dialog.
                if(aReEncryptAllFilesWithNewPass_finish) {
                    stopTimer();
                    progress.close();
                    DlgOk.show(activity, activity.getString(R.string.reencryption_finished));
                }
            } }, 100, 2000);

            progress.setMax(max);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each file is decrypted into the temp directory, then moved back over the
                        // original, encrypted with the new password. A failing file is logged and
                        // shown. The loop goes on to the next file when the old password does not
                        // open the failing one; otherwise it stops and the change is undone.
                        final FileDecryptor decryptor = new FileDecryptor(mOldPass);
                        // Lists the files already converted to the new password, in order, for the
                        // undo pass.
                        final List<File> done = new ArrayList<>();
                        // A one-element array so that the lambda can set a flag the code after the
                        // loop reads.
                        final boolean[] undo = {false};
                        XDir.forEachFile(notesDir, entry -> {
                            try {
                                //clear temp dir.
                                XFile.delete(tempDir);
                                // The temp directory is emptied and recreated before each file, so
                                // a leftover from a failed file never meets the next one.
                                XDir.delete(tempDir);
                                XDir.create(tempDir);

                                //decrypt.
                                File tempFile = XFile.combine(tempDir, entry.getName());
                                XFile.copy(entry, tempFile, true, decryptor);

                                //encrypt.
                                XFile.move(tempFile, entry, true,
                                        new FileEncryptor(mNewPass));

                                done.add(entry);
                                progress.increment();
                            } catch (Throwable e) {
                                Log.e(TAG, "", e);
                                DlgError.show(activity, e, null);
                                // One decryptor is shared by every file. The undo flag is set only
                                // when the failing entry is not among the files it could not
                                // decrypt, so an unreadable file is skipped and any other failure
                                // stops the loop.
                                undo[0] = !decryptor.getNotDecryptedFiles().contains(entry);
                            }
                            return !undo[0];
                        });
                        // Undo: the files done go back to the old password, which is stored again.
                        if (undo[0]) {
                            // Each converted file is decrypted with the new password and encrypted
                            // again with the old one, using the same temp-file path as the forward
                            // pass.
                            for (File entry : done) {
                                File tempFile = XFile.combine(tempDir, entry.getName());
                                XFile.copy(entry, tempFile, true, new FileDecryptor(mNewPass));
                                XFile.move(tempFile, entry, true, new FileEncryptor(mOldPass));
                            }
                            App.getPrefs(activity).set_pass(mOldPass);
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                        DlgError.show(activity, e, null);
                    } finally {
                        // Set in finally so the polling timer closes the progress dialog even
                        // after an error.
                        aReEncryptAllFilesWithNewPass_finish = true;
                    }
                }
            }).start();
        }
        catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(activity, e, null);
        }
    }
}
