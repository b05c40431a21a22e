/*
 * Copies a local file or directory tree into a Storage Access Framework directory and returns
 * failures as text instead of throwing. Directories are recreated and walked recursively. Each
 * file may first pass through a converter before SAF_copySingleFile streams it into a new
 * document. An empty result means no entry failed.
 */
package com.vs.io.saf;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.List;

public class SAF_copyEntryToDir {

	public static String copy(Context ctx, File srcEntry, DocumentFile dstDir, SAF_pickDir.IFileConverter fc) {
		String ret = "";
		if (srcEntry.isFile()) {
			try {
				DocumentFile dstFile = dstDir.createFile(XFile.getMimeType(srcEntry.getAbsolutePath()), srcEntry.getName());
				// The converted file supplies the bytes, while the document's name and MIME type
				// come from the original entry.
				SAF_copySingleFile.copyFileToDocumentFileUri(ctx, fc!=null ? fc.run(srcEntry) : srcEntry, dstFile);
			} catch (Throwable e) {
				ret = srcEntry.getAbsolutePath() + ": " + e.getMessage() + "\n\n";
			}

		} else try {
			DocumentFile dstSubDir = dstDir.createDirectory(srcEntry.getName());
			File[] files = srcEntry.listFiles();
			// Each child catches its own errors, so one failed file does not stop the walk over
			// its siblings.
			for (File f : files) {
				ret += copy(ctx, f, dstSubDir, fc);
			}
		} catch (Throwable e) {
			// A directory that cannot be listed or created is reported like a failed file.
			ret += srcEntry.getAbsolutePath() + ": " + e.getMessage() + "\n\n";
		}

		return ret;
	}

	public static String copy(Context ctx, List<File> srcEntries, DocumentFile dstDir, SAF_pickDir.IFileConverter fc) {
		String ret = "";
		for (File srcEntry: srcEntries) {
			ret += copy(ctx, srcEntry, dstDir, fc);
		}

		return ret;
	}

}
