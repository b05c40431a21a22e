/*
 * Wraps an AlertDialog that holds a plain-text field, an encrypted-text field and a secret-key
 * field, plus two option buttons and a show-key checkbox. show() must run first. It inflates the
 * layout into view, fills the three fields, and routes all three clicks to onClick. onClick runs
 * the caller's option Runnables or toggles key visibility. The getters and setters read and write
 * the fields of that inflated view, so they only work after show(). Failures in show() and
 * onClick() go to the caller's error consumer.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import ru.dalvilix.safenotelite.R;

public class DlgCrypt implements View.OnClickListener {
    private View view;
    private AlertDialog mD;
    private Runnable mPlainTextOptions;
    private Runnable mEncryptedTextOptions;
    private Consumer<Throwable> mError;
    /**
     * Input type of the key field, saved when the checkbox is ticked and restored when it is
     * unticked.
     */
    private int mInputTypePassword;

    public DlgCrypt() {
    }

    /**
     * Needs a prior show(), because mD is assigned only there.
     */
    public void close() {
        mD.cancel();
    }

    public String getPlainText() {
        return ((EditText) view.findViewById(R.id.dlg_crypt_plain_text_et)).getText().toString();
    }

    public void setPlainText(String s){
        ((EditText) view.findViewById(R.id.dlg_crypt_plain_text_et)).setText(s);
    }

    public String getSecretKey() {
        return ((EditText) view.findViewById(R.id.dlg_crypt_secret_key)).getText().toString();
    }

    private void setSecretKey(String s){
        ((EditText) view.findViewById(R.id.dlg_crypt_secret_key)).setText(s);
    }

    public void setEncryptedText(String s) {
        ((EditText) view.findViewById(R.id.dlg_crypt_encrypted_text)).setText(s);
    }

    /**
     * Reads through TextView; EditText extends TextView, so the same view works.
     */
    public String getEncryptedText(){
        return ((TextView) view.findViewById(R.id.dlg_crypt_encrypted_text)).getText().toString();
    }

    public void show(Activity context, String sPlainTextDef, String sEncryptedTextDef, String sSecretKeyDef, Runnable onPlainTextOptions, Runnable onEncryptedTextOptions, Consumer<Throwable> error) {
        try {
            mPlainTextOptions = onPlainTextOptions;
            mEncryptedTextOptions = onEncryptedTextOptions;
            mError = error;
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            view = context.getLayoutInflater().inflate(R.layout.dlg_crypt, null);
            adb.setView(view);
            setPlainText(sPlainTextDef);
            setEncryptedText(sEncryptedTextDef);
            setSecretKey(sSecretKeyDef);
            view.findViewById(R.id.dlg_crypt_plain_text_options).setOnClickListener(this);
            view.findViewById(R.id.dlg_crypt_encrypted_text_options).setOnClickListener(this);
            view.findViewById(R.id.dlg_crypt_secret_key_show).setOnClickListener(this);
            adb.setCancelable(true);
            mD = adb.create();
            mD.show();
        } catch (Exception e) {
            mError.accept(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.dlg_crypt_plain_text_options) {
                mPlainTextOptions.run();
            } else if (v.getId() == R.id.dlg_crypt_encrypted_text_options) {
                mEncryptedTextOptions.run();
            } else if (v.getId() == R.id.dlg_crypt_secret_key_show) {
                // Ticking stores the field's current input type before switching to
                // TYPE_CLASS_TEXT, which shows the key as readable text. Unticking puts the stored
                // type back. The save has to come before the switch, or the original type would be
                // lost.
                if (((CheckBox) view.findViewById(R.id.dlg_crypt_secret_key_show)).isChecked()) {
                    EditText et;
                    et = view.findViewById(R.id.dlg_crypt_secret_key);
                    mInputTypePassword = et.getInputType();
                    et.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    EditText et = view.findViewById(R.id.dlg_crypt_secret_key);
                    et.setInputType(mInputTypePassword);
                }
            }
        } catch (Exception e) {
            mError.accept(e);
        }
    }

}
