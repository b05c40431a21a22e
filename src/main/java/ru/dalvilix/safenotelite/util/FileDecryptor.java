/*
 * XDir.ICrypto strategy that decrypts each file's bytes with the key passed in. Files that fail to
 * decrypt are collected rather than thrown.
 */
package ru.dalvilix.safenotelite.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public	class FileDecryptor implements XDir.ICrypto {
	private boolean			mCancel;
	private String			mSkey;
	private int				mDecryptedFilesCount;
	private List<File>		mNotDecryptedFiles;

	public FileDecryptor(String skey) {
		mSkey = skey;
		mNotDecryptedFiles = new ArrayList<>();
	}

	@Override
	public byte[] cryptoRun(File file) throws IOException {
		byte[] data = XFile.readAllBytes(file);
		try {
			// The count is incremented before decryption, so a file that fails to decrypt is still
			// counted. A read failure throws before the count is reached.
			mDecryptedFilesCount++;
			return XCrypto.decryptB2B(data, mSkey);
		} catch (Exception e) {
			mNotDecryptedFiles.add(file);
			return null;
		}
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
