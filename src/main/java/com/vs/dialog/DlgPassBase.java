/*
 * Adds password handling to DlgBase. The first field is et1, and subclasses may add more below it.
 * show sets every field in the box to masked or visible text before the buttons are wired. onOk
 * applies the length check first, then the confirmed() hook, and only then passes the password to
 * the _true callback.
 */
package com.vs.dialog;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

/**
 * Password fields; not cancelable unless cancelable(true) is set. On OK: a first field shorter
 * than the minimum calls _falseMinNumbers; else, if confirmed(), _true(its text).
 */
@SuppressWarnings("unchecked")
abstract class DlgPassBase<T extends DlgPassBase<T>> extends DlgBase<T> {
    final EditText et1 = field();
    /**
     * It stays 0 until set, which accepts any length, including an empty password.
     */
    private int min;
    private boolean plain;
    private Dlg.CbS yes;
    private Runnable tooShort;

    DlgPassBase(Activity a) {
        super(a);
        b.setCancelable(false);
    }

    public T setMinNumbersInPassword(int min) {
        this.min = min;
        return (T) this;
    }

    /** true shows the passwords as plain text. */
    public T setShowPasswords(boolean show) {
        plain = show;
        return (T) this;
    }

    /** Prefills the first field. */
    public T setPassword(String pass) {
        et1.setText(pass);
        return (T) this;
    }

    public T _true(Dlg.CbS cb) {
        yes = cb;
        return (T) this;
    }

    public T _falseMinNumbers(Runnable cb) {
        tooShort = cb;
        return (T) this;
    }

    /** Whether the first field's text is confirmed; it reports a failure itself. */
    boolean confirmed() {
        return true;
    }

    @Override
    void onOk() throws Exception {
        String pass = et1.getText().toString();
        // The check counts all characters. With min 4, "abc" (length 3) is refused and "abcd"
        // passes.
        if (pass.length() < min) {
            // Without a _falseMinNumbers callback, a short password only closes the dialog.
            if (tooShort != null) tooShort.run();
        } else if (confirmed()) {
            yes.exec(pass);
        }
    }

    @Override
    public void show() {
        for (int i = 0; i < box.getChildCount(); i++) {
            ((EditText) box.getChildAt(i)).setInputType(InputType.TYPE_CLASS_TEXT | (plain
                    ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        }
        // Input types are set before super.show builds and shows the dialog.
        super.show();
    }
}
