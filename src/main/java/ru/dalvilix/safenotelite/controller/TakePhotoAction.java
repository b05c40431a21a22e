/*
 * Starts the camera to take a photo into the current folder, but first checks internal free space
 * against the user's memory limit. If the space is too low, it shows a dialog with the figures
 * instead. Any failure is logged and shown in an error dialog.
 */
package ru.dalvilix.safenotelite.controller;

import com.vs.dialog.DlgError;
import com.vs.log.Log;

import java.io.File;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.util.DlgOk;
import ru.dalvilix.safenotelite.util.HtmlFmt;
import ru.dalvilix.safenotelite.util.XIO;
import ru.dalvilix.safenotelite.util.action.Action;

public class TakePhotoAction implements Action<String> {
    private static final String TAG=TakePhotoAction.class.getSimpleName();

    private TotalActivity ac;
    private File mCurDir;

    TakePhotoAction(TotalActivity activity, File curDir) {
        ac=activity;
        mCurDir=curDir;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public CharSequence getName() {
        return null;
    }

    @Override
    public void performAction(String... strings) {
        try {
            // Keeps 6 MiB (6291456 bytes) for the photo. The limit is in decimal megabytes, so 100
            // gives 100000000. With 110000000 bytes free, 103708544 is left and the camera starts;
            // with 105000000, 98708544 is left and the dialog shows.
            long free=XIO.getMemorySize_InternalAvailable()-6*1048576L;
            long limit=App.getPrefs(ac).get_internal_memory_limit_mbytes()*1000000L;
            if (free <= limit) {
                // Lists available space, the limit, the space the photo needs and a hint to free
                // some.
                String m= new HtmlFmt(ac)
                        .w(ac.getString(R.string.internal_memory_exceeded))
                        .br()
                        .br()
                        .w(ac.getString(R.string.internal_memory_available))
                        .w(": ")
                        .y(XIO.getMemorySize_InternalAvailable_Formated())
                        .br()
                        .br()
                        .w(ac.getString(R.string.internal_memory_limit))
                        .w(": ")
                        .y(XIO.formatSize(limit))
                        .br()
                        .br()
                        .w(ac.getString(R.string.internal_memory_requested))
                        .w(": ")
                        .y("~"+XIO.formatSize(6*1048576L))
                        .br()
                        .br()
                        .w(ac.getString(R.string.internal_memory_free_some))
                        .value();
                DlgOk.show(ac, m);

            } else {
                // The camera comes from the activity-result preference and saves into mCurDir.
                ac.getCamera(App.getPrefs(ac).get_c_camera_activity_result()).takePicture(mCurDir);
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(ac, e, null);
        }
    }
}
