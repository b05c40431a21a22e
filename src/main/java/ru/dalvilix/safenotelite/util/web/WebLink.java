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
        context.startActivity(intent);
    }

    public static Spanned fromHtml(String link) {
        // From API 24 a flags argument is required; 0 selects legacy mode, matching the
        // one-argument call used below N.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(link, 0) : Html.fromHtml(link);
    }
}
