/*
 * Launches the system directory picker and turns its result into a DocumentFile with lasting read
 * and write access. It also declares the hook the copy helpers use to transform each file before
 * it is written.
 */
package com.vs.io.saf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import java.io.File;

public class SAF_pickDir {

    /**
     * Returns the file whose bytes are copied in place of src; the destination name and MIME type
     * still come from src.
     */
    public interface IFileConverter {
        File run(File src) throws Exception;
    }

    public static void start(Activity a, int intentRequestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        a.startActivityForResult(intent, intentRequestCode);
    }

    public static void start(Fragment frag, ActivityResultLauncher<Intent> arl) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        arl.launch(intent);
    }

    public static DocumentFile onActivityResult_getPickedDir(Context ctx, Intent resultData) {
        // Returns null when there is no context or the result carries no tree Uri.
        if (ctx==null) return null;
        Uri treeUri = resultData.getData();
        if (treeUri==null) return null;
        DocumentFile pickedDir = DocumentFile.fromTreeUri(ctx, treeUri);

        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        ctx.grantUriPermission(ctx.getPackageName(), treeUri, takeFlags);
        // A persistable permission keeps access to the picked tree after the app restarts, so the
        // tree Uri can be stored and reused.
        ctx.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

        return pickedDir;
    }


}
