/*
 * Builds a copy of a file in the app's temp directory under a unique name that keeps the source
 * extension. Both passwords are passed to the FileReencryptor used during the copy.
 */
package ru.dalvilix.safenotelite;

import android.app.Activity;

import com.vs.log.Log;

import java.io.File;

import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.FileReencryptor;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;

public class FileReencryptorToTempDir {
	private static final String TAG = "FileReencryptorToTempDir";

	public static File getReencryptedToTempDirFile(File src, Activity a, String old_pass, String new_pass) throws Exception {
		Log.d(TAG, "getReencryptedToTempDirFile: ");
		// The temp directory is deleted and recreated on every call, so a file returned by an
		// earlier call does not survive the next one.
		File tempDir = AppPrefs.getTempDir_force(a);
		XFile.delete(tempDir);
		XDir.delete(tempDir);
		XDir.create(tempDir);
		File dest = XIO.combine(tempDir, XIO.getUniqueName() + "." + XFile.getExtension(src));
		XFile.copy(src, dest, true, new FileReencryptor(old_pass, new_pass));
		return dest;
	}
}
