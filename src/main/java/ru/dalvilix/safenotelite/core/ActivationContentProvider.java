/*
 * A content provider whose only effect is setting MyApplication.IS_MAIN_PROCESS to true when it is
 * created. Every data method returns null or 0, so callers get no rows, URIs or counts.
 */
package ru.dalvilix.safenotelite.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import ru.dalvilix.safenotelite.MyApplication;
import ru.dalvilix.safenotelite.XBuildConfig;

public class ActivationContentProvider extends ContentProvider
{
    private void log(String msg)
    {
        if (XBuildConfig.isLogInRelease())
            Log.i("bbb", msg);
    }

    /*
    Запускается при старте приложения и находится в том же процессе, что и само приложение;
    отмечает этот процесс как основной.
     */

    @Override
    public boolean onCreate() {

        log("ActivationContentProvider.onCreate");

        // The flag is static, so it is true only in the process where this provider was created.
        MyApplication.IS_MAIN_PROCESS = true;

        // Returning true reports that the provider loaded successfully.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,  String[] selectionArgs, String sortOrder) {
        // Queries always return a null cursor.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {


        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values,  String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
