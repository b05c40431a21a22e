/*
 * XDir.ICrypto strategy that encrypts each file's bytes with the given key; any read or encryption
 * error propagates to the caller.
 */
package ru.dalvilix.safenotelite.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileEncryptor implements XDir.ICrypto {
	private boolean		mCancel;
	private String		mSkey;
	private int			mDecryptedFilesCount;

	public FileEncryptor(String skey) {
		mSkey = skey;
	}

	/**
	 * Always returns an empty new list, since failures here throw instead of being collected.
	 */
	@Override
	public List<File> getNotDecryptedFiles() {
		return new ArrayList<>();
	}

	/**
	 * Returns the file's contents encrypted with the key.
	 */
	@Override
	public byte[] cryptoRun(File file) throws Exception {
		byte[] data = XFile.readAllBytes(file);
		mDecryptedFilesCount++;
		return XCrypto.encryptB2B(data, mSkey);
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
