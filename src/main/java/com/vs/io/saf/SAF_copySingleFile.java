/*
 * Copies the bytes of one local file into a document named by a content Uri, using a channel
 * transfer into the stream the content resolver opens.
 */
package com.vs.io.saf;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SAF_copySingleFile {
	public static void copyFileToDocumentFileUri(Context ctx, File src, DocumentFile dstFile) throws Exception {
		copyFileToDocumentFileUri(ctx, src, dstFile.getUri());
	}

	public static void copyFileToDocumentFileUri(Context ctx, File src, Uri dstUri) throws Exception {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(src);
			// The cast requires the provider to return a FileOutputStream for this Uri, because
			// the channel copy below needs its FileChannel.
			outStream = (FileOutputStream)ctx.getContentResolver().openOutputStream(dstUri);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		finally {
			// Exceptions from opening or copying reach the caller, while close failures are only
			// printed.
			try{
				if (inStream!=null) inStream.close();
				if (outStream!=null) outStream.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
}
