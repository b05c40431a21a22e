/*
 * Static helpers that open a link in whichever activity handles ACTION_VIEW for it, and that turn
 * an HTML string into styled text on old and new API levels alike.
 */
package ru.dalvilix.safenotelite.util.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class WebLink {

    public static void goToLink(Context context,  String link) {
        goToLink(context, Uri.parse(link));
    }

    public static void goToLink(Context context,  Uri  link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // If no activity can handle the URI, startActivity throws ActivityNotFoundException back
        // to the caller.
        context.startActivity(intent);
    }

    public static Spanned fromHtml(String html) {
        // From API 24 the one-argument call is deprecated; FROM_HTML_MODE_LEGACY matches it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
}
