/*
 * Drives the app's main activity under Robolectric through its visible screens. Each test writes
 * notes into the notes folder, starts the activity, and taps list rows, buttons and dialog options
 * by their shown text. It then checks the files on disk, the clipboard or the intents the app
 * started. front, find and tap form the view lookup the tests share: front picks the showing
 * dialog or the activity window, find searches it depth-first for matching text, and tap climbs to
 * something it can click. Where a test needs them, storage stats and permissions are set through
 * Robolectric shadows before start.
 */
package ru.dalvilix.safenotelite;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.vs.crypt.after9.EncrypterMy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import ru.dalvilix.safenotelite.controller.FragmentLauncher;
import ru.dalvilix.safenotelite.fragment.IOFragment;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Editor, sharing a note out, photo and HTML viewers, taking a photo: run from the main screen. */
public class EditorTest extends AppTest {
    /**
     * Characters 4 to 9 hold SECRET, which the selection test relies on.
     */
    static final String TEXT = "pre SECRET post";

    /** The window in front: the latest dialog while it shows, else the activity. */
    View front() {
        Dialog d = dialog();
        return (d != null && d.isShowing() ? d.getWindow() : a.getWindow()).getDecorView();
    }

    void tap(int res) {
        tap(a.getString(res));
    }

    /** Taps what shows the text s in front: a list row, or the nearest clickable view. */
    void tap(String s) {
        View v = find(front(), s);
        assertNotNull(s + " not in\n" + texts(front()), v);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.hasOnClickListeners()) {
            click(v);
            return;
        }
        AdapterView<?> l = (AdapterView<?>) v.getParent();
        int p = l.getPositionForView(v);
        // The position doubles as the row id; idling afterwards lets posted work finish before the
        // next check.
        l.performItemClick(v, p, p);
        idle();
    }

    static View find(View v, String s) {
        return find(v, s, TextView.class);
    }

    /** The first visible view of type c under v whose text starts with s. */
    static View find(View v, String s, Class<?> c) {
        // An invisible view hides its whole subtree, so text behind a hidden view never matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The cast assumes c is TextView or a subtype; every string starts with an empty s, so an
        // empty s returns the first visible view of that type.
        if (c.isInstance(v) && ((TextView) v).getText().toString().startsWith(s)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), s, c);
            if (r != null) return r;
        }
        return null;
    }

    EditText et() {
        return (EditText) view(R.id.etk_et);
    }

    File open(String text) throws Exception {
        File f = note(notes(), "a.txt", text);
        start();
        // The row is matched by prefix, so it is found whatever extension the list shows; the
        // editor must then hold the note's text.
        tap("a");
        assertEquals(text, et().getText().toString());
        return f;
    }

    @Test
    public void saveWritesTheNoteEncryptedAndCancelReturnsToTheList() throws Exception {
        File f = open(TEXT);
        et().setText("new text");
        click(R.id.etk_save);
        assertEquals("new text", read(f));
        // The note reads back as the new text while its raw bytes lack it, so the save wrote
        // ciphertext.
        assertFalse(new String(XFile.readAllBytes(f)).contains("new text"));
        click(R.id.etk_cancel);
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof IOFragment);
        assertNotNull(find(view(R.id.dirs_lv), "a"));
    }

    @Test
    public void cancelAndBackWithChangesAskToSave() throws Exception {
        File f = open(TEXT);
        et().setText("dropped");
        click(R.id.etk_cancel);
        // Leaving with unsaved changes shows the save_file question; it is declined here, so the
        // file keeps TEXT.
        assertTrue(texts(front()).contains(a.getString(R.string.save_file) + "?"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof IOFragment);
        assertEquals(TEXT, read(f));

        tap("a");
        et().setText("kept");
        // Back with changes asks the same question; the positive button saves before returning to
        // the list.
        a.onBackPressed();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof IOFragment);
        assertEquals("kept", read(f));
    }

    @Test
    public void lockFromTheEditorAsksToSaveThenShowsThePad() throws Exception {
        File f = open(TEXT);
        et().setText("locked");
        // Locking with unsaved changes asks to save first; after the save, the list shows under a
        // dialog holding the pass pad.
        click(R.id.etk_passlock);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("locked", read(f));
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof IOFragment);
        assertTrue(a.mPassLock.mIsPassLocked);
        assertNotNull(dialog().findViewById(R.id.pass_tv_ok));
    }

    @Test
    public void fontOptionsChangeTheSizeAndKeepTheOffset() throws Exception {
        open(TEXT);
        // The text size and the stored scale both move by 3, for example 14 to 17, and reopening
        // the note keeps the larger size; decrease brings both back.
        float size = et().getTextSize(), pref = prefs().get_etkm_font_scale();
        click(R.id.etk_options);
        tap(R.string.increase_font);
        assertEquals(size + 3, et().getTextSize(), 0.01);
        assertEquals(pref + 3, prefs().get_etkm_font_scale(), 0.01);
        click(R.id.etk_cancel);
        tap("a");
        assertEquals(size + 3, et().getTextSize(), 0.01);
        click(R.id.etk_options);
        tap(R.string.decrease_font);
        assertEquals(size, et().getTextSize(), 0.01);
        assertEquals(pref, prefs().get_etkm_font_scale(), 0.01);
    }

    /** Runs an option of the editor's cipher dialog: the side's options list, then its item. */
    void crypt(Dialog cd, int side, int item) {
        click(cd.findViewById(side));
        tap(item);
    }

    @Test
    public void selectionIsEncryptedAndDecryptedInPlaceWhicheverWayItWasSelected() throws Exception {
        open(TEXT);
        // Anchor 10 and focus 4 make a backwards selection over characters 4 to 9, SECRET; the
        // dialog must still receive the selected text.
        Selection.setSelection(et().getText(), 10, 4);
        click(R.id.etk_options);
        tap(R.string.encrypt_selection);
        Dialog cd = dialog();
        assertEquals("SECRET", ((EditText) cd.findViewById(R.id.dlg_crypt_plain_text_et)).getText().toString());
        crypt(cd, R.id.dlg_crypt_plain_text_options, R.string.encrypt);
        String enc = ((EditText) cd.findViewById(R.id.dlg_crypt_encrypted_text)).getText().toString();
        assertFalse(enc.isEmpty());
        crypt(cd, R.id.dlg_crypt_encrypted_text_options, R.string.replace);
        // Replace swaps only the selected range, leaving pre and post on either side of the
        // ciphertext.
        assertEquals("pre " + enc + " post", et().getText().toString());

        cd.dismiss();
        // A forward selection over the ciphertext that was just inserted at offset 4.
        et().setSelection(4, 4 + enc.length());
        click(R.id.etk_options);
        tap(R.string.decrypt_selection);
        cd = dialog();
        crypt(cd, R.id.dlg_crypt_encrypted_text_options, R.string.decrypt);
        // Decrypting and replacing must restore the original text exactly.
        crypt(cd, R.id.dlg_crypt_plain_text_options, R.string.replace);
        assertEquals(TEXT, et().getText().toString());
    }

    @Test
    public void shareFromTheItemMenuEncryptedWithAPinPutsOnlyTheCipherOnTheClipboard() throws Exception {
        note(notes(), "a.txt", TEXT);
        start();
        // findViewById returns the option button of the first row, which is the only row here.
        click(view(R.id.dirs_lv).findViewById(R.id.itemOption));
        tap(R.string.share);
        tap(R.string.share_encrypted);
        ((EditText) find(front(), "", EditText.class)).setText("4321");
        press(DialogInterface.BUTTON_POSITIVE);
        tap(R.string.copy);
        String clip = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        assertFalse(clip.contains("SECRET"));
        // The clipboard holds only ciphertext, and it decrypts with the PIN.
        assertEquals(TEXT, EncrypterMy.decryptS2S(clip, "4321"));
    }

    /** Shares the open note as plain text to the target named by res; returns the intent sent. */
    Intent sharePlain(int res) {
        click(R.id.etk_safemessage);
        tap(R.string.share_not_encrypted);
        tap(res);
        // Taking the next started activity consumes it, so each call returns the intent that was
        // just sent.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sharePlainSendsTheTextBySmsEmailOrToAnotherApp() throws Exception {
        open(TEXT);
        Intent sms = sharePlain(R.string.sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(TEXT, sms.getStringExtra("sms_body"));
        // Email and other targets arrive wrapped, with the real intent under EXTRA_INTENT; the sms
        // intent is sent directly.
        Intent email = sharePlain(R.string.email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(TEXT, email.getStringExtra(Intent.EXTRA_TEXT));
        Intent other = sharePlain(R.string.other).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals("text/plain", other.getType());
        assertEquals(TEXT, other.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A real JPEG of w x h pixels. */
    static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All pixels are black; only the dimensions and a valid JPEG stream matter to the tests.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The shown image is landscape (the arrows went to the 40x20 photo) or not. */
    boolean landscape() {
        Bitmap b = ((BitmapDrawable) ((ImageView) view(R.id.vImg)).getDrawable()).getBitmap();
        return b.getWidth() > b.getHeight();
    }

    @Test
    public void photoViewerShowsTheDecryptedImageCyclesTheFolderDeletesAndCloses() throws Exception {
        byte[] p1 = jpeg(40, 20);
        // Images are stored encrypted with the app password; the text note is also in the list, so
        // the arrows must skip it.
        note(notes(), "p1.jpg", p1, prefs().get_pass());
        File f2 = note(notes(), "p2.jpg", jpeg(20, 40), prefs().get_pass());
        note(notes(), "t.txt", TEXT);
        start();
        tap("p1");
        assertTrue(landscape());
        // Opening an image writes its decrypted copy into the temp folder as the only file there.
        assertArrayEquals(p1, XFile.readAllBytes(AppPrefs.getTempDir_force(a).listFiles()[0]));
        // The arrows cycle through the two images only: p1 to p2, wrapping back to p1, then left
        // to p2.
        click(R.id.vRightArrow);
        assertFalse(landscape());
        click(R.id.vRightArrow);
        assertTrue(landscape());
        click(R.id.vLeftArrow);
        assertFalse(landscape());
        // Delete asks with the file name; afterwards the viewer shows the remaining p1.
        click(R.id.vDelete);
        assertTrue(texts(front()).contains("p2.jpg"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(f2.exists());
        assertTrue(landscape());
        click(R.id.vCancel);
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof IOFragment);
        assertNull(find(view(R.id.dirs_lv), "p2"));
    }

    @Test
    public void safePhotoGetsTheDecryptedImageWhenInstalledElseIsOffered() throws Exception {
        byte[] p1 = jpeg(40, 20);
        note(notes(), "p1.jpg", p1, prefs().get_pass());
        start();
        tap("p1");
        click(R.id.vSafephoto);
        // Without the package below installed, the button only shows an offer, which is declined
        // here.
        assertTrue(texts(front()).contains(a.getString(R.string.safephoto_ads)));
        press(DialogInterface.BUTTON_NEGATIVE);

        PackageInfo pi = new PackageInfo();
        pi.packageName = "ru.dalvilix.safephotolite";
        // Once the package manager knows the package, the button starts an intent to it that
        // carries the decrypted image with a read grant.
        shadowOf(a.getPackageManager()).installPackage(pi);
        click(R.id.vSafephoto);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(texts(front()), i);
        assertEquals(pi.packageName, i.getPackage());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(p1, XFile.readAllBytes(new File(a.getFilesDir(), uri.getPath()))); // files-path temp/
    }

    /** The text of the file the web viewer loaded. */
    String page() throws Exception {
        String url = shadowOf((WebView) view(R.id.wviewer_iv)).getLastLoadedUrl();
        // The loaded url is a file url; cutting off the scheme prefix leaves the path of the
        // decrypted copy.
        return new String(XFile.readAllBytes(new File(url.substring("file://".length()))));
    }

    @Test
    public void htmlViewerShowsTheDecryptedCopyCyclesDeletesAndLocks() throws Exception {
        note(notes(), "h1.html", "<b>one</b>");
        File h2 = note(notes(), "h2.html", "<b>two</b>");
        note(notes(), "t.txt", TEXT);
        start();
        tap("h1");
        assertEquals("<b>one</b>", page());
        // The two pages cycle the same way as the photos, wrapping from h2 back to h1.
        click(R.id.wviewer_right_arrow);
        assertEquals("<b>two</b>", page());
        click(R.id.wviewer_right_arrow);
        assertEquals("<b>one</b>", page());
        click(R.id.wviewer_left_arrow);
        assertEquals("<b>two</b>", page());
        click(R.id.wviewer_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(h2.exists());
        assertEquals("<b>one</b>", page());
        // Locking needs the password feature enabled; the viewer then returns to the list under
        // the pass pad.
        prefs().set_pass_enabled(true);
        click(R.id.wviewer_passlock);
        assertTrue(FragmentLauncher.getActiveFragment(a) instanceof IOFragment);
        assertNotNull(dialog().findViewById(R.id.pass_tv_ok));
    }

    /** Grants the storage permission and leaves the given number of 4 KiB blocks free inside. */
    static void storage(int freeBlocks) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets 1 << 20 blocks in total, with free and available blocks both set to freeBlocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, freeBlocks, freeBlocks);
    }

    void takePhoto() {
        click(R.id.dirs_options);
        tap(R.string.take_photo);
    }

    @Test
    public void takePhotoSavesItEncryptedIntoTheFolderAndSaysWhere() throws Exception {
        // 1 << 19 gives 524288 free blocks, 2 GiB at 4 KiB each, so the memory check passes.
        storage(1 << 19);
        start();
        takePhoto();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        Uri uri = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStorageDirectory(), uri.getPath()); // external-path safenotes/
        // Writes a photo at the output path the app requested, before the result is delivered.
        XFile.write(shot, jpeg(40, 20));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        idle();
        File saved = new File(notes(), shot.getName());
        // The saved copy sits in the notes folder under the shot's name and decrypts with the app
        // password.
        byte[] plain = XCrypto.decryptB2B(XFile.readAllBytes(saved), prefs().get_pass());
        // Joins the first two bytes big-endian, so 0xFF followed by 0xD8 gives 0xFFD8.
        assertEquals(0xFFD8, (plain[0] & 0xFF) << 8 | plain[1] & 0xFF); // a JPEG
        // The unencrypted shot is removed, and the list shows the new name without its extension.
        assertFalse(shot.exists());
        assertNotNull(find(view(R.id.dirs_lv), XFile.getFileNameWithoutExtension(shot.getName())));
        assertTrue(texts(front()).contains(a.getString(R.string.picture_saved_to)));
    }

    @Test
    public void takePhotoAsksForStorageFirstAndStopsWhenMemoryIsShort() throws Exception {
        start();
        takePhoto();
        // Without the permission, the first attempt only requests it.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a).getNextStartedActivityForResult(); // the system's permission dialog
        // 10 blocks is 40 KiB at 4 KiB each, too little, so the app warns and starts no camera.
        storage(10);
        takePhoto();
        assertTrue(texts(front()).contains(a.getString(R.string.internal_memory_exceeded)));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
