/*
 * Picks several documents at once through startActivityForResult, then reads their uris from the
 * result intent. The uris arrive in ClipData, or as the single data uri.
 */
package com.vs.io.saf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SAF_pickFiles {

    public static void start(Activity a, int intentRequestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // EXTRA_ALLOW_MULTIPLE lets the picker return more than one file.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        a.startActivityForResult(intent, intentRequestCode);
    }

    /**
     * The clip data items when several files were picked, else the single data uri. Never null.
     */
    public static List<Uri> onActivityResult_getPickedFilePath(Activity a, Intent resultData) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = resultData.getClipData();
        // ClipData is checked first: with three files picked, the list holds its three uris. A
        // result with no clip falls back to getData.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                uris.add(clip.getItemAt(i).getUri());
        } else if (resultData.getData() != null) {
            uris.add(resultData.getData());
        }
        // The list is empty when the result carried no uri.
        return uris;
    }
}
