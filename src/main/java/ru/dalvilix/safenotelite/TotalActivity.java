/*
 * Hosts the app's fragments and coordinates the work that spans them: keeping the password lock
 * and the current folder across recreation, handling shared text and backup intents, and copying
 * notes to or from user-picked storage with an encryption choice. Picker results arrive in
 * onActivityResult. A chain of dialogs then collects the password choice, and doCopyFilesToSDCard
 * or doCopyFilesFromSDCard runs the file work on an I/O thread while the main thread drives the
 * shared progress overlay. mCurDir, mLastClickedEntry, the disposable container cd and the
 * progress fields are shared by these paths. progressStart must run before progressNext and before
 * progressSuccess or progressError.
 */
package ru.dalvilix.safenotelite;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.vs.crypt.after9.EncrypterMy;
import com.vs.dialog.Dlg;
import com.vs.dialog.DlgError;
import com.vs.dialog.DlgPassEnter;
import com.vs.dialog.DlgPassWithConfirm;
import ru.dalvilix.safenotelite.util.DlgToast;
import com.vs.dialog.DlgYesNo;
import com.vs.io.saf.SAF_UriEx;
import com.vs.io.saf.SAF_copyEntryToDirAsync_2;
import com.vs.io.saf.SAF_pickDir;
import com.vs.io.saf.SAF_pickFiles;
import com.vs.log.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import ru.dalvilix.safenotelite._prolite.ProLite;
import ru.dalvilix.safenotelite.backup.BackupReminder;
import ru.dalvilix.safenotelite.backup.BackupTask;
import ru.dalvilix.safenotelite.controller.FragmentLauncher;
import ru.dalvilix.safenotelite.controller.PassLockTask;
import ru.dalvilix.safenotelite.core._IError;
import ru.dalvilix.safenotelite.core._IRes;
import ru.dalvilix.safenotelite.fragment.HelpFragment;
import ru.dalvilix.safenotelite.fragment.IOFragment;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.Camera;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.DlgYesNoW;
import ru.dalvilix.safenotelite.util.FileDecryptor;
import ru.dalvilix.safenotelite.util.FileEncryptor;
import ru.dalvilix.safenotelite.util.FileReencryptor;
import ru.dalvilix.safenotelite.util.StringUtil;
import ru.dalvilix.safenotelite.util.ThemeUtil;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;
import ru.dalvilix.safenotelite.util.XPermission;
import ru.dalvilix.safenotelite.util.listener.OCL;

/**
 * Serves as its own _IRes and _IError, so helpers handed this activity get the activity, its root
 * view and an error sink that logs and shows a dialog.
 */
@SuppressWarnings("Convert2Lambda")
public class TotalActivity extends AppCompatActivity implements HelpFragment.HelpFragment_Callback, _IRes, _IError {
    private static final String TAG = "TotalActivity";

    @Override
    public Activity _activity() {
        return this;
    }

    @Override
    public _IError _error() {
        return this;
    }

    /**
     * Set to this in onCreate and used by ShareIn and by lambdas as method-reference targets; it
     * is null until onCreate runs.
     */
    private TotalActivity activity;
    /**
     * Created in onCreate; onNewIntent relies on it existing, since it calls shareIn.switchHandler
     * directly.
     */
    public ShareIn shareIn;

    /**
     * Target folder for imported files, camera pictures and notes made from shared text; saved in
     * the instance state and restored as the notes root when no path was saved.
     */
    public File mCurDir;
    /**
     * Set by createNoteForText to the note it wrote and carried across recreation through the
     * saved state.
     */
    public File mLastClickedEntry;

    /**
     * Holds every Rx subscription this activity starts; disposed in onDestroy and cleared whenever
     * copyFromSd rebuilds the import chain.
     */
    public CompositeDisposable cd = new CompositeDisposable();

    /**
     * Progress overlay options recorded by progressStart and read later by progressSuccess,
     * progressError and progressNext.
     */
    public boolean progressShowLoadingText;
    public boolean progressTransparent;
    public boolean progressCloseOnSuccess;
    public boolean progressEndless;
    /**
     * Per-item failure texts gathered by progressNext, each preceded by a blank line, and shown by
     * the Error button after success.
     */
    public String progressErrors = "";
    /**
     * Number of items reported so far; compared with progressMax to draw the determinate ring.
     */
    public double progressCurrent = 0.0;
    public double progressMax;


    public PassLockTask mPassLock;
    public ProLite.admob mAdMob;
    private ProLite.apprate mAppRate;
    CircularProgressIndicator vProgress;
    /**
     * These codes tell the picker results apart in onActivityResult; the camera code stored in the
     * prefs is checked first, so it takes precedence if it ever equals one of these.
     */
    static final int REQUEST_CODE_copyFromSd = 23661;
    static final int REQUEST_CODE_copyToSd = 23662;


    /**
     * Creates the Camera lazily. requestCode only matters on the first call; later calls return
     * the same instance whatever code they pass.
     */
    public Camera getCamera(int requestCode) {
        Log.d(TAG, "getCamera");
        if (mCamera == null) {
            mCamera = new Camera(getActivity(), requestCode);
        }
        return mCamera;
    }

    Camera mCamera;

    /**
     * setIntent must come first because switchHandler reads getIntent(); without it the intent
     * that started the activity would be handled again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Log.d(TAG, "onNewIntent");
            setIntent(intent);
            shareIn.switchHandler();

        } catch (Exception e) {
            e(e);
        }
    }

    /**
     * Returns the first child of the content frame, which is the root of the layout set in
     * onCreate.
     */
    @Override
    public View _view() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Asks for confirmation, then hands the URI to BackupTask with updateIOIfOn as the completion
     * callback, so the file list refreshes after a restore.
     */
    void restoreBackup(Uri uri) {
        Log.d(TAG, "restoreBackup: ");
        Dlg.okNo(getActivity())
                .message(getString(R.string.restore) + " " + getString(R.string.backup) + "?")
                .ok(() -> BackupTask.restore_2_password(uri, getActivity(), cd, activity::updateIOIfOn))
                .error(activity::e)
                .show();
    }

    /**
     * Refreshes the list only when the active fragment is an IOFragment; with any other fragment
     * on screen it does nothing.
     */
    void updateIOIfOn() throws Exception {
        Log.d(TAG, "updateIOIfOn: ");
        Fragment fr = FragmentLauncher.getActiveFragment(getActivity());
        if (fr instanceof IOFragment) {
            IOFragment ioFr = (IOFragment) fr;
            ioFr.update();
        }
    }

    public void l(String s) {
        Log.d(TAG, s);
    }

    /**
     * Shared error sink used by dialogs, observers and every lifecycle catch block: logs the
     * throwable and shows it in an error dialog.
     */
    @Override
    public void e(Throwable e) {
        Log.e(TAG, "", e);
        DlgError.show(this, e, null);
    }

    public void e(String msg, Throwable e) {
        Log.e(TAG, "", e);
        DlgError.show(this, msg, e, null);
    }

    /**
     * Disposing cd stops pending copy observers from calling progress methods on views that are
     * being destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            mAdMob.onDestroy();
            cd.dispose();
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    /**
     * Saves the lock flag, the lock begin time and both paths, with null stored for a missing
     * file. onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            Log.d(TAG, "onSaveInstanceState");
            mPassLock.onHBAppPause();
            outState.putBoolean("IsPassLocked", mPassLock.mIsPassLocked);
            outState.putLong("BeginTime", mPassLock.mBeginTime);
            outState.putString("IOTaskDir", mCurDir != null ? mCurDir.getAbsolutePath() : null);
            outState.putString("LastClickedEntry", mLastClickedEntry != null ? mLastClickedEntry.getAbsolutePath() : null);
        } catch (Throwable e) {
            e(e);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Saved state is restored before ThemeUtil.setTheme and super.onCreate, and the theme is
     * applied before the layout is inflated. The IO fragment is launched and the intent is handled
     * only on a fresh start, because after recreation the fragment manager brings back the
     * fragments itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Log.d(TAG, "onCreate");

            activity = this;
            shareIn = new ShareIn();
            mPassLock = new PassLockTask(this);

            mAppRate = new ProLite.apprate();
            mAppRate.onCreate(getActivity(), R.drawable.ic_launcher, getString(R.string.flavor_app_name));

            mAdMob = new ProLite.admob();

            // restore states
            if (savedInstanceState != null) {
                Log.d(TAG, "state != null");
                mPassLock.mIsPassLocked = savedInstanceState.getBoolean("IsPassLocked");
                mPassLock.mBeginTime = savedInstanceState.getLong("BeginTime");
                String sIOTaskDir = savedInstanceState.getString("IOTaskDir");
                String sLastClickedEntry = savedInstanceState.getString("LastClickedEntry");
                // An empty or missing saved path falls back to the notes root, so mCurDir is never
                // left null after a restore.
                mCurDir = StringUtil.isNullOrEmpty(sIOTaskDir) ? AppPrefs.getNotesDir(getActivity()) : new File(sIOTaskDir);
                mLastClickedEntry = StringUtil.isNullOrEmpty(sLastClickedEntry) ? null : new File(sLastClickedEntry);
            }
            ThemeUtil.setTheme(this);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_total);

            vProgress = v(R.id.vProgress);

            if (savedInstanceState == null) {
                mCurDir = AppPrefs.getNotesDir(getActivity());
                mLastClickedEntry = null;
                FragmentLauncher.launchIO(this);
                shareIn.switchHandler();
            }

            // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps
            // preview.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Throwable e) {
            e(e);
        }
    }

    /**
     * Back is swallowed while vProgressBar is visible, so a running copy cannot be left mid-way.
     * In endless mode progressStart hides vProgressBar, so back is not blocked there.
     */
    @Override
    public void onBackPressed() {
        try {
            Log.d(TAG, "onBackPressed");
            if (v(R.id.vProgressBar).getVisibility() == View.VISIBLE) {
                return;
            }
            FragmentLauncher.onBackPressed(getActivity());
        } catch (Throwable e) {
            e(e);
        }
    }

    /**
     * Calls the framework back handler directly, skipping both the overlay check and the
     * FragmentLauncher routing done in onBackPressed.
     */
    public void exitProgram() {
        Log.d(TAG, "exitProgram");
        try {
            super.onBackPressed();
        } catch (Throwable e) {
            e(e);
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        try {
            mPassLock.onHBAppPause();

            mAdMob.onPause(getActivity());
        } catch (Throwable e) {
            e(e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        try {
            mAdMob.onResume(getActivity());
        } catch (Exception e) {
            e(e);
        }
    }

    /**
     * The app-rate prompt runs only when BackupReminder.onStart_ofApp returns false; the lock task
     * is notified on every start.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        try {
            super.onStart();

            if (!BackupReminder.onStart_ofApp(getActivity())) {
                mAppRate.onStart();
            }

            mPassLock.onHBAppStart();
        } catch (Throwable e1) {
            e(e1);
        }
    }

    /**
     * Any non-OK result is dropped. Results are matched first against the camera request code kept
     * in the prefs, then against the two storage picker codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult");
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode != RESULT_OK) return;

            if (App.getPrefs(getActivity()).get_c_camera_activity_result() == requestCode) {
                getCamera(App.getPrefs(getActivity()).get_c_camera_activity_result())
                        .onActivityResult(requestCode, resultCode, data,
                                (saved, savedFile) -> {
                                    // Nothing is refreshed or reported when the camera helper says
                                    // the picture was not saved.
                                    if (!saved) return;
                                    try {
                                        Fragment fr = FragmentLauncher.getActiveFragment(getActivity());
                                        if (fr instanceof IOFragment) {
                                            ((IOFragment) fr).update(mCurDir, savedFile);
                                        }

                                        // The saved path is shown relative to the notes root, so a
                                        // picture written directly in the root comes back as "/".
                                        String actualPath = AppPrefs.substRootFromPath(getActivity(), savedFile);
                                        // A picture saved at the notes root is shown by the localized
                                        // root name instead of "/".
                                        if (actualPath.equalsIgnoreCase("/")) {
                                            actualPath =
                                                    getActivity().getString(R.string.root_dir);
                                        }

                                        String msg = getActivity().getString(R.string.picture_saved_to)
                                                + ": \"" + actualPath + "\"";
                                        DlgOk.show(getActivity(), msg, dialogInterface -> {
                                        });
                                    } catch (Throwable t) {
                                        e(t);
                                    }
                                });
            } else if (REQUEST_CODE_copyToSd == requestCode) {
                // A cancelled or unreadable directory pick yields null and ends the export.
                DocumentFile outDir = SAF_pickDir.onActivityResult_getPickedDir(this, data);
                if (outDir == null) return;
                // The current password is read once here and used as the prefilled value in the
                // password dialog below.
                String curPass = App.getPrefs(getActivity()).get_pass();

                Activity a = getActivity();
                // Export flow: confirm the target folder, then ask whether to encrypt. Yes asks
                // for a confirmed password prefilled with the current one and copies with it; No
                // copies decrypted plaintext.
                DlgYesNo dlgCopy = Dlg.okNo(a);
                dlgCopy.message(getString(R.string.copy) + " " + getString(R.string.to) + ":\n" + "\"" + outDir.getName() + "\"");
                dlgCopy.ok(() -> {
                    DlgYesNo dlgEncrypt = Dlg.okNo(a);
                    dlgEncrypt.message(getString(R.string.encrypt) + "?");
                    dlgEncrypt.noBnName(R.string.no);
                    dlgEncrypt.okBnName(R.string.yes);

                    dlgEncrypt.ok(() -> {
                        DlgPassWithConfirm dlg = Dlg.passNew(getActivity());
                        dlg.title(a.getString(R.string.password));
                        dlg.setPassword(curPass);
                        dlg.setShowPasswords(true);
                        dlg.setFocusTo2ndEditText();
                        dlg.setMinNumbersInPassword(AppPrefs.MIN_PASS_LENGTH);
                        dlg.error(this::e);
                        dlg._true((newPass) -> {
                            doCopyFilesToSDCard(outDir, newPass, false);
                        });
                        dlg._falseMinNumbers(() -> DlgToast.showLong(a,
                                a.getString(R.string.pass_length_must_be_more_then_x, 1)));
                        dlg._falseConfirm(() -> DlgToast.showLong(a, R.string.wrong_pass));
                        dlg.show();
                    });
                    dlgEncrypt.no(() -> {
                        doCopyFilesToSDCard(outDir, "", true);
                    });
                    dlgEncrypt.noBnName(R.string.no);
                    dlgEncrypt.show();
                });
                dlgCopy.show();

            } else if (REQUEST_CODE_copyFromSd == requestCode) {
                // An empty pick is ignored. Otherwise the URIs go into the subject that copyFromSd
                // subscribed to. A PublishSubject only reaches current subscribers, so that chain
                // must already be in place.
                List<Uri> urisPicked = SAF_pickFiles.onActivityResult_getPickedFilePath(this.getActivity(), data);
                if (urisPicked.size() > 0) {
                    copyFromSd__onFilesPicked.onNext(urisPicked);
                }
            }
        } catch (Throwable e) {
            e(e);
        }

    }

    /**
     * Carries the picked URIs together with the password the imported files are encrypted with,
     * from the password dialog to doCopyFilesFromSDCard.
     */
    public static class R2 {
        List<Uri> uris;
        String oldPass;

        R2(List<Uri> uris, String oldPass) {
            this.uris = uris;
            this.oldPass = oldPass;
        }
    }

    /**
     * Imports picked files into mCurDir. It returns without showing progress unless an IOFragment
     * is active. Each file is copied to a temp file, transformed and then written. A failure on
     * one file is emitted as an error result instead of ending the stream, so the remaining files
     * are still processed.
     */
    private void doCopyFilesFromSDCard(List<Uri> uris, String oldPass, boolean thenEncrypt) throws Exception {
        Log.d(TAG, "doCopyFilesFromSDCard: ");
        Activity a = getActivity();
        AppPrefs prefs = new AppPrefs(a);
        String curPass = prefs.get_pass();
        Fragment fr = FragmentLauncher.getActiveFragment(this);
        if (!(fr instanceof IOFragment)) {
            return;
        }
        progressStart(uris.size(), false, false, false, true);
        Observable<SAF_copyEntryToDirAsync_2.R1> copyResultObservable = Observable.create(emitter -> {
            for (Uri uri : uris) {
                // The display name is reduced to its last path segment; "docs/a.txt" becomes
                // "a.txt". An empty result, ".", ".." or an unreadable name falls back to a unique
                // generated name.
                String name = null;
                try {
                    try {
                        name = SAF_UriEx.uriToFileName(a, uri);
                    } catch (Exception ignore) {
                    }
                    if (name != null) {
                        name = new File(name).getName();
                        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                            name = null;
                        }
                    }
                    if (name == null) {
                        name = XFile.getUniqueName("", "");
                    }
                    name = XIO.replaceReservedSymbolsWith_(name);
                    File inFile = XFile.combine(mCurDir, name);
                    File destFile = inFile;
                    String ext = XFile.getExtension(name);
                    // pick a free name: name(1).ext, name(2).ext, ...
                    for (int i = 1; XIO.exist(destFile); i++) {
                        destFile = XFile.combine(mCurDir,
                                XFile.getFileNameWithoutExtension(name) + "(" + i + ")" + (ext.isEmpty() ? "" : "." + ext));
                    }
                    // copy to a temp file, then encrypt or re-encrypt it with the current pass and write
                    byte[] data;
                    File copy;
                    // The source stream is closed by try-with-resources once the temp copy is
                    // written, before any crypto work starts.
                    try (InputStream is = SAF_UriEx.uriToInputStream(a, uri)) {
                        //read
                        copy = XFile.combine(AppPrefs.getTempDir_force(a), XFile.getUniqueName("", ""));
                        XFile.write(is, copy);
                    }
                    // With thenEncrypt the file is treated as plaintext and encrypted with the
                    // current password. Otherwise it is treated as encrypted with oldPass: if that
                    // equals the current password the bytes are kept as they are, and if not they
                    // are re-encrypted to the current password.
                    data =
                            //encrypt
                            thenEncrypt ? new FileEncryptor(curPass).cryptoRun(copy) :
                                    //decrypt and encrypt
                                    curPass.equals(oldPass) ? XFile.readAllBytes(copy) : new FileReencryptor(oldPass, curPass).cryptoRun(copy);
                    //write
                    XFile.write(destFile, data);
                    Log.d(TAG, "subscribe: fileName = " + name);
                    emitter.onNext(new SAF_copyEntryToDirAsync_2.R1(name));
                } catch (Throwable e) {
                    emitter.onNext(new SAF_copyEntryToDirAsync_2.R1(name, e));
                    Log.e(TAG, ": ", e);
                }
            }
            // Completion is signalled once, after every URI has been tried, which lets onComplete
            // show the Ok button and any collected errors.
            emitter.onComplete();
        });
        // Runs on the main thread because of observeOn below. fr is the fragment captured at the
        // start and is refreshed when the stream ends either way.
        DisposableObserver<SAF_copyEntryToDirAsync_2.R1> observer = new DisposableObserver<SAF_copyEntryToDirAsync_2.R1>() {
            @Override
            public void onNext(SAF_copyEntryToDirAsync_2.R1 copyResult) {
                Log.d(TAG, "onNext: ");
                // Successful items pass null, so only failures are added to the error text while
                // every item still advances the ring.
                progressNext(copyResult.error == null ? null : copyResult.toString());
            }

            @Override
            public void onError(Throwable e) {
                try {
                    Log.d(TAG, "onError: ");
                    ((IOFragment) fr).update();
                    progressError(e);
                } catch (Exception ex) {
                    e(ex);
                }

            }

            @Override
            public void onComplete() {
                try {
                    Log.d(TAG, "onComplete: ");
                    ((IOFragment) fr).update();
                    progressSuccess();
                } catch (Exception ex) {
                    e(ex);
                }
            }
        };

        // subscribeOn moves the file and crypto work to an I/O thread, and observeOn brings the
        // callbacks back to the main thread for the view updates.
        cd.add(copyResultObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    /**
     * Import steps as subjects: files picked, import confirmed, then either "encrypted" (ask the
     * old password and emit R2) or "not encrypted" (encrypt the files as plaintext). copyFromSd
     * wires them together.
     */
    PublishSubject<List<Uri>> copyFromSd__onFilesPicked = PublishSubject.create();
    PublishSubject<List<Uri>> copyFromSd__onCopyFilesConfirmed = PublishSubject.create();
    PublishSubject<List<Uri>> copyFromSd__onEncryptFilesConfirmed = PublishSubject.create();
    PublishSubject<List<Uri>> copyFromSd__onNotEncryptFilesConfirmed = PublishSubject.create();
    PublishSubject<R2> copyFromSd__onPassForEncryptionGot = PublishSubject.create();

    /**
     * Resets the counters and error text, then shows either an endless spinner or a determinate
     * ring. The Ok button, hidden until the work ends, always just hides the overlay.
     */
    public void progressStart(double maxValue, boolean isEndless, boolean transparent,
                              boolean closeOnSuccess, boolean showLoadingText) {
        progressShowLoadingText = showLoadingText;
        progressEndless = isEndless;
        progressTransparent = transparent;
        progressCloseOnSuccess = closeOnSuccess;
        // A non-transparent overlay has a white background that covers the screen under it.
        v_rl(R.id.vProgressBar).setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
        progressErrors = "";
        this.progressCurrent = 0.0;
        this.progressMax = maxValue;
        v_rl(R.id.vProgressBar).setVisibility(View.VISIBLE);
        v_bn(R.id.vOk).setVisibility(View.INVISIBLE);
        v_bn(R.id.vError).setVisibility(View.INVISIBLE);
        v_bn(R.id.vOk).setOnClickListener(new OCL() {
            @Override
            public void onC(View v) {
                progressHide();
            }
        });
        // Endless mode hides vProgressBar and keeps the work area vVork visible, tinting the
        // spinner semi-transparent black.
        if (progressEndless) {
            v_pb(R.id.vProgressEndless).setVisibility(View.VISIBLE);
            v_tv(R.id.vLoading).setVisibility(progressShowLoadingText ? View.VISIBLE : View.INVISIBLE);

            v_rl(R.id.vProgressBar).setVisibility(View.GONE);
            v_pb(R.id.vProgressEndless).
                    getIndeterminateDrawable().
                    setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_IN);
            v_ll(R.id.vWork).setVisibility(View.VISIBLE);
        } else {
            v_pb(R.id.vProgressEndless).setVisibility(View.GONE);

            vProgress.setProgress(progressCurrent, progressMax);
            // Shows percent of max rounded down; with progressMax 4 and a value of 3, 3*100/4
            // gives "75%".
            vProgress.setProgressTextAdapter(value -> String.valueOf((int) (value * 100 / progressMax)) + "%");
            v_tv(R.id.vLoading).setVisibility(View.INVISIBLE);
            v_rl(R.id.vProgressBar).setVisibility(View.VISIBLE);
            vProgress.setProgress(0, progressMax);
            v_ll(R.id.vWork).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Fills the determinate ring or hides the spinner. With progressCloseOnSuccess the overlay
     * closes at once; otherwise Ok appears, and Error appears only when progressNext collected
     * messages, opening them in a dialog.
     */
    public void progressSuccess() {
        if (!progressEndless) {
            vProgress.setProgress(progressMax, progressMax);
        } else {
            v_pb(R.id.vProgressEndless).setVisibility(View.INVISIBLE);
        }

        if (progressCloseOnSuccess) {
            progressHide();
            return;
        }

        v_tv(R.id.vLoading).setVisibility(View.INVISIBLE);
        v_bn(R.id.vOk).setVisibility(View.VISIBLE);
        v_bn(R.id.vError).setVisibility(!progressErrors.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        v_bn(R.id.vError).setOnClickListener(new OCL() {
            @Override
            public void onC(View v) {
                Dlg.ok(getActivity()).title(R.string.errors).message(progressErrors).show();
            }
        });

    }

    /**
     * Like progressSuccess, but the Error button is always shown and opens the message of the
     * throwable that ended the stream.
     */
    public void progressError(Throwable t) {
        if (!progressEndless) {
            vProgress.setProgress(progressMax, progressMax);
        }

        if (progressCloseOnSuccess) {
            progressHide();
            return;
        }

        v_tv(R.id.vLoading).setVisibility(View.INVISIBLE);
        v_bn(R.id.vOk).setVisibility(View.VISIBLE);
        v_bn(R.id.vError).setVisibility(View.VISIBLE);
        v_bn(R.id.vError).setOnClickListener(new OCL() {
            @Override
            public void onC(View v) {
                Dlg.ok(getActivity()).title(R.string.errors).message(t.getMessage()).show();
            }
        });
    }

    /**
     * A non-null msg is a failure text to collect. In determinate mode each call advances the ring
     * by one, so the caller must call it once per item counted in progressStart.
     */
    public void progressNext(String msg) {
        if (msg != null) {
            progressErrors += "\n" + "\n" + msg;
        }
        if (!progressEndless) {
            vProgress.setProgress(++progressCurrent, progressMax);
        }
    }

    /**
     * Hides the overlay and spinner and shows the work area again; the Ok button of the overlay
     * leads here.
     */
    public void progressHide() {
        v_rl(R.id.vProgressBar).setVisibility(View.GONE);
        v_pb(R.id.vProgressEndless).setVisibility(View.GONE);
        v_tv(R.id.vLoading).setVisibility(View.INVISIBLE);
        v_ll(R.id.vWork).setVisibility(View.VISIBLE);
    }

    /**
     * Exports the files marked in the active IOFragment, which must be on screen. The progress max
     * is the number of files inside the marked entries. Each source is mapped before copying:
     * decrypted to a temp file for plaintext export, used as it is when the chosen password equals
     * the current one, or re-encrypted to a temp file with the new password.
     */
    private void doCopyFilesToSDCard(DocumentFile outDir, String newPass, boolean noEncrypt) throws Exception {
        Log.d(TAG, "doCopyFilesToSDCard: ");
        String curPass = App.getPrefs(getActivity()).get_pass();
        Fragment fr = FragmentLauncher.getActiveFragment(this);
        if (!(fr instanceof IOFragment)) {
            return;
        }
        List<File> files = ((IOFragment) fr).getMarkedFiles();
        progressStart(XDir.countFilesInEntries(files), false, false, false, true);
        cd.add(
                SAF_copyEntryToDirAsync_2.copyAsync(getActivity(), files, outDir,
                        noEncrypt ? src -> getDecryptedToTempDirFile(src) :
                                curPass.equals(newPass) ? src -> src :
                                        src -> FileReencryptorToTempDir.getReencryptedToTempDirFile(src, getActivity(), curPass, newPass),
                        new DisposableObserver<SAF_copyEntryToDirAsync_2.R1>() {
                            @Override
                            public void onNext(SAF_copyEntryToDirAsync_2.R1 copyResult) {
                                Log.d(TAG, "onNext: ");
                                progressNext(copyResult.error != null ? copyResult.toString() : null);
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Log.d(TAG, "onError: ");
                                    ((IOFragment) fr).update();
                                    progressError(e);
                                } catch (Exception ex) {
                                    e(ex);
                                }
                            }

                            @Override
                            public void onComplete() {
                                try {
                                    Log.d(TAG, "onComplete: ");
                                    ((IOFragment) fr).update();
                                    progressSuccess();
                                } catch (Exception ex) {
                                    e(ex);
                                }
                            }
                        }));
    }

    /**
     * Returns this, so the code can call getActivity() as it would in a fragment.
     */
    private TotalActivity getActivity() {
        return this;
    }

    /**
     * The hardware menu key is routed to FragmentLauncher and reported as handled; if that throws,
     * the error is shown and the key falls through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp");
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                FragmentLauncher.onHBMenuPressed(getActivity());
                return true;
            } catch (Throwable e) {
                e(e);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Empties and recreates the temp directory on every call, so only the newest decrypted copy
     * exists there. The extension is kept: "a.jpg" becomes a unique name ending in ".jpg".
     * Decryption uses the stored current password.
     */
    public File getDecryptedToTempDirFile(File src) throws Exception {
        Log.d(TAG, "getDecryptedToTempDirFile: ");
        File tempDir = AppPrefs.getTempDir_force(getActivity());
        XFile.delete(tempDir);
        XDir.delete(tempDir);
        XDir.create(tempDir);
        File dest = XIO.combine(tempDir, XIO.getUniqueName() + "." + XFile.getExtension(src));
        XFile.copy(src, dest, true,
                new FileDecryptor(App.getPrefs(getActivity()).get_pass()));
        return dest;
    }

    private XPermission mPermission;

    /**
     * Created lazily so that onRequestPermissionsResult and callers share one instance that tracks
     * pending requests.
     */
    public XPermission getXPermission() {
        if (mPermission == null) {
            mPermission = new XPermission(this);
        }
        return mPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getXPermission().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When the lock is off, an explanation dialog comes first, then a confirm dialog whose first
     * field holds the stored password and is disabled, so the user must retype it in the second
     * field. The lock is enabled only if the typed text equals the stored password. When the lock
     * is already on, the password dialog is shown directly.
     */
    public void onPassLock() {
        AppPrefs prefs = App.getPrefs(getActivity());
        if (!prefs.get_pass_enabled()) {
            // enable pass
            DlgYesNoW dlg = new DlgYesNoW(this);
            dlg.title(R.string.enable_password);
            dlg.message(R.string.password_on_off_explanation);
            dlg.noBnName(R.string.cancel);
            dlg.okBnName(R.string.turn_on);
            dlg.ok(() -> {
                DlgPassWithConfirm dlgWC = Dlg.passWithConfirm(this);
                TotalActivity a = this;
                dlgWC
                        .setMinNumbersInPassword(AppPrefs.MIN_PASS_LENGTH)
                        .error(this::e)
                        .title(R.string.remember_password)
                        .setShowPasswords(true)
                        .setPassword(prefs.get_pass())
                        ._true((typedPass) -> {
                            if (prefs.get_pass().equals(typedPass)) {
                                DlgToast.showLong(a, R.string.password_enabled);
                                prefs.set_pass_enabled(true);
                                mPassLock.showPassDlg();
                            }
                        })
                        ._falseMinNumbers(() -> DlgToast.showLong(a,
                                getString(R.string.pass_length_must_be_more_then_x, 1)))
                        ._falseConfirm(() -> DlgToast.showLong(a, getString(R.string.wrong_pass)))
                        .show();
                // Applied after show(), once the dialog's fields exist.
                dlgWC.set1stEditTextEnable(false);
                dlgWC.setFocusTo2ndEditText();
            });
            dlg.show();
        } else {
            mPassLock.showPassDlg();
        }
    }

    @Override
    public void onCancel(HelpFragment hf) {
        Log.d(TAG, "HelpFragment.onCancel");
        FragmentLauncher.launchSettings(getActivity());
    }

    @Override
    public void onPassLock(HelpFragment hf) {
        Log.d(TAG, "HelpFragment.onPassLock");
        onPassLock();
    }

    /**
     * Only opens the directory picker; the export continues in onActivityResult under
     * REQUEST_CODE_copyToSd.
     */
    public void copyToSd(IOFragment fr) {
        Log.d(TAG, "copyToSd: ");
        SAF_pickDir.start(this, REQUEST_CODE_copyToSd);
    }

    /**
     * cd.clear() disposes the subscriptions held in cd before the five chain subscriptions are
     * added, so repeated imports do not stack duplicate dialog handlers. The file picker is
     * started last, so the chain is subscribed before its result can arrive.
     */
    public void copyFromSd(IOFragment fr) {
        Log.d(TAG, "copyFromSd: ");
        Activity a = getActivity();
        cd.clear();
        // First step: confirm the import into the current folder, shown relative to the notes
        // root.
        cd.add(copyFromSd__onFilesPicked.subscribe(uris -> {
            DlgYesNo dlgImport = Dlg.okNo(a);
            String target = AppPrefs.substRootFromPath(this.getActivity(), this.mCurDir);
            dlgImport.message(
                    getString(R.string.import_files_from_sdcard) + " " + getString(R.string.to) + ":\n" + target);
            dlgImport.ok(() -> {
                copyFromSd__onCopyFilesConfirmed.onNext(uris);
            });
            dlgImport.show();
        }));
        cd.add(copyFromSd__onCopyFilesConfirmed.subscribe(uris -> {
            DlgYesNo dlgAsk = Dlg.okNo(a);
            dlgAsk.message(getString(R.string.imported_data_encrypted) + "?");
            dlgAsk.noBnName(R.string.no);
            dlgAsk.okBnName(R.string.yes);
            dlgAsk.ok(() -> {
                copyFromSd__onEncryptFilesConfirmed.onNext(uris);
            });
            dlgAsk.no(() -> {
                copyFromSd__onNotEncryptFilesConfirmed.onNext(uris);
            });
            dlgAsk.noBnName(R.string.no);
            dlgAsk.show();
        }));
        cd.add(copyFromSd__onNotEncryptFilesConfirmed.subscribe(uris -> {
            doCopyFilesFromSDCard(uris, "", true);
        }));
        // The password field is prefilled with the current password; the value entered is the one
        // the imported files are assumed to be encrypted with.
        cd.add(copyFromSd__onEncryptFilesConfirmed.subscribe(uris -> {
            String curPass = App.getPrefs(getActivity()).get_pass();
            DlgPassEnter dlgOldPass = Dlg.passEnter(getActivity());
            dlgOldPass.title(a.getString(R.string.password));
            dlgOldPass.setPassword(curPass);
            dlgOldPass.setShowPasswords(true);
            dlgOldPass.setMinNumbersInPassword(AppPrefs.MIN_PASS_LENGTH);
            dlgOldPass.error(this::e);
            dlgOldPass._true((oldPass) -> {
                copyFromSd__onPassForEncryptionGot.onNext(new R2(uris, oldPass));
            });
            dlgOldPass._falseMinNumbers(() -> DlgToast.showLong(a,
                    a.getString(R.string.pass_length_must_be_more_then_x, 1)));
            dlgOldPass.show();
        }));
        cd.add(copyFromSd__onPassForEncryptionGot.subscribe(req -> {
            doCopyFilesFromSDCard(req.uris, req.oldPass, false);
        }));
        SAF_pickFiles.start(a, REQUEST_CODE_copyFromSd);
    }

    /**
     * Handles the intent the activity was started or re-delivered with; it always reads
     * activity.getIntent(), so onNewIntent must update that intent first.
     */
    public final class ShareIn {
        /**
         * Intents without a MIME type, such as a plain launcher start, are ignored. The checks run
         * in order: a VIEW with data restores a backup, a plain-text SEND makes a note, a zip SEND
         * in the non-lite build restores a zipped backup, and any other intent with clip data
         * restores its first clip item.
         */
        private void switchHandler() throws Exception {
            Log.d(TAG, "switchHandler");

            Intent intent = activity.getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (type == null) {
                return;
            }

            if (Intent.ACTION_VIEW.equals(action) && intent.getDataString() != null) {
                handleBackupFile(intent);

            } else if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
                handleText(intent);

            } else if (!ProLite.isLite(_activity()) && Intent.ACTION_SEND.equals(action) && "application/zip".equals(type)) {
                handleFreeVersionZippedBackup(intent);

            } else if (intent.getClipData() != null) {
                TotalActivity.this.restoreBackup(intent.getClipData().getItemAt(0).getUri());
            }

        }

        /**
         * Missing text ends handling silently. Otherwise the user says whether the text is
         * encrypted: No saves it as a note as it is, Yes asks for the password first.
         */
        private void handleText(Intent intent) {
            Log.d(TAG, "handleText: ");
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            Log.d(TAG, "handleText: sharedText");
            if (sharedText == null) {
                return;
            }

            Dlg.okNo(activity)
                    .message(activity.getString(R.string.encrypted) + "?")
                    .cancelable(true)
                    .error(activity::e)
                    .no(() -> {
                        createNoteForText(sharedText);
                    })
                    .ok(() -> {
                        createNoteFromEncryptedSharedText(sharedText);
                    })
                    .okBnName(R.string.yes)
                    .noBnName(R.string.no)
                    .show();
        }

        /**
         * Takes the backup URI from the intent data, or else from the first clip item. If the file
         * name contains "ps" in any case, the text after the first "ps" is decrypted into the
         * password and the restore runs without a prompt; "abcPSxyz" yields "xyz" for decryption.
         * Other names go through the normal password prompt.
         */
        private void handleFreeVersionZippedBackup(Intent intent) throws Exception {
            Log.d(TAG, "handleFreeVersionZippedBackup: ");
            Uri uriBackupZip = intent.getData();
            if (uriBackupZip == null) {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    uriBackupZip = clipData.getItemAt(0).getUri();
                }
            }
            if (uriBackupZip != null) {
                Log.d(TAG, "handleFreeVersionZippedBackup: uriBackupZip = " + uriBackupZip);

                String name = SAF_UriEx.uriToFileName(activity, uriBackupZip);
                if (name.toLowerCase().contains("ps")) {
                    // the encrypted pass is carried in the file name after "ps"
                    String encPass = name.substring(
                            name.toLowerCase().indexOf("ps") + 2);
                    String pass = XCrypto.decryptS2S(encPass, "KEY_PLACEHOLDER");
                    BackupTask.restore_3_result(
                            new BackupTask.IRestore(activity, cd, activity::updateIOIfOn),
                            uriBackupZip, pass,
                            "FREE"
                    );
                } else {
                    BackupTask.restore_2_password(uriBackupZip,
                            activity, cd,
                            activity::updateIOIfOn);
                }
            }
        }

        private void handleBackupFile(Intent intent) {
            activity.restoreBackup(intent.getData());
        }

        /**
         * The dialog cannot be cancelled. Any exception from decrypting or saving goes to the
         * error handler and is shown as a possible wrong password.
         */
        private void createNoteFromEncryptedSharedText(String encryptedText) {
            Log.d(TAG, "createNoteFromEncryptedSharedText: ");
            Dlg.edit(activity)
                    .cancelable(false)
                    .error(error -> e(TotalActivity.this.getString(R.string.wrong_pass) + "?", error))
                    .title(R.string.enter_pass)
                    .ok(pass -> {
                        String txt = decrypt(encryptedText, pass);
                        createNoteForText(txt);
                    }).show(); // a failed decryption is reported as a possibly wrong pass
        }

        /**
         * Tries the current decryptor first; on failure it logs the message and tries the older
         * scheme. If both fail it throws a cannot-decrypt exception whose cause is the second
         * failure.
         */
        private String decrypt(String encryptedText, String pass) throws Exception {
            try {
                return EncrypterMy.decryptS2S(encryptedText, pass);
            } catch (Exception ex) {
                l(ex.getMessage());
                try {
                    return com.vs.crypt.before9.XCrypto.decryptS2S(encryptedText, pass);
                } catch (Exception e) {
                    throw new Exception(activity.getString(R.string.cannot_decrypt), e);
                }
            }

        }

        /**
         * The file name comes from the first 25 characters of the trimmed text with newlines
         * turned into spaces; "Buy milk\nand bread" gives "Buy milk and bread.txt". The note is
         * encrypted with the current password, recorded as mLastClickedEntry and then shown to the
         * user by its path under the notes root.
         */
        private void createNoteForText(String sharedText) {
            try {
                Log.d(TAG, "createNoteForText: sharedText decrypted");
                String oneLine = sharedText.trim().replace("\n", " ");
                String fname = XIO.replaceReservedSymbolsWith_(oneLine.substring(
                        0, Math.min(25, oneLine.length())
                ));
                File fileNew = XFile.combine(mCurDir, fname + ".txt");
                mLastClickedEntry = XIO.getSafePathForFile(fileNew.getName(), fileNew.getParentFile());
                XFile.write(mLastClickedEntry,
                        XCrypto.encryptB2B(sharedText.getBytes(),
                                App.getPrefs(getActivity()).get_pass())
                );
                updateIOIfOn();
                Dlg.ok(TotalActivity.this.activity)
                        .title(R.string.success)
                        .messageHtml(getString(R.string.text_saved_to_note) + ":<br><b>" + getRelativePath(mLastClickedEntry.getAbsolutePath()) + "</b>")
                        .show();
            } catch (Throwable e) {
                e(e);
            }
        }

        /**
         * Cuts the notes root length off the front of the path; with root "/data/notes",
         * "/data/notes/a.txt" gives "/a.txt". A path no longer than the root gives "/".
         */
        private String getRelativePath(String nodeAbsolutePath) throws Exception {
            String rootPath = AppPrefs.getNotesDir(activity).getAbsolutePath();
            String result = "/";
            if (rootPath.length() < nodeAbsolutePath.length()) {
                result = nodeAbsolutePath.substring(rootPath.length());
            }
            return result;
        }

    }
}
