/*
 * Copies a note image into the temporary folder, decrypted or as is, and sends it to one app as a
 * content URI.
 */
package ru.dalvilix.safenotelite.util.share;

import android.app.Activity;

import androidx.core.content.FileProvider;

import java.io.File;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;

/**
 * Hands a note image to another app: a copy in files/temp goes out through the FileProvider.
 */
public class ShareInternalImageFile {

    /**
     * With decrypt the copy is decrypted with the stored pass, else it is copied as it is.
     */
    public void shareDecryptedFileToAppByPackageName(Activity a, File encrypted, boolean decrypt, String pkg) throws Exception {
        // The copy keeps the source's name, so a later share of the same image overwrites the
        // earlier copy.
        File out = XIO.combine(AppPrefs.getTempDir_force(a), encrypted.getName());
        XFile.write(out, decrypt ? XFile.decrypt(encrypted, App.getPrefs(a).get_pass()) : XFile.readAllBytes(encrypted));
        // FileProvider throws IllegalArgumentException when the temporary folder is not among the
        // provider's configured paths.
        XShare.send(a, FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", out), "image/*", pkg);
    }
}
