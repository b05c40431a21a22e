/*
 * Starts other apps to send text, mail, SMS or a file. Text and mail go through a system chooser.
 * send targets one package directly, so it throws ActivityNotFoundException when that app is
 * missing, and isPackageInstalled lets callers check first.
 */
package ru.dalvilix.safenotelite.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vs.log.Log;

import ru.dalvilix.safenotelite.R;

public class XShare {
    private static final String TAG = "XShare";

    /**
     * number may be null or "", then the user picks the recipient.
     */
    public static void sms(Activity a, String number, String body) {
        // SENDTO with an smsto: URI limits the choice to messaging apps, and the text goes in the
        // sms_body extra.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        i.putExtra("sms_body", body);
        a.startActivity(i);
    }

    public static void email(Activity a, String[] to, String subj, String body) {
        email(a, to, subj, body, null);
    }

    /**
     * Any argument may be null. An attachment goes as a stream with a read grant.
     */
    public static void email(Activity a, String[] to, String subj, String body, Uri attachment) {
        Intent i;
        if (attachment == null) {
            // A bare mailto: with SENDTO reaches only mail apps. With an attachment, SEND with the
            // message/rfc822 type is used instead.
            i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        } else {
            i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_STREAM, attachment);
            // The grant lets the chosen app read the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        i.putExtra(Intent.EXTRA_EMAIL, to);
        i.putExtra(Intent.EXTRA_SUBJECT, subj);
        i.putExtra(Intent.EXTRA_TEXT, body);
        a.startActivity(Intent.createChooser(i, a.getString(R.string.email)));
    }

    public static void share(Activity a, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, text);
        a.startActivity(Intent.createChooser(i, a.getString(R.string.share)));
    }

    /**
     * Throws ActivityNotFoundException when the Drive app is not installed.
     */
    public static void googleDrive(Activity a, Uri file) {
        send(a, file, "application/octet-stream", "com.google.android.apps.docs");
    }

    /**
     * SEND of one stream straight to the app pkg, with a read grant.
     */
    static void send(Activity a, Uri stream, String type, String pkg) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(type);
        // setPackage skips any chooser and limits the intent to that one app.
        i.setPackage(pkg);
        i.putExtra(Intent.EXTRA_STREAM, stream);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        a.startActivity(i);
    }

    /**
     * Any installed package matches, whatever its signer; note the name comes before the context
     * here.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        Log.d(TAG, "isPackageInstalled: ");
        try {
            // Flags 0 asks only for basic package info, and NameNotFoundException is the answer
            // for a package that is not installed.
            context.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
