/*
 * Click listener that drops taps arriving within 300 ms of the last accepted one. Any Throwable
 * from the wrapped action goes to an error callback instead of reaching the framework.
 */
package ru.dalvilix.safenotelite.core;

import android.os.SystemClock;
import android.view.View;

public class _OCL3 implements View.OnClickListener {
    private long lastClickTime = 0;
    private final IOnClick listener;
    private final ICallbackError errorCallback;

    public _OCL3(ICallbackError errorCallback, IOnClick listener) {
        this.listener = listener;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onClick(View v) {
        final long now = SystemClock.elapsedRealtime();
        // ignore clicks that come within 300 ms of the previous one
        if (now - lastClickTime > 300) {
            // Only accepted clicks reset the window, so a steady stream of taps still fires about
            // once every 300 ms.
            lastClickTime = SystemClock.elapsedRealtime();
            try {
                listener.run();
            } catch (Throwable ex) { 
                errorCallback.accept(ex);
            }
        }
    }

    public interface IOnClick {
        void run() throws Exception;
    }

    public interface ICallbackError {
        void accept(Throwable error);
    }
}
