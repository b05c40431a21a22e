/*
 * Static helpers that open a URI through an ACTION_VIEW intent from the given context, and parse
 * HTML into styled text using the flagged call on Android N and later and the one-argument call
 * before it.
 */
package com.vs.dialog.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class WebLink {
    public static void goToLink(final Context context, String link) {
        goToLink(context, Uri.parse(link));
    }

    public static void goToLink(final Context context, Uri link) {
        Intent i = new Intent(Intent.ACTION_VIEW, link);
        context.startActivity(i);
    }

    public static Spanned fromHtml(String source) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source,Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }
}
