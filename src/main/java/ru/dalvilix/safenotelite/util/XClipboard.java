/*
 * Copies text to the system clipboard as one plain-text clip labelled "text", replacing whatever
 * clip it held before.
 */
package ru.dalvilix.safenotelite.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class XClipboard {
    /**
     * Puts the text on the clipboard as a plain-text clip.
     */
    public static void write(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
