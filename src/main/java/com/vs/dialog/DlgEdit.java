/*
 * Asks for one line of text. The field is created with the object, setters fill it, and OK hands
 * its current text to the CbS set by ok().
 */
package com.vs.dialog;

import android.app.Activity;
import android.widget.EditText;

/**
 * One text field. OK is always enabled and passes the field's text, also when it is read-only.
 */
public class DlgEdit extends DlgBase<DlgEdit> {
    /**
     * Runs after DlgBase's constructor, so box is there to hold the field.
     */
    private final EditText et = field();
    private Dlg.CbS ok;

    DlgEdit(Activity a) {
        super(a);
    }

    public DlgEdit message(int res) {
        b.setMessage(res);
        return this;
    }

    public DlgEdit editText(String text) {
        et.setText(text);
        return this;
    }

    public DlgEdit editTextReadonly(boolean readonly) {
        et.setEnabled(!readonly);
        return this;
    }

    public DlgEdit ok(Dlg.CbS cb) {
        ok = cb;
        return this;
    }

    @Override
    void onOk() throws Exception {
        ok.exec(et.getText().toString());
    }
}
