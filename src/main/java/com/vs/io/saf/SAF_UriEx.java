/*
 * Reads a content Uri from the Storage Access Framework: its display name and an input stream,
 * both through the context's ContentResolver.
 */
package com.vs.io.saf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.InputStream;

public class SAF_UriEx {

    /**
     * The provider's display name, else the last path segment.
     */
    public static String uriToFileName(Context ctx, Uri uri) throws Exception {
        try (Cursor c = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // A null cursor, no row or a null name falls back to the last path segment. The cursor
            // closes through try-with-resources on every path.
            if (c != null && c.moveToFirst() && c.getString(0) != null)
                return c.getString(0);
        }
        return uri.getLastPathSegment();
    }

    public static InputStream uriToInputStream(Context ctx, Uri uri) throws Exception {
        // The caller owns the stream and must close it.
        return ctx.getContentResolver().openInputStream(uri);
    }
}
