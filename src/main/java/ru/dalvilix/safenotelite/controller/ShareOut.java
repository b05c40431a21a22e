/*
 * Shares a text through a chain of dialogs. The user first picks plain or encrypted; for
 * encrypted, the entered password encrypts the text with EncrypterMy.encryptS2S. A destination
 * list then picks SMS, email, clipboard or the generic share. Each step starts from the previous
 * dialog's callback, so the dialogs set the order.
 */
package ru.dalvilix.safenotelite.controller;

import com.vs.crypt.after9.EncrypterMy;
import com.vs.dialog.Dlg;

import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.XClipboard;
import ru.dalvilix.safenotelite.util.share.XShare;

final class ShareOut extends BaseTask {

    ShareOut(TotalActivity ac) {
        super(ac);
    }

    void askEncrypted(String data) {
        l("askEncrypted");
        Dlg.list(ac, ac::e)
                .title(R.string.share)
                .addItem(R.string.share_not_encrypted)
                .addItem(R.string.share_encrypted)
                .cancelable(true)
                .ok(which -> {
                    // Position 1 is the encrypted item; any other position shares plain text.
                    askPass(which == 1, data);
                })
                .show();
    }

    private void askPass(boolean enc, String data) {
        l("askPass");
        if (enc) {
            Dlg.passEnter(ac)
                    .title(R.string.enter_pass)
                    ._true(pin -> {
                        askWhere(EncrypterMy.encryptS2S(data, pin));
                    })
                    .cancelable(true)
                    .error(ac::e)
                    .setMinNumbersInPassword(AppPrefs.MIN_PASS_LENGTH)
                    .show();
        } else {
            askWhere(data);
        }
    }

    private void askWhere(String data) {
        l("askWhere");
        Dlg.list(ac, ac::e)
                .title(R.string.share)
                .addItem(R.string.sms)
                .addItem(R.string.email)
                .addItem(R.string.copy)
                .addItem(R.string.other)
                .cancelable(true)
                .ok(which -> {
                    whereSwitch(which, data);
                })
                .show();
    }

    private void whereSwitch(int which, String data) {
        l("whereSwitch");
        // Positions follow the addItem order in askWhere; any other value does nothing.
        switch (which) {
            case 0: sms(data); break;
            case 1: email(data); break;
            case 2: copy(data); break;
            case 3: other(data); break;
        }
    }

    private void sms(String data) {
        l("sms");
        XShare.sms(ac, null, data);
    }

    private void email(String data) {
        l("email");
        XShare.email(ac, null, null, data);
    }

    private void copy(String data) {
        l("copy");
        // A toast confirms the copy, because the clipboard write shows nothing itself.
        XClipboard.write(ac, data);
        Dlg.toastShortShow(ac, R.string.done);
    }

    private void other(String data) {
        l("other");
        XShare.share(ac, data);
    }

}
