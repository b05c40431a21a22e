/*
 * Serves the test's file system as SAF documents: query answers lookups of a single document and
 * of a folder's children, openFile hands out descriptors to the files, and call carries out
 * creates and deletes. Tests call register first so the resolver routes the authority here, then
 * turn files into document or tree uris with doc and tree.
 */
package ru.dalvilix.safenotelite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Test storage behind the SAF pickers: the documents are files, their ids are paths. A plain
 * provider, as Robolectric's resolver uses the query form a DocumentsProvider refuses.
 */
public class DocsProvider extends ContentProvider {
    static final String AUTH = "test.docs";

    static void register() {
        Robolectric.setupContentProvider(DocsProvider.class, AUTH);
    }

    /**
     * The file's path becomes the document id, and file reads it back, so an id stays valid only
     * while that path names the same file.
     */
    static Uri doc(File f) {
        return DocumentsContract.buildDocumentUri(AUTH, f.getPath());
    }

    static Uri tree(File f) {
        return DocumentsContract.buildTreeDocumentUri(AUTH, f.getPath());
    }

    private static File file(Uri u) {
        return new File(DocumentsContract.getDocumentId(u));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri u, String[] p, String sel, String[] args, String sort) {
        File f = file(u);
        // Children uris end with a children segment; any other query describes the document
        // itself.
        boolean children = "children".equals(u.getLastPathSegment());
        // Columns follow the requested projection; MatrixCursor drops values for columns that are
        // not in it.
        MatrixCursor c = new MatrixCursor(p);
        // A missing single document yields an empty cursor.
        if (children || f.exists())
            for (File x : children ? f.listFiles() : new File[]{f})
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, x.getPath()).add(Document.COLUMN_DISPLAY_NAME, x.getName())
                        .add(Document.COLUMN_MIME_TYPE, x.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                        .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE
                                | Document.FLAG_DIR_SUPPORTS_CREATE);
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(u), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract's create and delete calls. */
    @Override
    public Bundle call(String method, String arg, Bundle in) {
        Uri u = in.getParcelable("uri");
        // Delete is recognised by the ending of the method name; every other method is handled as
        // a create.
        if (method.endsWith("deleteDocument")) {
            if (!file(u).delete()) throw new IllegalStateException("not deleted " + u);
            return null;
        }
        File f = new File(file(u), in.getString(Document.COLUMN_DISPLAY_NAME));
        try {
            // A false result means the name already exists; it surfaces as an
            // IllegalStateException because call cannot throw a checked exception.
            if (Document.MIME_TYPE_DIR.equals(in.getString(Document.COLUMN_MIME_TYPE)) ? !f.mkdir() : !f.createNewFile())
                throw new IOException("exists " + f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        // The new uri is built from the tree uri the caller passed in, so it keeps that tree form.
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(u, f.getPath()));
        return out;
    }

    @Override
    public String getType(Uri u) {
        return null;
    }

    @Override
    public Uri insert(Uri u, ContentValues v) {
        return null;
    }

    @Override
    public int delete(Uri u, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri u, ContentValues v, String s, String[] a) {
        return 0;
    }
}
