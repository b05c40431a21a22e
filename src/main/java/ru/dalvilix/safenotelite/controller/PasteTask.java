/*
 * Copies or moves a list of files and folders into one destination folder on a background daemon
 * thread, while a timer posting to the UI thread drives a progress dialog. paste refuses a null
 * XDir.ICrypto, so every file goes through cryptoRun. paste opens the dialog and starts the 1.5 s
 * timer and the worker. The worker runs doRun over the top-level entries, appends exception text
 * to mErrors, and finally sets mFinish. When a timer tick sees mFinish, it stops the timer, closes
 * the dialog, clears the entry list and calls the callback, which may then call showOnFinishMsg.
 * Cancel from the dialog stops the crypto and sets mCancel.
 */
package ru.dalvilix.safenotelite.controller;

import android.app.Activity;
import android.content.Context;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.DlgProgress;
import ru.dalvilix.safenotelite.util.DlgToast;
import ru.dalvilix.safenotelite.util.HtmlFmt;
import ru.dalvilix.safenotelite.util.StringUtil;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;
import ru.dalvilix.safenotelite.util.action.ActionCallback;

public class PasteTask {
    private static final String TAG = "PasteTask";

    private List<File> mSrcEntries;
    private File mDstDir;
    private Activity mAc;
    private boolean mIsCopyElseMove;
    public String mErrors;
    private ActionCallback mCallback;

    enum CopyMode {
        OVERRIDE, NOT_OVERRIDE, SAFE_BOTH
    }

    public PasteTask(
            Activity ac,
            List<File> srcEntries,
            File dstDir,
            boolean isCopyElseMove,
            ActionCallback callback
    ) throws Exception {

        mAc = ac;

        // Every entry is checked before any field is set, so a single missing entry makes the
        // whole construction fail with the localized message.
        for (File entry : srcEntries)
            if (!XIO.exist(entry))
                throw new Exception(ac.getString(R.string.entry_to_copy_not_exist));

        // The caller's list is kept by reference, and the timer clears it when the task finishes.
        mSrcEntries = srcEntries;
        mDstDir = dstDir;
        mIsCopyElseMove = isCopyElseMove;
        mCallback = callback;
        // Starts empty and collects HTML error fragments from both the per-entry loop in doRun and
        // the worker runnable.
        mErrors = "";
    }


    private DlgProgress mDlgProgress;
    /**
     * volatile because these flags are written and read on different threads: mFinish by the
     * worker for the UI timer, and mCancel by the dialog callback for the worker.
     */
    private volatile boolean mFinish;
    private volatile boolean mCancel;
    private XDir.ICrypto mCrypto;
    /**
     * Total number of files across all entries, counted once in paste and used as the progress
     * maximum.
     */
    private int mMax;

    /**
     * This catch handles anything doRun lets escape. The finally sets mFinish even on failure, so
     * the timer still closes the dialog and calls the callback.
     */
    private Runnable mThreadRunnable = new Runnable() {
        public void run() {
            try {
                doRun();
            } catch (Exception e) {
                String errorString = new HtmlFmt(mAc)
                        .br().w(e.toString())
                        .value();

                mErrors += errorString;

                Log.e(TAG, "", e);
            } finally {
                Log.d(TAG, "mFinish = true;");
                mFinish = true;
            }
        }
    };

    public void paste(XDir.ICrypto crypto) {
        try {
            mMax = XDir.countFilesInEntries(mSrcEntries);
            mCrypto = crypto;


            // The check comes after counting but before the dialog, timer or thread are created,
            // so a null crypto only shows an error and nothing runs.
            if (mCrypto == null)
                throw new Exception("Error: " + PasteTask.class + ".paste().mCrypto cant be null");

            Log.d(TAG, "1 mDlgProgress = new DlgProgress");
            // Cancel stops the crypto and sets mCancel. The loop in doRun reads mCancel only after
            // each top-level entry, so the entry in progress is not interrupted by the flag.
            mDlgProgress = new DlgProgress(mAc, () -> {
                try {
                    Log.d(TAG, "1 onBnCancel");

                    mCrypto.setCancel();
                    mCancel = true;
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    DlgError.show(mAc, e, null);
                }
            });

            mDlgProgress.setProgress(1);
            mDlgProgress.show();

            // First tick after 5 ms, then every 1500 ms, with each tick run on the UI thread.
            startTimer(mTimerRunnable, 5, 1500);

            mThread = new Thread(mThreadRunnable);
            mThread.setDaemon(true);
            mThread.start();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            DlgError.show(mAc, e, null);
        }
    }


    private void startTimer(final Runnable r, final long delay, final long interval) {
        Log.d(TAG, "startTimer");
        // One Timer is used per task. stopTimer cancels it and sets it to null, so a later
        // startTimer creates a fresh one, because a cancelled java.util.Timer cannot schedule new
        // tasks.
        if (_timer == null) {
            _timer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            public void run() {
                try {
                    mAc.runOnUiThread(r);
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                    DlgError.show(mAc, e, null);
                }
            }
        };
        _timer.scheduleAtFixedRate(timerTask, delay, interval);
    }

    private Timer _timer;

    private void stopTimer() {
        Log.d(TAG, "stopTimer");
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    private Runnable mTimerRunnable = new Runnable() {
        public void run() {
            try {
                // The timer is stopped first so no further tick touches the closed dialog. mFinish
                // is never reset, so this branch is meant to run once.
                if (mFinish) {
                    Log.d(TAG, "mTimerRunnable mFinish");

                    stopTimer();

                    mDlgProgress.close();
                    mSrcEntries.clear();
                    mThread = null;
                    if (mCallback != null)
                        mCallback.actionPerformed(PasteTask.this);
                } else {
                    // After cancel, progress is no longer updated, but the dialog stays open until
                    // the worker sets mFinish.
                    if (!mCancel) {
                        Log.d(TAG, "mTimerRunnable mDlgProgress.setMax(mMax)");
                        mDlgProgress.setMax(mMax);
                        // Progress is the count of files the crypto has handled. For example, 3 of
                        // mMax 10 shows 3/10, and the dialog is shown again once more than one
                        // file is done.
                        int files = mCrypto.getDecryptedFilesCount();
                        mDlgProgress.setProgress(files);
                        if (files > 1)
                            mDlgProgress.show();
                    } else
                        Log.d(TAG, "mTimerRunnable mCancel");
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
                DlgError.show(mAc, e, null);
            }
        }
    };
    private Thread mThread;


    /**
     * dstPath is the full target path (destination folder plus name). Its name is sanitised
     * and re-joined with its parent. Moving onto itself is a no-op, and moving into its own
     * subfolder throws.
     */
    private void moveDir(
            File srcDir,
            File dstPath,
            CopyMode copyMode,
            XDir.ICrypto crypto,
            Context ac
    ) throws Exception {
        if (XDir.equalsPath(srcDir, dstPath))
            return;

        if (XDir.subPath(srcDir, dstPath))
            throw new Exception(ac.getString(R.string.paste_message_folder_to_subfolder));

        String dstFolderName = XIO.replaceReservedSymbolsWith_(dstPath.getName());
        File dirParent = dstPath.getParentFile();
        File resultPath = XIO.combine(dirParent, dstFolderName);
        boolean isReadyElseSkip = true;

        // On a name clash, SAFE_BOTH picks a free name through getSafePathForDir, NOT_OVERRIDE
        // skips the whole folder, and OVERRIDE merges into the existing one. doNextIteration
        // always passes SAFE_BOTH.
        if (XIO.exist(resultPath)) {
            if (copyMode == CopyMode.SAFE_BOTH)
                resultPath = XIO.getSafePathForDir(dstFolderName, resultPath.getParentFile());
            else if (copyMode == CopyMode.NOT_OVERRIDE)
                isReadyElseSkip = false;
        }

        if (isReadyElseSkip) {
            XDir.create(resultPath);

            for (File objFile : srcDir.listFiles()) {
                // Children are placed under resultPath, which may be the renamed folder, so the
                // recursion follows the chosen name.
                File toPath = XDir.combine(resultPath, objFile.getName());
                if (objFile.isDirectory())
                    moveDir(objFile, toPath, copyMode, crypto, ac);
                else
                    moveFile(objFile, toPath, copyMode, crypto);
            }
            // The source folder is deleted only after all its children have been handled, and only
            // when empty: a child kept by cryptoRun keeps it. A folder skipped by NOT_OVERRIDE
            // keeps its source.
            srcDir.delete();
        }
    }

    private void moveFile(File srcFile, File dstPath, CopyMode copyMode, XDir.ICrypto crypto) throws Exception {
        // An identical absolute path returns early, so the file is never written over itself and
        // then deleted.
        if (srcFile.getAbsolutePath().equals(dstPath.getAbsolutePath()))
            return;
        String dstFileName = XIO.replaceReservedSymbolsWith_(dstPath.getName());
        File dirParent = dstPath.getParentFile();
        File resultPath = XIO.combine(dirParent, dstFileName);
        boolean isReady = true;
        if (XIO.exist(resultPath)) {
            if (copyMode == CopyMode.SAFE_BOTH)
                resultPath = XIO.getSafePathForFile(dstFileName, resultPath.getParentFile());
            else if (copyMode == CopyMode.NOT_OVERRIDE)
                isReady = false;
        }


        if (isReady) {
            // The source is deleted only after a non-null result has been written. A null from
            // cryptoRun writes nothing and keeps the source, which also keeps its parent folder in
            // moveDir.
            if (crypto != null) {
                byte[] data = crypto.cryptoRun(srcFile);
                if (data != null) {
                    XFile.write(resultPath, data);
                    XFile.delete(srcFile);
                }
            } else {
                XFile.write(resultPath, XFile.readAllBytes(srcFile));
                XFile.delete(srcFile);
            }
        }
    }

    private void copyDir(
            File srcDir,
            File dstPath,
            CopyMode copyMode,
            XDir.ICrypto crypto,
            Context ac
    ) throws Exception {
        if (XDir.subPath(srcDir, dstPath))
            throw new Exception(ac.getString(R.string.paste_message_folder_to_subfolder));

        String dstFolderName = XIO.replaceReservedSymbolsWith_(dstPath.getName());
        File dirParent = dstPath.getParentFile();
        File resultPath = XIO.combine(dirParent, dstFolderName);
        boolean isReady = true;

        if (XIO.exist(resultPath)) {
            if (copyMode == CopyMode.SAFE_BOTH)
                resultPath = XIO.getSafePathForDir(dstFolderName, resultPath.getParentFile());
            else if (copyMode == CopyMode.NOT_OVERRIDE)
                isReady = false;
        }

        if (isReady) {
            XDir.create(resultPath);

            // The source tree is left untouched; only the destination folder is created and
            // filled.
            for (File objFile : srcDir.listFiles()) {
                File toPath = XDir.combine(resultPath, objFile.getName());
                if (objFile.isDirectory())
                    copyDir(objFile, toPath, copyMode, crypto, ac);
                else
                    copyFile(objFile, toPath, copyMode, crypto);
            }
        }
    }

    private void copyFile(File srcFilePath, File dstPath, CopyMode copyMode, XDir.ICrypto crypto) throws Exception {
        String dstFileName = XIO.replaceReservedSymbolsWith_(dstPath.getName());
        File dirParent = dstPath.getParentFile();
        File resultPath = XIO.combine(dirParent, dstFileName);
        boolean isReady = true;

        if (XIO.exist(resultPath)) {
            if (copyMode == CopyMode.SAFE_BOTH) {
                resultPath = XIO.getSafePathForFile(dstFileName, resultPath.getParentFile());
            } else if (copyMode == CopyMode.NOT_OVERRIDE)
                isReady = false;
        }

        if (isReady) {
            // A null result from cryptoRun writes nothing for this file, and copying continues
            // with the next one.
            if (crypto != null) {
                byte[] data = crypto.cryptoRun(srcFilePath);
                if (data != null) {
                    XFile.write(resultPath, data);
                }
            } else
                XFile.copy(srcFilePath, resultPath, true);
        }
    }

    private boolean doNextIteration(File src) throws Exception {
        Log.d(TAG, String.format("doNextIteration: src = %s", src));

        // The destination keeps the source name; the copy and move methods then replace reserved
        // symbols and resolve clashes.
        File dst = XIO.combine(mDstDir, src.getName());

        if (src.isDirectory()) {
            if (mIsCopyElseMove)
                copyDir(src, dst, CopyMode.SAFE_BOTH, mCrypto, mAc);
            else
                moveDir(src, dst, CopyMode.SAFE_BOTH, mCrypto, mAc);
        } else {
            if (mIsCopyElseMove)
                copyFile(src, dst, CopyMode.SAFE_BOTH, mCrypto);
            else
                moveFile(src, dst, CopyMode.SAFE_BOTH, mCrypto);
        }

        // Returns false once cancel has been pressed, which makes doRun stop before the next
        // top-level entry.
        return !mCancel;
    }


    /**
     * do bg work
     */
    private void doRun() {
        // Each entry has its own try, so one failure is logged and added to mErrors while the
        // remaining entries still run.
        for (File entry : mSrcEntries) {
            try {
                if (!doNextIteration(entry))
                    break;
            } catch (Exception e) {
                String errorString = new HtmlFmt(mAc)
                        .br().w(e.toString())
                        .value();

                mErrors += errorString;

                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * False by default, so the result goes to a dialog. Even when it is true, any text in mErrors
     * forces the dialog.
     */
    Boolean mIsFinishMsgToastOrDlg = false;

    void showOnFinishMsg() throws Exception {
        HtmlFmt htmlFmt = new HtmlFmt(mAc);
        // Cancel takes priority over everything. Otherwise success is reported only when mErrors
        // is empty and no file is left undecrypted. In any other case, each undecrypted file is
        // listed with its path passed through AppPrefs.substRootFromPath, followed by the
        // collected error text.
        if (mCancel) {
            htmlFmt.y(mAc.getString(R.string.action_canceled));
        } else {
            if (StringUtil.isNullOrEmpty(mErrors) && mCrypto.getNotDecryptedFiles().size() == 0)
                htmlFmt.w(mAc.getString(R.string.action_success));
            else {
                htmlFmt.y(mAc.getString(R.string.action_finished_with_errors));

                htmlFmt.br().y(mAc.getString(R.string.details)).y(":");
                for (File file : mCrypto.getNotDecryptedFiles()) {
                    htmlFmt
                            .br().w(mAc.getString(R.string.file) + ": ")
                            .qm().y(AppPrefs.substRootFromPath(mAc, file)).qm()
                            .br().w(mAc.getString(R.string.decrypt_skey_wrong))
                            .value();
                }

                if (!StringUtil.isNullOrEmpty(mErrors))
                    htmlFmt.br().w(mErrors);
            }
        }

        // The toast takes the plain-text form of the message; the dialog takes the formatted form.
        if (mIsFinishMsgToastOrDlg && StringUtil.isNullOrEmpty(mErrors))
            DlgToast.showLong(mAc, htmlFmt.valuePlain());
        else
            DlgOk.show(mAc, htmlFmt.value());
    }

}
