package ru.dalvilix.safenotelite.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Re-encrypts each file: decrypts it with the old key and encrypts it with the new one.
 */
public class FileReencryptor implements XDir.ICrypto {
	private boolean			mCancel;
	private String			mOldSkey;
	private String			mNewSkey;
	private int				mDecryptedFilesCount;
	private List<File>		mNotDecryptedFiles;

	@Override
	public List<File> getNotDecryptedFiles() {
		return mNotDecryptedFiles;
	}

	public FileReencryptor(String old_key, String new_key) {
		mOldSkey = old_key;
		mNewSkey = new_key;
		mNotDecryptedFiles = new ArrayList<>();
	}

	/**
	 * Decrypts the file with the old key and returns its contents encrypted with the new key,
	 * or null if the file could not be decrypted.
	 */
	@Override
	public byte[] cryptoRun(File file) throws Exception {
		byte[] data = null;
		try {
			mDecryptedFilesCount++;
			data = XFile.decrypt(file, mOldSkey);
		} catch (Exception e) {
			mNotDecryptedFiles.add(file);
		}
		// Only reading or decrypting with the old key is caught. An exception while encrypting
		// with the new key propagates to the caller.
		return (data != null) ? XCrypto.encryptB2B(data, mNewSkey) : null;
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
