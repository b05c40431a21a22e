/*
 * XDir.ICrypto strategy that returns each file's bytes unchanged, with no key and no cryptography.
 * Files that cannot be read are recorded and yield null.
 */
package ru.dalvilix.safenotelite.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileMockCryptor implements XDir.ICrypto {
	private boolean			mCancel;
	private int				mDecryptedFilesCount;
	private List<File>		mNotDecryptedFiles = new ArrayList<>();

	@Override
	public byte[] cryptoRun(File file) throws IOException {
		byte[] data = null;
		try {
			// The count is incremented before reading, so unreadable files are counted too.
			mDecryptedFilesCount++;
			data = XFile.readAllBytes(file);
		} catch (Exception e) {
			mNotDecryptedFiles.add(file);
		}
		return data;
	}

	@Override
	public List<File> getNotDecryptedFiles() {
		return mNotDecryptedFiles;
	}

	@Override
	public int getDecryptedFilesCount() {
		return mDecryptedFilesCount;
	}

	@Override
	public boolean isCancel() {
		return mCancel;
	}

	@Override
	public void setCancel() {
		mCancel = true;
	}

}
