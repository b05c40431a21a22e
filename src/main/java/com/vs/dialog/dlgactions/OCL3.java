/*
 * Click listener that ignores a click arriving within 300 ms of the last accepted one and passes
 * any exception from the click handler to an error handler instead of letting it propagate.
 */
package com.vs.dialog.dlgactions;

import android.os.SystemClock;
import android.view.View;

public class OCL3 implements View.OnClickListener {

    private final IClick clickHandler;
    private final IError errorHandler;
    private long lastClickTime = 0;

    public OCL3(OCL3.IError errorHandler, OCL3.IClick clickHandler) {
        this.clickHandler = clickHandler;
        this.errorHandler = errorHandler;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks move the window: accepted at 1000 ms, a click at 1250 is dropped
        // and one at 1301 runs.
        if (now - lastClickTime > 300L) {
            lastClickTime = SystemClock.elapsedRealtime();
            try {
                clickHandler.accept(v);
            } catch (Throwable error) {
                errorHandler.accept(error);
            }
        }
    }

    public interface IError {
        void accept(Throwable error);
    }

    public interface IClick {
        void accept(View v) throws Exception;
    }
}
