/*
 * Changes the note password and re-encrypts every note file with it. run keeps the stored old
 * password and asks for confirmation; enterNewPass reads and stores the new one;
 * reEncryptAllFilesWithNewPass converts the files on a background thread. Meanwhile a timer on the
 * UI thread polls a finish flag and then shows the outcome. The worker and the poller share
 * mErrors and the volatile finish flag, and the poller reads mErrors only after the flag is set.
 */
package ru.dalvilix.safenotelite.controller;

import android.app.Activity;

import com.vs.dialog.Dlg;
import com.vs.dialog.DlgError;
import ru.dalvilix.safenotelite.util.DlgToast;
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
import ru.dalvilix.safenotelite.util.DlgProgress;
import ru.dalvilix.safenotelite.util.FileDecryptor;
import ru.dalvilix.safenotelite.util.FileEncryptor;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.web.WebLink;

public class ChangePasswordTask {
    private static final String TAG = ChangePasswordTask.class.getSimpleName();

    private Activity activity;

    private String mOldPass;
    private String mNewPass;


    public void run(Activity act) throws Exception {
        activity = act;

        // Read before the new password is stored, because both decryption and undo need it.
        mOldPass = App.getPrefs(activity).get_pass();

        // The dialog is not cancelable, so it closes only through its buttons, and only ok
        // continues.
        Dlg.okNo(activity)
                .cancelable(false)
                .message(WebLink.fromHtml(activity.getString(R.string.warn_before_change_pass)))
                .ok(this::enterNewPass)
                .show();
    }

    private void enterNewPass() {
        Dlg.passNew(activity)
                .setMinNumbersInPassword(AppPrefs.MIN_PASS_LENGTH)
                .error((e) -> {
                    Log.e(TAG, "", e);
                    DlgError.show(activity, e, null);
                })
                ._falseMinNumbers(() -> {
                    DlgToast.showLong(activity, activity.getString(R.string.pass_length_must_be_more_then_x, 1));
                })
                ._falseConfirm(() -> {
                    DlgToast.showLong(activity, R.string.wrong_pass);
                })
                ._true((pass) -> {
                    // The new password is stored before any file is re-encrypted. If a file that
                    // the old password opens fails, the change is undone (see
                    // reEncryptAllFilesWithNewPass), and its error is listed in the final message.
                    App.getPrefs(activity).set_pass(pass);
                    mNewPass = pass;
                    DlgToast.showLong(activity, R.string.pass_changed);
                    reEncryptAllFilesWithNewPass();
                })
                .show();
    }


    private Timer _timer;

    private void startTimer(Runnable task, long delay, long period) {
        Log.d(TAG, "startTimer");
        if (_timer == null)
            _timer = new Timer();
        // The TimerTask runs on a timer thread, so the task is posted to the UI thread because it
        // touches dialogs.
        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(task);
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(activity, e, null);
                }
            }
        }, delay, period);
    }

    private void stopTimer() {
        Log.d(TAG, "stopTimer");
        if (_timer != null) {
            _timer.cancel();
            // Cleared so that a later startTimer builds a new Timer, since a cancelled Timer
            // cannot schedule again.
            _timer = null;
        }
    }

    private String mErrors;
    /**
     * Volatile so that the UI-thread poller sees the worker thread's write.
     */
    private volatile boolean aReEncryptAllFilesWithNewPass_finish;

    private void reEncryptAllFilesWithNewPass() {
        try {
            aReEncryptAllFilesWithNewPass_finish = false;
            mErrors = "";
            final File tempdir = AppPrefs.getTempDir_force(activity);
            final File notesdir = AppPrefs.getNotesDir(activity);
            int count = XDir.countFilesInEntry(notesdir);
            DlgProgress progress = new DlgProgress(activity, () -> {
                try {
                    DlgOk.show(activity, "Reencryption. Canceled.");
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(activity, e, null);
                }
            });
            progress.show();
            // The maximum is the file count under notes, matching one increment per converted
            // file.
            progress.setMax(count);
            // The first check runs after 100 ms and then every 2,000 ms, until the flag stops the
            // timer.
            startTimer(() -> {
                if (aReEncryptAllFilesWithNewPass_finish) {
                    stopTimer();
                    progress.close();
                    String message = activity.getString(R.string.reencryption_finished) + ". " +
                            (mErrors.isEmpty() ? activity.getString(R.string.success) : "\n\n" + mErrors);
                    DlgOk.show(activity, message);
                }
            }, 100, 2000);

            new Thread(() -> {
                try {
                    final FileDecryptor decryptor = new FileDecryptor(mOldPass);
                    final List<File> done = new ArrayList<>();
                    final boolean[] undo = {false};
                    XDir.forEachFile(notesdir, file -> {
                        try {
                            // The temp folder is rebuilt empty for each file, so it holds only the
                            // current copy.
                            XFile.delete(tempdir);
                            XDir.delete(tempdir);
                            XDir.create(tempdir);
                            File file_temp = XFile.combine(tempdir, file.getName());
                            // 2 temp
                            XFile.copy(file, file_temp, true, decryptor);
                            // 2 notes and reencrypt
                            XFile.move(file_temp, file, true, new FileEncryptor(mNewPass));
                            // Recorded so that undo can return each converted file to the old
                            // password.
                            done.add(file);
                            progress.increment();
                        } catch (Throwable e) {
                            Log.e(TAG, "", e);
                            // A failing file is recorded. One that the old password does not open
                            // was unreadable before, and iteration continues with the next one;
                            // any other would stay under the old password, so the walk stops.
                            mErrors += "\n\n" + e.getMessage();
                            undo[0] = !decryptor.getNotDecryptedFiles().contains(file);
                        }
                        return !undo[0];
                    });
                    // Undo: the files done go back to the old password, which is stored again.
                    if (undo[0]) {
                        // Each converted file passes through temp: it is decrypted with the new
                        // password, then moved back encrypted with the old one.
                        for (File file : done) {
                            File file_temp = XFile.combine(tempdir, file.getName());
                            XFile.copy(file, file_temp, true, new FileDecryptor(mNewPass));
                            XFile.move(file_temp, file, true, new FileEncryptor(mOldPass));
                        }
                        App.getPrefs(activity).set_pass(mOldPass);
                        mErrors += "\n\n" + activity.getString(R.string.action_canceled);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    mErrors += "\n\n" + e.getMessage();
                } finally {
                    // Set in finally, so the poller finishes and shows the outcome even after an
                    // unexpected error.
                    aReEncryptAllFilesWithNewPass_finish = true;
                }
            }).start();

        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(activity, e, null);
        }
    }
}
