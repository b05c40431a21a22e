/*
 * Mix-in that gives implementers one error path. try_ runs a block and hands any Exception to e,
 * which renders the stack trace to text and logs it under the simple class name. It also shows
 * that text in an error dialog when _activity() is not null.
 */
package ru.dalvilix.safenotelite.core;

import android.app.Activity;
import android.util.Log;

import com.vs.dialog.DlgError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

public interface _IError {
    default <T> T npe(T obj) {
        return Objects.requireNonNull(obj);
    }

    default void try_(IThrowable run) {
        try {
            run.run();
        } catch (Exception ex) {
            e(ex);
        }
    }

    default String _TAG() {
        return getClass().getSimpleName();
    }

    interface IThrowable {
        void run() throws Exception;
    }

    default void e(Throwable error) {
        try {
            String err = impl.getStackTrace(error);
            Log.e(_TAG(), err, error);
            if (_activity() != null) {
                DlgError.show(_activity(), err, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Activity _activity();

    class impl {
        static String getStackTrace(Throwable error) {
            PrintWriter pw = null;

            try {
                StringWriter errors = new StringWriter();
                pw = new PrintWriter(errors);
                // The trace is written to an in-memory buffer so its text can be logged and shown
                // in the dialog.
                error.printStackTrace(pw);
                return errors.toString();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }
}
