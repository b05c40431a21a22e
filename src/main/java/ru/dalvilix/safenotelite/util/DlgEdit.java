/*
 * Shows a one-field text editor dialog prefilled with a given string, and hands the EditText
 * itself to the caller when OK is pressed. OK is enabled only once the text is non-empty and
 * differs from the original, which a TextWatcher checks against the stored text field.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ru.dalvilix.safenotelite.R;

public class DlgEdit {
    /**
     * Original text from the latest show() call; the watcher reads this field on every edit.
     */
    String text;

    public void show(final Activity context, String text, final IResult result) {
        this.text = text;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.enter_text));
        final EditText et = new EditText(context);
        et.setText(text);
        // Padding values are in pixels.
        et.setPadding(50, 50, 50, 25);
        builder.setView(et);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller reads the entered text from et. Cancel has no listener and just
                // closes the dialog.
                result.on_bn_click(et);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns a button only after show(), so this must follow dialog.show(). OK starts
        // disabled until the text is edited.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Example with original abc: typing abcd enables OK, deleting back to abc disables
                // it, and clearing the field disables it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!DlgEdit.this.text.equals(et.getText().toString()) && !et.getText().toString().equals(""));
            }
        });
    }

    public interface IResult {
        public void on_bn_click(EditText et);
    }
}
