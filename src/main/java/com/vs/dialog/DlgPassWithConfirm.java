/*
 * Asks for a new password twice. The second field is created after et1, so it sits below it.
 * confirmed() compares the two texts, so OK reaches the success callback only when they match.
 */
package com.vs.dialog;

import android.app.Activity;
import android.widget.EditText;

/**
 * A password and its confirmation. Fields that differ call _falseConfirm.
 */
public class DlgPassWithConfirm extends DlgPassBase<DlgPassWithConfirm> {
    private final EditText et2 = field();
    private Runnable differ;

    DlgPassWithConfirm(Activity a) {
        super(a);
    }

    public DlgPassWithConfirm _falseConfirm(Runnable cb) {
        differ = cb;
        return this;
    }

    /** Works before and after show(). */
    public void set1stEditTextEnable(boolean enable) {
        et1.setEnabled(enable);
    }

    /** Works before and after show(). */
    public void setFocusTo2ndEditText() {
        et2.requestFocus();
    }

    @Override
    boolean confirmed() {
        if (et1.getText().toString().equals(et2.getText().toString())) return true;
        // Reports the mismatch itself, so onOk only has to skip the success callback.
        differ.run();
        return false;
    }
}
