/*
 * Drives the note editor screen for the activity `ac` and the fragment: the options menu, save,
 * cancel, pass lock, share, encryption of the selected text and swiping between notes. The
 * fragment's mSavedText is the last saved plain text, and a change is detected by comparing it
 * with the edit text. onNewInstance() sets that baseline when a note is opened. Notes are written
 * encrypted with the password stored in the preferences. Swiping needs initSwiper() first, because
 * mMapIndexPath stays null until it runs.
 */
package ru.dalvilix.safenotelite.controller;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.vs.crypt.after9.EncrypterMy;
import com.vs.dialog.Dlg;
import com.vs.dialog.DlgError;
import com.vs.dialog.DlgList;
import com.vs.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.App;
import ru.dalvilix.safenotelite.R;
import ru.dalvilix.safenotelite.TotalActivity;
import ru.dalvilix.safenotelite.fragment.EditTextFragment;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.DlgCrypt;
import ru.dalvilix.safenotelite.util.DlgOkNo;
import ru.dalvilix.safenotelite.util.DlgToast;
import ru.dalvilix.safenotelite.util.XClipboard;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;
import ru.dalvilix.safenotelite.util.share.XShare;

public class EtkmTask extends BaseTask {
    private static final String TAG = EtkmTask.class.getSimpleName();
    /**
     * Name of the file in the temp directory that receives an encrypted empty text when a new note
     * is opened.
     */
    private static final String TEMP_NEW_FILE_NAME = "TEMP_NEW_FILE_NAME";

    private EditTextFragment fragment;

    public EtkmTask(TotalActivity activity, EditTextFragment fragment) {
        super(activity);
        this.fragment = fragment;
        // Sharing goes through a ShareOut bound to the same activity.
        shareOut = new ShareOut(activity);
    }


    public void onBnOptions() {
        try {
            // The selection is captured when the menu opens. The chosen action works on these
            // bounds, not on the selection at click time. A selection dragged backwards has its
            // start after its end.
            final int s0 = fragment.vEt.getSelectionStart(), s1 = fragment.vEt.getSelectionEnd();
            final int selectionStart = Math.min(s0, s1);
            final int selectionEnd = Math.max(s0, s1);

            final String []items = new String[] {
                    ac.getString(R.string.increase_font),
                    ac.getString(R.string.decrease_font),
                    ac.getString(R.string.encrypt_selection),
                    ac.getString(R.string.decrypt_selection)
            };
            AlertDialog.Builder d = new AlertDialog.Builder(ac);
            // The index passed to the click listener follows the order of `items`: 0 larger font,
            // 1 smaller font, 2 encrypt the selection, 3 decrypt the selection.
            d.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int iType) {
                    try {
                        if (iType == 0) {//size increase.
                            increaseFont();
                        } else if (iType == 1) {//size decrease.
                            decreaseFont();
                        } else if(iType == 2) {//encrypt.
                            crypt_Selection(true, selectionStart, selectionEnd);
                        } else if(iType == 3) //decrypt.
                            crypt_Selection(false, selectionStart, selectionEnd);
                    }
                    catch (Throwable e) {
                        e(e);
                    }
                }
            });
            d.setCancelable(true);
            d.show();
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(ac, e, null);
        }
    }


    public void onBnCancel() {
        try {
            //if the text is unchanged, go back to the list.
            if(this.fragment.get_edit_text().equals(this.fragment.mSavedText)) {
                close();
            }
            else //show dlg: if (want save) save.
                askIfSaveFile(false);
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(ac, e, null);
        }
    }

    public void onBnSave() {
        try {
            String text = this.fragment.get_edit_text();

            // A new note is named after the first 25 characters of its trimmed text, with newlines
            // turned into spaces and reserved symbols replaced. For example, "Buy\nmilk" becomes
            // "Buy milk.txt" in the current folder, and the final path comes from
            // XIO.getSafePathForFile.
            if(this.fragment.mIsNew) {
                String oneLine = text.trim().replace("\n", " ");
                String fileName = XIO.replaceReservedSymbolsWith_(oneLine.substring(0, Math.min(25, oneLine.length())));
                File newFile1 = XFile.combine(ac.mCurDir, fileName + ".txt");
                File newFile = XIO.getSafePathForFile(newFile1.getName(), newFile1.getParentFile());
                // Saves after the first one write to this same file, because mIsNew is cleared
                // below.
                ac.mLastClickedEntry = newFile;
            }

            // The text bytes use the platform default charset and are encrypted with the stored
            // password on each save.
            byte[] cipher = XCrypto.encryptB2B(text.getBytes(), App.getPrefs(ac).get_pass());

            XFile.write(ac.mLastClickedEntry, cipher);

            // The saved text becomes the new baseline for change checks, and the save button is
            // disabled until the next edit.
            this.fragment.mSavedText = text;
            this.fragment.enableBnSave(false);

            this.fragment.mIsNew = false;
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(ac, e, null);
        }
    }

    @SuppressWarnings("SameReturnValue")
    boolean onHBBackPressed() {
        //performs onBnCancel().
        onBnCancel();
        // Always returns false after handing the press to onBnCancel().
        return false;
    }

    void onHBMenuPressed() {
        onBnOptions();
    }

    public void onBnPassLock() {
        try {
            // The lock runs at once only when there is nothing unsaved; otherwise
            // askIfSaveFile(true) shows the password dialog after the answer.
            if(this.fragment.get_edit_text().equals(this.fragment.mSavedText)) {
                close();
                ac.onPassLock();
                return;
            }

            //show dlg: if (want save) save.
            askIfSaveFile(true);
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            DlgError.show(ac, e, null);
        }
    }



    //share-------------------------------------------------------

    private ShareOut shareOut;

    public void onBnShare() {
        l("onBnShare");
        // The current edit text is handed to the share flow, saved or not.
        shareOut.askEncrypted(this.fragment.get_edit_text());
    }



    //other-------------------------------------------------------

    private static File getNewTempFile(TotalActivity activity) throws Exception {
        return XIO.combine(AppPrefs.getTempDir_force(activity), TEMP_NEW_FILE_NAME);
    }

    public static void onNewInstance(TotalActivity activity, EditTextFragment fragment) throws Exception {
        Log.d(TAG, "onNewInstance: ");

        // A new note gets an empty baseline, and an encrypted empty text is written to the temp
        // file. An existing note is read from mLastClickedEntry and decrypted with the stored
        // password to set the baseline.
        if(fragment.mIsNew) {
            fragment.mSavedText = "";

            byte[] cipher = XCrypto.encryptB2B(fragment.mSavedText.getBytes(),
                    App.getPrefs(activity).get_pass());

            XFile.write(getNewTempFile(activity), cipher);
        }
        else {
            byte[] cipher = XFile.readAllBytes(activity.mLastClickedEntry);

            fragment.mSavedText = XCrypto.decryptB2S(cipher, App.getPrefs(activity).get_pass());
        }
    }

        //crypt-------------------------------------------------------

    private void crypt_OnPlainTextOptions(final DlgCrypt dlgCrypt, final int selectionStart, final int selectionEnd) {
        // The items' positions are the `which` values checked below: 0 encrypt, 1 replace, 2 copy,
        // 3 SMS, 4 email, 5 new note.
        DlgList dlg = Dlg.list(ac, this::e);
        dlg.addItem(R.string.encrypt);
        dlg.addItem(R.string.replace);
        dlg.addItem(R.string.copy);
        dlg.addItem(R.string.sms);
        dlg.addItem(R.string.email);
        dlg.addItem(ac.getString(R.string.create_note));
        dlg.ok(which -> {
            if(which == 0) { //encrypt --------------------
                // Encrypts the dialog's plain text with its secret key and shows the result in the
                // dialog's encrypted field.
                dlgCrypt.setEncryptedText(EncrypterMy.encryptS2S(dlgCrypt.getPlainText(), dlgCrypt.getSecretKey()));
            }
            else if(which == 1 && fragment.vEt.getText() != null) { //replace selection.--------------------
                // The text before the captured start, the dialog text, then the text after the
                // captured end. For "abcdef" with bounds 2 and 4 and the text "XY", the result is
                // "abXYef". The bounds must still fit the current text.
                String s1 = fragment.vEt.getText().toString().substring(0, selectionStart) +
                        dlgCrypt.getPlainText() +
                        fragment.vEt.getText().toString().substring(selectionEnd);
                fragment.vEt.setText(s1);
                DlgToast.showShort(ac, ac.getString(R.string.selected_text_in_file_replaced));
            }
            else if(which == 2) { //copy --------------------
                XClipboard.write(ac, dlgCrypt.getPlainText());
            }
            else if(which == 3) { //sms --------------------
                XShare.sms(ac, "", dlgCrypt.getPlainText());
            }
            else if(which == 4) { //email --------------------
                XShare.email(ac, new String[] {""}, "", dlgCrypt.getPlainText());
            }
            else if(which == 5) { //create note.--------------------
                crypt_CreateNoteForText(dlgCrypt.getPlainText());
            }
        });
        dlg.show();
    }

    private void crypt_CreateNoteForText(String text) {
        try {
            Log.d(TAG, "crypt_CreateNoteForText");
            String oneLine = text.trim().replace("\n", " ");
            // Naming follows onBnSave(): up to 25 characters of the one-line text, reserved
            // symbols replaced, ".txt" added, and a path from XIO.getSafePathForFile.
            String fileName = XIO.replaceReservedSymbolsWith_(oneLine.substring(0, Math.min(25, oneLine.length())));
            File newFile1 = XFile.combine(ac.mCurDir, fileName + ".txt");
            File newFile = XIO.getSafePathForFile(newFile1.getName(), newFile1.getParentFile());

            byte[] cipher = XCrypto.encryptB2B(text.getBytes(), App.getPrefs(ac).get_pass());

            XFile.write(newFile, cipher);

            // The success message shows the note's path relative to the notes folder.
            Dlg.ok(ac)
                    .title(R.string.success)
                    .messageHtml(ac.getString(R.string.text_saved_to_note) + ":" + "<br>" + "<b>" + crypt_getRelativePath(newFile.getAbsolutePath()) +
                            "</b>")
                    .show()
            ;
        } catch (Throwable e) {
            e(e);
        }
    }



    private String crypt_getRelativePath(String absolutePath) throws Exception {
        String base = AppPrefs.getNotesDir(ac).getAbsolutePath();
        // Only the lengths are compared, so the path is assumed to lie under the notes folder; its
        // prefix of base length is cut off without being checked.
        return base.length() < absolutePath.length() ? absolutePath.substring(base.length()) : "/";

        /*
        base                = "/raz/dva";
        absolutePath        = "/raz/dva";
        result: "/"

        base                = "/raz/dva";
        absolutePath        = "/raz/dva/dir";
        result: "/dir"
        */
    }

    private void crypt_OnEncryptedTextOptions(final DlgCrypt dlgCrypt, final int selectionStart, final int selectionEnd) {
        DlgList dlg = Dlg.list(ac, this::e);
        dlg.addItem(R.string.decrypt);
        dlg.addItem(R.string.replace);
        dlg.addItem(R.string.copy);
        dlg.addItem(R.string.sms);
        dlg.addItem(R.string.email);
        dlg.ok(which -> {
            if(which == 0) { //decrypt --------------------
                try {
                    // The current decrypter is tried first and the older one is used when it
                    // throws. If both fail, the first error is only logged, and one exception
                    // carries the second cause with a message pointing at the key.
                    dlgCrypt.setPlainText(EncrypterMy.decryptS2S(dlgCrypt.getEncryptedText(), dlgCrypt.getSecretKey()));
                } catch (Exception e) { //failed, try the legacy decrypter.
                    l(e.getMessage());
                    try {
                        dlgCrypt.setPlainText(com.vs.crypt.before9.XCrypto
                                .decryptS2S(dlgCrypt.getEncryptedText(), dlgCrypt.getSecretKey()));
                    } catch (Exception e1) {
                        throw new Exception(ac.getString(R.string.cannot_decrypt) + "\n" +
                                ac.getString(R.string.maybe_secret_key_is_wrong), e1);
                    }
                }
            }
            else if(which == 1 && fragment.vEt.getText() != null) { //replace selection--------------------
                String s1 = fragment.vEt.getText().toString().substring(0, selectionStart) +
                        dlgCrypt.getEncryptedText() +
                        fragment.vEt.getText().toString().substring(selectionEnd);
                fragment.vEt.setText(s1);
                DlgToast.showShort(ac, ac.getString(R.string.selected_text_in_file_replaced));
            }
            else if(which == 2) { //copy --------------------
                XClipboard.write(ac, dlgCrypt.getEncryptedText());
            }
            else if(which == 3) { //sms --------------------
                XShare.sms(ac, "", dlgCrypt.getEncryptedText());
            }
            else if(which == 4) { //email --------------------
                XShare.email(ac, new String[]{""}, "", dlgCrypt.getEncryptedText());
            }
        });
        dlg.show();
    }

    private void crypt_Selection(boolean isEncrypt, int selectionStart, int selectionEnd) throws Exception {
        // Uses the bounds captured when the menu opened. In encrypt mode the selection fills the
        // plain field; in decrypt mode it fills the encrypted field. The key field starts with the
        // stored password.
        String selectedText = this.fragment.get_edit_text().substring(selectionStart, selectionEnd);

        final DlgCrypt dlgCrypt = new DlgCrypt();
        dlgCrypt.show(
                ac,
                isEncrypt ? selectedText : "",
                isEncrypt ? "" : selectedText,
                App.getPrefs(ac).get_pass(),
                () -> crypt_OnPlainTextOptions(dlgCrypt, selectionStart, selectionEnd),
                () -> crypt_OnEncryptedTextOptions(dlgCrypt, selectionStart, selectionEnd),
                this::e
        );
    }

    //--------------------------------------------------------

    private void increaseFont() {
        float scale = App.getPrefs(ac).get_etkm_font_scale();
        // Each step changes the stored scale by 3 before the fragment updates the view;
        // decreaseFont() subtracts the same amount.
        scale += 3;
        App.getPrefs(ac).set_etkm_font_scale(scale);

        this.fragment.increaseFont();
    }

    private void decreaseFont() {
        float scale = App.getPrefs(ac).get_etkm_font_scale();
        scale -= 3;
        App.getPrefs(ac).set_etkm_font_scale(scale);

        this.fragment.decreaseFont();
    }

    private void close() {
        FragmentLauncher.launchIO(ac);
    }

    private void askIfSaveFile(final boolean returnToPassLock) {
        String m = ac.getString(R.string.save_file) + "?";

        // Whatever the answer, the editor closes afterwards; answering no discards the edits.
        // onBnSave() catches its own errors, so a failed save still closes.
        DlgOkNo.show(ac, m, ok -> {
            try {
                if(ok)
                    onBnSave();
                close();
                // Only the pass-lock path shows the password dialog after closing.
                if(returnToPassLock)
                    ac.mPassLock.showPassDlg();
            } catch (Throwable e) {
                Log.e(TAG, "", e);
                DlgError.show(ac, e, null);
            }
        });
    }


    //swipe-------------------------------------------------------

    private List<String> mMapIndexPath;
    private int index;


    /**
     * Collects the .txt files of the current folder in the order File.list returns them. index is
     * set to the position of the open note among them, found by a case-insensitive path match.
     * With no folder or an unreadable one, the list stays empty and index stays 0.
     */
    public void initSwiper() {
        Log.d(TAG, TAG);
        mMapIndexPath = new ArrayList<>();
        index = 0;

        File dir = ac.mCurDir;
        if (dir == null)
            return;
        String[] names = dir.list();
        if (names == null)
            return;
        int i = 0;
        for (String name : names) {
            File file = XFile.combine(dir, name);
            if (XFile.isTxtFile(file)) {
                // i counts only .txt files, so index matches positions in mMapIndexPath.
                if(file.getAbsolutePath().equalsIgnoreCase(ac.mLastClickedEntry.getAbsolutePath()))
                    index = i;
                mMapIndexPath.add(file.getAbsolutePath());
                i++;
            }
        }
    }

    public Void on_wviewer_bn_next() throws Exception {
        Log.d(TAG, "on_wviewer_bn_next");
        if (mMapIndexPath.size() == 0) {
            return null;
        }
        // Moves forward and wraps from the last file to the first; with three files, index 2
        // becomes 0.
        if (index < mMapIndexPath.size() - 1) {
            index++;
        }
        else
            index = 0;
        ac.mLastClickedEntry = new File(mMapIndexPath.get(index));
        // The editor is launched again for the newly selected file.
        FragmentLauncher.launchEtkm(ac, false);

        return null;
    }

    public Void on_wviewer_bn_previous() throws Exception {
        Log.d(TAG, "on_wviewer_bn_previous");
        if (mMapIndexPath.size() == 0) {
            return null;
        }
        // Wraps from the first file to the last: with three files, index 0 becomes 3 and the
        // decrement makes it 2.
        if (index <= 0) {
            index = mMapIndexPath.size();
        }
        index--;
        ac.mLastClickedEntry = new File(mMapIndexPath.get(index));
        FragmentLauncher.launchEtkm(ac, false);

        return null;
    }


}
