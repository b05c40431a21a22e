/*
 * Derives a MIME type for a file name from its extension through the platform MimeTypeMap.
 */
package com.vs.io.saf;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class XFile {

	public static String getExtension(String fileName) {
		int dotIdx = fileName.lastIndexOf(".");
		// No dot or a trailing dot gives an empty extension: "a.txt" gives "txt", while "a." and
		// "a" give "".
		if (dotIdx==-1 || dotIdx==fileName.length()-1)
			return "";
		else
			return fileName.substring(dotIdx+1);
	}

	public static String getMimeType(String fn) {
		String mimeType = null;
		String ext = getExtension(fn);
		if (!TextUtils.isEmpty(ext)) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			mimeType = mime.getMimeTypeFromExtension(ext);
		}

		if (TextUtils.isEmpty(mimeType))
			return "file/*";
		else
			return mimeType;
	}
}
