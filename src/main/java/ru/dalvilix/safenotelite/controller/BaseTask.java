/*
 * Base for tasks bound to a TotalActivity, giving logging helpers and error dialogs under a tag
 * taken from the runtime class.
 */
package ru.dalvilix.safenotelite.controller;

import android.util.Log;

import com.vs.dialog.DlgError;

import ru.dalvilix.safenotelite.TotalActivity;

public class BaseTask {
    public TotalActivity ac;

    public BaseTask(TotalActivity ac) {
        this.ac = ac;
    }

    protected String TAG() {
        // Uses the subclass's simple name, so each task logs under its own tag.
        return this.getClass().getSimpleName();
    }

    protected void Log_e(Exception e) {
        Log.e(TAG(), "", e);
    }

    protected void l(String msg) {
        Log.d(TAG(), msg);
    }

    private void e(String msg) {
        Log.e(TAG(), msg);
        DlgError.show(ac, msg, null);
    }

    protected void e(Throwable e) {
        Log.e(TAG(), "", e);
        DlgError.show(ac, e, null);
    }

}
