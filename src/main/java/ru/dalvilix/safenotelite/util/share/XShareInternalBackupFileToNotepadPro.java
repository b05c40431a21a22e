/*
 * Sends a backup zip as a content URI straight to one fixed package; the file must lie under the
 * provider's paths.
 */
package ru.dalvilix.safenotelite.util.share;

import android.app.Activity;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Sends a backup in files/temp to the pro app. The receiver reads the file name, which the
 * FileProvider keeps as the display name.
 */
public class XShareInternalBackupFileToNotepadPro {

    public static void share(Activity a, File backup) {
        XShare.send(a, FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", backup), "application/zip", "ru.dalvilix.safenote");
    }
}
