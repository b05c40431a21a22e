/*
 * Drives an HTML viewer over the HTML files that sit beside the activity's last clicked entry. The
 * constructor snapshots their absolute paths into a list and finds the clicked file's position in
 * it. Next, previous and delete move the shared index through that list and call fragment.load().
 * The fragment then gets a decrypted temp copy of the current file from on_wviewer_getFile. Each
 * handler catches any Throwable, logs it and shows an error dialog, and an empty list makes
 * navigation fall back to cancel.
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
import ru.dalvilix.safenotelite.fragment.WebViewerFragment;
import ru.dalvilix.safenotelite.util.DlgOkNo;
import ru.dalvilix.safenotelite.util.DlgYesNoW;
import ru.dalvilix.safenotelite.util.HtmlFmt;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.share.ShareInternalImageFile;

public class WebViewTask extends BaseTask {
    private static final String TAG = "WebViewTask";
    /**
     * Position in mMapIndexPath of the file now shown; it starts at the clicked file, or 0 if no
     * path matched.
     */
    private int index;
    /**
     * Absolute paths of the directory's HTML files in File.list order; only a confirmed delete
     * shrinks it.
     */
    private List<String> mMapIndexPath;
    private WebViewerFragment fragment;

    public WebViewTask(TotalActivity activity, WebViewerFragment fragment) {
        super(activity);
        Log.d(TAG, "WebViewTask");
        this.fragment = fragment;

        mMapIndexPath = new ArrayList<>();
        index = 0;

        // i counts only HTML files, so index is a position in mMapIndexPath, not in the raw
        // directory listing.
        int i = 0;
        File dir = activity.mLastClickedEntry.getParentFile();
        for (String n : dir.list()) {
            File f = XFile.combine(dir, n);
            if (XFile.isHtmlFile(f)) {
                // Paths are compared ignoring case, so the clicked file is still found if letter
                // case differs.
                if (f.getAbsolutePath().equalsIgnoreCase(activity.mLastClickedEntry.getAbsolutePath())) {
                    index = i;
                }
                ++i;
                mMapIndexPath.add(f.getAbsolutePath());
            }
        }
    }

    public void on_wviewer_bn_cancel() {
        Log.d(TAG, "on_wviewer_bn_cancel");
        try {
            FragmentLauncher.launchIO(ac);
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(ac, ex, null);
        }
    }

    public void on_wviewer_bn_passlock() {
        Log.d(TAG, "on_wviewer_bn_passlock");
        try {
            // The viewer is left first, and only then is the lock applied.
            on_wviewer_bn_cancel();
            ac.onPassLock();
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(ac, ex, null);
        }
    }

    public void on_wviewer_bn_next() {
        Log.d(TAG, "on_wviewer_bn_next");
        try {
            if (mMapIndexPath.size() == 0) {
                on_wviewer_bn_cancel();
            } else {
                // Wraps forward: with 3 files, index 2 becomes 0.
                index = (index < mMapIndexPath.size() - 1) ? index + 1 : 0;
                fragment.load();
            }
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(ac, ex, null);
        }
    }

    public void on_wviewer_bn_previous() {
        Log.d(TAG, "on_wviewer_bn_previous");
        try {
            if (mMapIndexPath.size() == 0) {
                on_wviewer_bn_cancel();
            } else {
                // Wraps backward: with 3 files, index 0 becomes 2.
                index = (index > 0) ? index - 1 : mMapIndexPath.size()-1;
                fragment.load();
            }
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(ac, ex, null);
        }
    }

    public File on_wviewer_getFile() {
        Log.d(TAG, "on_wviewer_getFile");
        File res = null;
        try {
            // Moves the activity's last clicked entry to the file being shown, so it tracks
            // navigation.
            ac.mLastClickedEntry = new File(mMapIndexPath.get(index));
            Log.d(TAG, "file: " + ac.mLastClickedEntry.getAbsolutePath());
            File tempFile = ac.getDecryptedToTempDirFile(ac.mLastClickedEntry);
            Log.d(TAG, "tempFile: " + tempFile.getAbsolutePath());
            res = tempFile;
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(ac, ex, null);
        }
        // Null when the lookup or decryption threw, after the error dialog has been shown.
        return res;
    }

    public void on_wviewer_bn_delete() {
        Log.d(TAG, "on_wviewer_bn_delete");
        try {
            Log.d(TAG, "file to delete: " + mMapIndexPath.get(index));
            String message = new HtmlFmt(ac).w(ac.getString(R.string.delete)).space()
                    .w(ac.getString(R.string.file)).space()
                    .qm().y(new File(mMapIndexPath.get(index)).getName())
                    .qm().w("?").value();

            // Deletion happens only inside the callback, after the user confirms.
            DlgOkNo.show(ac, message, isOk -> {
                if (isOk) {
                    Log.d(TAG, "onBnOkNoClick ok");
                    // delete
                    XFile.delete(new File(mMapIndexPath.get(index)));
                    mMapIndexPath.remove(index);
                    // Steps back one so the next() call below lands on the file that slid into the
                    // removed slot. Deleting b from [a,b,c] leaves [a,c] with index 0, and next
                    // shows c. If the list becomes empty, index is -1 and next falls through to
                    // cancel.
                    index = (index > 0) ? index - 1 : mMapIndexPath.size()-1;

                    on_wviewer_bn_next();
                }
            });

        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(ac, ex, null);
        }
    }

    public void on_wviewer_bn_safephoto() {
        Log.d(TAG, "on_wviewer_bn_safephoto");
        try {
            File f = new File(mMapIndexPath.get(index));

            // The full variant is tried before the lite one, and the file goes only to the first
            // one found; with neither installed, a dialog offers a store link instead.
            if (App.isSafePhotoProInstalled(ac)) {
                new ShareInternalImageFile().shareDecryptedFileToAppByPackageName(ac, f,
                        true, "ru.dalvilix.safephoto");
            }
            else if (App.isSafePhotoLiteInstalled(ac)) {
                new ShareInternalImageFile().shareDecryptedFileToAppByPackageName(ac, f,
                        true, "ru.dalvilix.safephotolite");
            } else {
                DlgYesNoW dlg = new DlgYesNoW(ac);
                dlg.title("SafePhoto");
                dlg.icon(R.drawable.ic_launcher_spl_iconf);
                dlg.message(R.string.safephoto_ads);
                dlg.okBnName(R.string.see);
                dlg.ok(() -> App.goToLink(R.string.help_safephotolite_link_market, ac));
                dlg.noBnName(R.string.cancel);
                dlg.show();
            }

        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            DlgError.show(ac, ex, null);
        }
    }
}
