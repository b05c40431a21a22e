/*
 * Creates a document through the system picker in two steps. The first launches
 * ACTION_CREATE_DOCUMENT through the caller's launcher. The second reads the created uri from the
 * result intent the launcher's callback receives.
 */
package com.vs.io.saf;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

public class SAF_createDoc {

    /**
     * fileName is only proposed: the user may change it in the picker.
     */
    public static void _1_startActivityForResult(Fragment frag, String mime, String fileName, ActivityResultLauncher<Intent> arl) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE limits the choice to documents that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        arl.launch(intent);
    }

    /**
     * Null when no document was created.
     */
    public static Uri _2_onActivityResult_getCreatedDocUri(Intent resultData) {
        return resultData.getData();
    }
}
