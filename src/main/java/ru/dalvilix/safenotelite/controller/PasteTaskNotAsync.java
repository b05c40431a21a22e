/*
 * Copies or moves a list of files and folders into one destination folder, on the calling thread.
 * The constructors store the entries and the copy-or-move flag. paste then sends each top-level
 * entry through doNextIteration, which picks the recursive copyDir or moveDir, or copyFile or
 * moveFile, always in SAFE_BOTH mode. When a crypto object is given, each file's bytes pass
 * through it. An error in one top-level entry goes into mErrors and the walk goes on with the next
 * entry, and after the walk the files crypto could not decrypt are added to mErrors.
 */
package ru.dalvilix.safenotelite.controller;

import android.app.Activity;
import android.content.Context;

import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;

public class PasteTaskNotAsync {
	private static final String TAG=PasteTaskNotAsync.class.getSimpleName();

	private Activity mAc;
	private List<File> mSrcEntries;
	private File mDstDir;
	/**
	 * Starts empty in init. Exception messages are joined with no separator, and each
	 * not-decrypted file adds a line that starts with a newline.
	 */
	public String mErrors;
	private boolean mIsCopyElseMove;
	/**
	 * doNextIteration reads this after each top-level entry; when it is true, paste stops before
	 * the next entry.
	 */
	private boolean mCancel;
	/**
	 * Number of files under all source entries, counted at the start of paste.
	 */
	private int mMax;
	private XDir.ICrypto mCrypto;

	private void init(Activity ac,  List<File> srcEntries, File dstDir, boolean isCopyElseMove){
		mAc=ac;
		mSrcEntries=srcEntries;
		mDstDir=dstDir;
		mIsCopyElseMove=isCopyElseMove;
		mErrors="";
	}

	/**
	 * Wraps the single entry in a one-element list so both constructors share init.
	 */
	public PasteTaskNotAsync(Activity ac, File srcEntry, File dstDir, boolean isCopyElseMove){
		List<File> srcEntries=new ArrayList<>();
		srcEntries.add(srcEntry);
		init(ac, srcEntries, dstDir, isCopyElseMove);
	}
	public PasteTaskNotAsync(Activity ac, List<File> srcEntries, File dstDir, boolean isCopyElseMove){
		init(ac, srcEntries, dstDir, isCopyElseMove);
	}
	

	/**
	 * crypto must not be null here, because its not-decrypted list is read after the loop, even
	 * though the file helpers accept a null crypto.
	 */
	public void paste(XDir.ICrypto crypto) {
		mMax=XDir.countFilesInEntries(mSrcEntries);
		mCrypto=crypto;
		boolean iterateAgain;
		for(File file:mSrcEntries) {
			try{
				iterateAgain=doNextIteration(file);
				if (!iterateAgain)break;
			}catch (Exception e) {
				mErrors+=e.getMessage();
				Log.e(TAG,"",e);
			}
		}
		for (File f : crypto.getNotDecryptedFiles())
			mErrors+="\n"+mAc.getString(R.string.file)+": \""+f.getName()+"\" "+mAc.getString(R.string.decrypt_skey_wrong);
	}

	private boolean doNextIteration(File srcEntry) throws Exception {
		Log.d(TAG,"doNextIteration: "+srcEntry.getAbsolutePath());
		// The target is the destination folder plus the source name, so /a/b.txt pasted into /d
		// gives /d/b.txt; the helpers then clean and deconflict that name.
		File dstPath= XIO.combine(mDstDir,srcEntry.getName());
		if (srcEntry.isDirectory()) {
			if (mIsCopyElseMove) {
				copyDir(srcEntry, dstPath, CopyMode.SAFE_BOTH, mCrypto, mAc);
			} else {
				moveDir(srcEntry, dstPath, CopyMode.SAFE_BOTH, mCrypto, mAc);
			}
			
		} else {
			if (mIsCopyElseMove) {
				copyFile(srcEntry, dstPath, CopyMode.SAFE_BOTH, mCrypto);
			} else {
				moveFile(srcEntry, dstPath, CopyMode.SAFE_BOTH, mCrypto);
			}
			
		}
		return !mCancel;
	}




	private void moveDir(File srcEntry, File dstDir, CopyMode mode, XDir.ICrypto crypto, Context context) throws Exception {
		// Moving a folder onto its own path does nothing.
		if (XDir.equalsPath(srcEntry,dstDir)) {
			return;
		}
		// When XDir.subPath holds for source and destination, the move is refused with a localized
		// message, which paste appends to mErrors.
		if (XDir.subPath(srcEntry,dstDir)) {
			throw new Exception(context.getString(R.string.paste_message_folder_to_subfolder));
		}

		boolean create = true;
		String newDirName=XIO.replaceReservedSymbolsWith_(dstDir.getName());
		File dstPath=XIO.combine(dstDir.getParentFile(),newDirName);

		// SAFE_BOTH picks a free name next to the taken one, NOT_OVERRIDE skips the whole folder,
		// and OVERRIDE reuses the existing folder.
		if (XIO.exist(dstPath)) {
			if (mode == CopyMode.SAFE_BOTH) {
				dstPath=XIO.getSafePathForDir(newDirName, dstPath.getParentFile());
			} else if (mode == CopyMode.NOT_OVERRIDE) {
				create = false;
			}
		}

		if (create) {
			XDir.create(dstPath);
			// listFiles returns null on an I/O error; the loop then throws and paste records the
			// failure.
			File files[]=srcEntry.listFiles();
			for (File file:files) {
				File path= XDir.combine(dstPath,file.getName());
				if (file.isDirectory()) {
					moveDir(file, path, mode, crypto, context);
				} else {
					moveFile(file, path, mode, crypto);
				}
			}
			// Any exception propagates first and leaves the source folder in place. File.delete
			// removes only an empty folder, so a child kept by crypto keeps its folder too.
			srcEntry.delete();
		}

	}

	private void moveFile(File srcEntry, File dstPath, CopyMode mode, XDir.ICrypto crypto) throws Exception {
		// Compares the path before its name is cleaned, so only an exact same path is skipped.
		if (srcEntry.getAbsolutePath().equals(dstPath.getAbsolutePath())) {
			return ;
		}

		boolean create = true;

		String newFileName=XIO.replaceReservedSymbolsWith_(dstPath.getName());
		dstPath=XIO.combine(dstPath.getParentFile(),newFileName);
		if (XIO.exist(dstPath)) {
			if (mode == CopyMode.SAFE_BOTH) {
				dstPath=XIO.getSafePathForFile(newFileName, dstPath.getParentFile());
			} else if (mode == CopyMode.NOT_OVERRIDE) {
				create = false;
			}
		}

		if (create) {
			// A null from cryptoRun means nothing is written and the source is kept. Either way
			// the source is deleted only after the write returns.
			if (crypto != null) {
				byte[] mes = crypto.cryptoRun(srcEntry);
				if (mes != null) {
					XFile.write(dstPath,mes);
					XFile.delete(srcEntry);
				}
			} else {
				byte[] bytes=XFile.readAllBytes(srcEntry);
				XFile.write(dstPath,bytes);
				XFile.delete(srcEntry);
			}
		}

	}


	/**
	 * Unlike moveDir, there is no same-path return; an existing target is handled by the mode
	 * check below, and the source folder is never changed.
	 */
	private void copyDir(File srcEntry, File dstDir, CopyMode mode, XDir.ICrypto crypto, Context context) throws Exception {
		if (XDir.subPath(srcEntry,dstDir)) {
			throw new Exception(context.getString(R.string.paste_message_folder_to_subfolder));
		}

		boolean create = true;
		String newDirName=XIO.replaceReservedSymbolsWith_(dstDir.getName());
		File dstPath=XIO.combine(dstDir.getParentFile(),newDirName);
		if (XIO.exist(dstPath)) {
			if (mode == CopyMode.SAFE_BOTH) {
				dstPath=XIO.getSafePathForDir(newDirName, dstPath.getParentFile());
			} else if (mode == CopyMode.NOT_OVERRIDE) {
				create = false;
			}
		}

		if (create) {
			XDir.create(dstPath);
			File files[]=srcEntry.listFiles();
			for (File file:files) {
				File path= XDir.combine(dstPath,file.getName());
				if (file.isDirectory()) {
					copyDir(file, path, mode, crypto, context);
				} else {
					copyFile(file, path, mode, crypto);
				}
			}
		}

	}
	private void copyFile(File srcEntry, File dstPath, CopyMode mode, XDir.ICrypto crypto) throws Exception {
		boolean create = true;
		String fileName=dstPath.getName();
		String newFileName=XIO.replaceReservedSymbolsWith_(fileName);
		dstPath=XIO.combine(dstPath.getParentFile(),newFileName);

		if (XIO.exist(dstPath)) {
			if (mode == CopyMode.SAFE_BOTH) {
				dstPath=XIO.getSafePathForFile(newFileName, dstPath.getParentFile());
				create = true;
			} else if (mode == CopyMode.NOT_OVERRIDE) {
				create = false;
			}
		}

		if (create) {
			// A null from cryptoRun leaves no destination file; the plain branch copies the file
			// as is.
			if (crypto != null) {
				byte[] mes = crypto.cryptoRun(srcEntry);

				if (mes != null) {
					XFile.write(dstPath, mes);

				}
			} else {
				XFile.copy(srcEntry,dstPath,true);

			}
		}

	}



	/**
	 * doNextIteration always passes SAFE_BOTH.
	 */
	enum CopyMode {
		OVERRIDE, NOT_OVERRIDE, SAFE_BOTH
	}
	
}
