/*
 * Walks the notes directory tree and renames entries whose names collide with a sibling when case
 * is ignored, giving each one a free name with a numeric suffix. run is the entry point and shows
 * any exception in an error dialog. checkDir handles one directory in two passes, renaming first
 * and then recursing into subdirectories. The nested Z helpers and _1_io exercise file operations
 * in the temp directory.
 */
package ru.dalvilix.safenotelite;

import android.app.Activity;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;

public class Test {
	private static final String TAG = "Test";


	public static void run(Activity a) {
		try {
			_2_fixNotepadIOTree(a);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			DlgError.show(a, e, null);
		}
	}

	private static void _2_fixNotepadIOTree(Activity a) throws Exception {
		Log.d(TAG, "fixNotepadIOTree: ");
		File d = AppPrefs.getNotesDir(a);
		checkDir(d);
	}


	interface IX {
		void run(File f) throws Exception;
	}

	/**
	 * The subdirectory pass lists the directory again after the renames, so renamed subdirectories
	 * are visited under their new names.
	 */
	static void checkDir(final File d) throws Exception {
		Log.d(TAG, "checkDir() called with: d = [" + d + "]");
		// visit every entry, files and dirs
		iterateDirForEntry(d, new IX() {
			@Override
			public void run(File f) throws Exception {
				// One rename is enough: f then names a path that no longer exists.
				if (checkEntry(f.getName(), d)) {
					// With "Note.txt" and "note.txt", the entry visited first is renamed, and the
					// second then finds no duplicate and keeps its name.
					fix(f);
				}
			}
		});

		// visit dirs
		iterateDirForDir(d, new IX() {
			@Override
			public void run(File f) throws Exception {
				checkDir(f);
			}
		});
	}



	static void iterateDirForEntry(final File d, IX v) throws Exception {
		Log.d(TAG, "iterateDirForEntry() called with: d = [" + d + "]");
		File[] fs = d.listFiles();
		for (File f : fs) {
			v.run(f);
		}
	}

	static void iterateDirForDir(final File d, IX v) throws Exception {
		Log.d(TAG, "iterateDirForDir() called with: d = [" + d + "]");
		File[] fs = d.listFiles();
		for (File f : fs) {
			if (XDir.isDirectory(f)) {
				v.run(f);
			}
		}
	}

	// true if more than one entry in dir has this name, ignoring case
	public static boolean checkEntry(String name, File dir) {
		Log.d(TAG, "checkEntry() called with: name = [" + name + "], dir = [" + dir + "]");
		int count = 0;
		// Stops at the second match, since one match is normally the entry itself.
		for (String n : dir.list()) {
			if (n.equalsIgnoreCase(name)) {
				count++;
				if (1 < count) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Renames f inside its own parent to the first free suffixed name: "Note.txt" becomes
	 * "Note_1.txt" and a directory "Docs" becomes "Docs_1"; only the name of the computed path is
	 * used.
	 */
	public static void fix(File f) throws Exception {
		Log.d(TAG, "fix() called with: f = [" + f + "]");

		if (XDir.isDirectory(f)) {
			File d = getSafePathForDir(f, f.getParentFile());
			Log.d(TAG, "fix: d = "+ d.getAbsolutePath());
			XIO.rename(f, d.getName());
		} else {
			File d = getSafePathForFile(f, f.getParentFile());
			Log.d(TAG, "fix: f = " + d.getAbsolutePath());
			XIO.rename(f, d.getName());
		}
	}

	static File getSafePathForDir(File srcDir, File dstDir) throws Exception {
		Log.d(TAG, "getSafePathForDir() called with: srcDir = [" + srcDir + "], dstDir = [" + dstDir + "]");

		// Tries the plain name first, then appends _1, _2 and so on until XIO.exist reports the
		// path free.
		File r = XIO.combine(dstDir, srcDir.getName());
		int i = 0;
		while (XIO.exist(r)) {
			++i;
			r = XIO.combine(dstDir, srcDir.getName() + "_" + String.valueOf(i));
		}
		return r;
	}

	static File getSafePathForFile(File srcFile, File dstDir) throws Exception {
		Log.d(TAG, "getSafePathForFile() called with: srcFile = [" + srcFile + "], dstDir = [" + dstDir + "]");

		File r = XIO.combine(dstDir, srcFile.getName());
		String f = XFile.getFileNameWithoutExtension(srcFile);
		String e = XFile.getExtension(srcFile);
		// The dot is added only for a non-empty extension, so "README" becomes "README_1" and
		// "a.txt" becomes "a_1.txt".
		if (!e.equals("")) e = "." + e;
		int i = 0;
		while (XIO.exist(r)) {
			++i;
			r = XIO.combine(dstDir, f + "_" + String.valueOf(i) + e);
		}
		return r;
	}

	/**
	 * The result includes f itself when it exists, since its own name matches.
	 */
	public static List<File> getExistingEntriesWithTheSameIgnoreCaseName(File f) {
		List<File> r = new ArrayList<>();
		for (File nf : f.getParentFile().listFiles()) {
			if (nf.getName().equalsIgnoreCase(f.getName())) {
				r.add(nf);
			}
		}
		return r;
	}

	public static class ZDir {
		public static boolean isDirectory(File i) {
			return i.isDirectory();
		}

		public static boolean isDirectoryExists(File i) {
			return i.isDirectory();
		}



		/**
		 * Deletes depth-first, files through ZFile.delete, and throws if an entry or the directory
		 * itself cannot be removed; a path that is not a directory is left alone.
		 */
		public static void delete(File dst) throws Exception {
			if (isDirectoryExists(dst)) {
				for (File i : dst.listFiles()) {
					if (isDirectory(i)) {
						delete(i);
					} else {
						ZFile.delete(i);
					}
				}
				boolean b = dst.delete();
				if (!b) throw new Exception("Can't delete directory: " + dst.getAbsolutePath());
			}
		}

		/**
		 * Does nothing when the directory already exists; otherwise a false result from mkdirs,
		 * for example because a file sits at that path, raises an exception.
		 */
		public static void create(File dst) throws Exception {
			if (!isDirectoryExists(dst)) {
				boolean b = dst.mkdirs();
				if (!b) throw new Exception("Can't create directory: " + dst.getAbsolutePath());
			}
		}
	}

	public static class ZFile {
		public static boolean isFile(File i) {
			return i.isFile();
		}

		public static boolean isFileExists(File i) {
			return i.isFile();
		}



		/**
		 * Only regular files are deleted; a missing path or a directory is ignored without error.
		 */
		public static void delete(File i) throws Exception {
			if (isFileExists(i)) {
				if (!i.delete())
					throw new Exception("Can not delete file: " + i.getAbsolutePath());
			}
		}

		public static boolean create(File i) throws IOException {
			return i.createNewFile();
		}

	}


	public static class ZIO {
		public static boolean isFileOrDirExists(File i) {
			return i.exists();
		}
	}

	// checks case sensitivity of the file system in the temp dir
	private static void _1_io(Activity a) throws Exception {
		// x1 is created as a file before mkdirs runs on both names, and X1 is created as a file
		// last, so the logged results show whether the two spellings resolve to one entry.
		Log.d(TAG, "_1_io: ");

		File tempDir = AppPrefs.getTempDir_force(a);
		ZDir.delete(tempDir);
		ZDir.create(tempDir);

		File f1 = XIO.combine(tempDir, "x1");
		File f2 = XIO.combine(tempDir, "X1");
		Log.d(TAG, "_1_io: f1.exists()" + f1.exists());
		Log.d(TAG, "_1_io: f2.exists()" + f2.exists());
		Log.d(TAG, "_1_io: ZFile.create(f1)" + ZFile.create(f1));
		Log.d(TAG, "_1_io: f1.mkdirs()" + f1.mkdirs());
		Log.d(TAG, "_1_io: f2.mkdirs()" + f2.mkdirs());
		Log.d(TAG, "_1_io: ZFile.create(f2)" + ZFile.create(f2));
		Log.d(TAG, "_1_io: f1.exists()" + f1.exists());
		Log.d(TAG, "_1_io: f2.exists()" + f2.exists());


		Log.d(TAG, "_1_io: ZFile.isFile(f1)" + ZFile.isFile(f1));
		Log.d(TAG, "_1_io: ZFile.isFile(f2)" + ZFile.isFile(f2));

		Log.d(TAG, "_1_io: ZDir.isDirectory(f1)" + ZDir.isDirectory(f1));
		Log.d(TAG, "_1_io: ZDir.isDirectory(f2)" + ZDir.isDirectory(f2));


	}

}
