/*
 * A debounced click listener that reports errors to a consumer instead of a dialog. Subclasses put
 * their work in click.
 */
package ru.dalvilix.safenotelite.util.listener;

import android.view.View;

import androidx.core.util.Consumer;

/**
 * OCL whose click(View) hands what it throws to the given error consumer.
 */
public abstract class OCL2 extends OCL {
    private final Consumer<Throwable> error;

    public OCL2(Consumer<Throwable> error) {
        this.error = error;
    }

    @Override
    public void onC(View v) throws Exception {
        click(v);
    }

    @Override
    void onError(View v, Exception e) {
        // No dialog is shown; the consumer alone handles the error.
        error.accept(e);
    }

    public abstract void click(View v) throws Exception;
}
