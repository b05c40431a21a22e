/*
 * Picks one existing document of a mime type. start launches ACTION_OPEN_DOCUMENT through the
 * caller's launcher, and the result intent gives the picked uri.
 */
package com.vs.io.saf;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

public class SAF_pickFile {

    public static void start(Fragment frag, String mime, ActivityResultLauncher<Intent> arl) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        arl.launch(intent);
    }

    /**
     * Null when no file was picked.
     */
    public static Uri onActivityResult_getPickedFileUri(Intent resultData) {
        return resultData.getData();
    }
}
