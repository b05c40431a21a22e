/*
 * Keeps the app behind a password prompt when it starts and whenever it resumes after staying in
 * the background longer than the configured lock interval. When self-destruct is enabled, too many
 * wrong passwords wipe the notes folder. onHBAppPause stamps mBeginTime while the app is unlocked.
 * onHBAppStart compares the elapsed time with mLockIntervalSeconds and calls showPassDlg if the
 * app is locked. The dialog callback updates mIsPassLocked and mIsDlgShown, and
 * FragmentLauncher.onBackPressed also reads mIsDlgShown.
 */
package ru.dalvilix.safenotelite.controller;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.DlgPass;
import ru.dalvilix.safenotelite.util.DlgToast;
import ru.dalvilix.safenotelite.util.XDir;

public class PassLockTask extends BaseTask {

    final static private String TAG = "PassLockTask";

    /**
     * Starts true, so the first onHBAppStart with a password enabled always shows the prompt.
     */
    public boolean mIsPassLocked = true;
    public long mBeginTime = 0;
    /**
     * Package-private so FragmentLauncher can read it. It is true from showPassDlg until the
     * correct password is entered, and cancel does not clear it.
     */
    boolean mIsDlgShown = false;
    /**
     * Read once in the constructor, so a changed lock interval preference affects only a newly
     * created task.
     */
    long mLockIntervalSeconds;

    public PassLockTask(TotalActivity ac) {
        super(ac);

        mLockIntervalSeconds = App.getPrefs(ac).get_lock_interval();
    }

    public void onHBAppPause() {
        try {
            AppPrefs p = App.getPrefs(ac);
            if (p.get_pass_enabled()) {

                // The pause time is stamped only while the app is unlocked. A pause while locked
                // leaves mBeginTime alone, which is harmless because mIsPassLocked is still true
                // and start will prompt anyway.
                if (!mIsPassLocked)
                    mBeginTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(ac, e, null);
        }
    }

    public void showPassDlg() {
        try {
            // Both flags are raised before the dialog opens, so an onHBAppStart while the prompt
            // is up returns early instead of opening a second dialog.
            mIsPassLocked = true;
            mIsDlgShown = true;

            // lunch mpass dlg
            DlgPass dlgPass = new DlgPass(ac, ac.getString(R.string.enter_pass), (isOkElseCancel, value) -> {
                try {
                    AppPrefs p = App.getPrefs(ac);
                    if (isOkElseCancel) {

                        if (p.get_pass().equals(value)) {
                            mIsDlgShown = false;
                            mIsPassLocked = false;
                            // A correct password resets the wrong-guess counter.
                            if (p.get_self_destruct_enable())
                                p.set_self_destruct_cur_guess(0);
                        } else {
                            if (p.get_self_destruct_enable()) {
                                // Example with max 5 and a warning from 3: wrong guesses 1 and 2
                                // are only stored. Guesses 3 and 4 are stored and warn with 2 and
                                // then 1 guesses left. Guess 5 is not below the max, so it
                                // triggers the wipe without being stored, and the counter stays at
                                // 4.
                                int currentGuess = p.get_self_destruct_cur_guess();
                                currentGuess++;
                                if (currentGuess < p.get_self_destruct_max_guess()) {
                                    p.set_self_destruct_cur_guess(currentGuess);
                                    if (p.get_self_destruct_warn_show())
                                        if (currentGuess >= p.get_self_destruct_n_guess_before_warn()) {
                                            String msg = ac.getString(R.string.self_destruct_warn, p.get_self_destruct_max_guess() - currentGuess);
                                            DlgOk.show(ac, msg);
                                        }
                                } else {
                                    // удалить все!!!
                                    String msg = ac.getString(R.string.self_destruct_begin) + "...";
                                    DlgToast.showLong(ac, msg);
                                    // The notes folder is deleted and recreated empty, made the
                                    // current folder, and the IO screen is relaunched to show it.
                                    // mIsDlgShown stays true, so the prompt is still required.
                                    File notesDir = AppPrefs.getNotesDir(ac);
                                    XDir.delete(notesDir);
                                    XDir.create(notesDir);
                                    ac.mCurDir = notesDir;
                                    FragmentLauncher.launchIO(ac);
                                }
                            }
                        }
                    } else {
                        // Cancel exits the app rather than leaving it unlocked.
                        ac.exitProgram();
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(ac, e, null);
                }

                return !mIsDlgShown;
            });
            dlgPass.show();
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(ac, e, null);
        }
    }

    public void onHBAppStart() {
        try {
            AppPrefs p = App.getPrefs(ac);

            if (!p.get_pass_enabled())
                return;

            if (mIsDlgShown)
                return;


            // do lock production
            if (!mIsPassLocked)
                mIsPassLocked = isNonpassPeriodEnded();

            if (mIsPassLocked) {
                showPassDlg();
            }

        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(ac, e, null);
        }
    }

    private boolean isNonpassPeriodEnded() {
        Log.d(TAG, "isNonpassPeriodEnded: currentTime - mBeginTime = " + (System.currentTimeMillis() - mBeginTime));
        // Example: with a 60 s interval, resuming 61 s after the pause gives 61000 > 60000 and
        // locks. Resuming exactly 60 s later does not lock, because the comparison is strict.
        return (System.currentTimeMillis() - mBeginTime) > (mLockIntervalSeconds * 1000);
    }

}
