/*
 * Runs the notes browser end to end under Robolectric: each test seeds the notes folder, starts
 * the activity, then taps real rows, menus and dialogs, and checks the list text, the files on
 * disk and the active fragment. The lookup helpers search the visible view tree by exact text or
 * by type, and tap() climbs from the found text to the nearest clickable ancestor or list row.
 * Background work is awaited by idling the main looper, or, for PasteTask's timer thread, by
 * sleeping and idling until a condition holds. ShadowStatFs reports a set free space, which the
 * paste and information dialogs read.
 */
package ru.dalvilix.safenotelite;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import ru.dalvilix.safenotelite.controller.FragmentLauncher;
import ru.dalvilix.safenotelite.controller.SortType;
import ru.dalvilix.safenotelite.fragment.AdOldUpdatesFragment;
import ru.dalvilix.safenotelite.fragment.EditTextFragment;
import ru.dalvilix.safenotelite.fragment.IOFragment;
import ru.dalvilix.safenotelite.fragment.SettingsFragment;
import ru.dalvilix.safenotelite.util.DigitTextView2;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notes browser: each test runs from the launcher start, by tapping the real views and dialogs. */
public class BrowserTest extends AppTest {

    String list() {
        // The rows' texts, trimmed; an empty folder gives "".
        return texts(view(R.id.dirs_lv)).trim();
    }

    Fragment active() {
        return FragmentLauncher.getActiveFragment(a);
    }

    /**
     * Depth-first and skipping invisible subtrees; the match is exact, so "a" finds the row titled
     * "a" but not "alpha".
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps the visible text: its nearest clickable ancestor, or its row in a list. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " in\n" + texts(root), v);
        // Climbs through parents until one has a click listener or sits directly in an
        // AdapterView.
        for (View p = v; ; p = (View) p.getParent()) {
            if (p.hasOnClickListeners()) {
                click(p);
                return;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) p.getParent();
                int pos = av.getPositionForView(p);
                // An item click with the row's position and its adapter id, as a real tap would
                // give.
                av.performItemClick(p, pos, av.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
    }

    void row(String title) {
        tap(view(R.id.dirs_lv), title);
    }

    void longPress(String title) {
        View v = find(view(R.id.dirs_lv), title);
        ((View) v.getParent()).performLongClick();
        idle();
    }

    void itemMenu(String title, int item) {
        // Opens the row's own option button, then taps the entry with the given string in the menu
        // dialog.
        View row = (View) find(view(R.id.dirs_lv), title).getParent();
        click(row.findViewById(R.id.itemOption));
        tapDlg(a.getString(item));
    }

    static String dlgTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    static void tapDlg(String text) {
        tap(dialog().getWindow().getDecorView(), text);
    }

    void options(int item) {
        click(R.id.dirs_options);
        tapDlg(a.getString(item));
    }

    /** Types into the latest dialog's text field and presses OK. */
    static void typeOk(String s) {
        ((EditText) find(dialog().getWindow().getDecorView(), EditText.class)).setText(s);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    static void settle() {
        // Runs main-looper tasks due within the next two seconds, so delayed updates such as the
        // selection counter have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    int selected() {
        settle();
        return ((DigitTextView2) view(R.id.selectCount)).getValue();
    }

    /** Waits for work on other threads (PasteTask's timer) to reach the screen. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // At most 100 rounds of 50 ms, about five seconds; real sleeps are needed because the work
        // runs off the main thread.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Free space of the data partition, in MiB (4 KiB blocks). */
    static void space(int mib) {
        // 1 << 20 blocks in total; free and available are mib*256 blocks of 4 KiB, so space(500)
        // gives 128000 blocks, or 500 MiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, mib * 256, mib * 256);
    }

    /** In the folder dialog: opens the folder and presses OK. */
    static void chooseFolder(String name) {
        // Tapping the folder opens it in the dialog; OK then chooses it.
        tapDlg(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void startListsTheNotesFolderSortedWithExtensionsHidden() throws Exception {
        new File(notes(), "beta").mkdir();
        note(notes(), "Zeta.txt", "z");
        // Expected order: folders first, then names ignoring case, with extensions hidden.
        note(notes(), "alpha.html", "a");
        start();
        assertTrue(active() instanceof IOFragment);
        assertEquals(notes(), a.mCurDir);
        assertEquals("beta\nalpha\nZeta", list());
        // The notes root shows as "/".
        assertEquals("/", ((TextView) view(R.id.dirs_path)).getText().toString());
    }

    @Test
    public void folderOpensLevelUpAndBackGoUpAndBackAtRootAsksOnceThenLeaves() throws Exception {
        File work = new File(notes(), "Work");
        new File(work, "Sub").mkdirs();
        start();
        row("Work");
        assertEquals("Sub", list());
        assertEquals("/Work", ((TextView) view(R.id.dirs_path)).getText().toString());
        row("Sub");
        // Level-up from Sub returns to Work, which lists Sub.
        click(R.id.dirs_level_up);
        assertEquals("Sub", list());
        // Back goes up one level; at the root it only shows the exit toast.
        a.onBackPressed();
        idle();
        assertEquals("Work", list());
        a.onBackPressed();
        idle();
        assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(active() instanceof IOFragment);
        a.onBackPressed();
        a.onBackPressed(); // before the screen changes: stays at the notes root
        idle();
        assertEquals(notes(), a.mCurDir);
        // The confirmed exit goes through the updates screen first; one more Back finishes the
        // activity.
        assertTrue(active() instanceof AdOldUpdatesFragment);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }


    @Test
    public void plusSavesANewEncryptedNoteNamedFromItsFirstLine() throws Exception {
        new File(notes(), "d").mkdir();
        start();
        row("d");
        click(R.id.dirs_plus);
        ((EditText) view(R.id.etk_et)).setText("  Buy: milk\nand bread");
        click(R.id.etk_save);
        File f = new File(notes(), "d/Buy_ milk and bread.txt");
        assertEquals("  Buy: milk\nand bread", read(f));
        // The raw bytes do not contain the text, so it is stored encrypted.
        assertFalse(new String(XFile.readAllBytes(f)).contains("milk"));
        click(R.id.etk_cancel);
        assertEquals("Buy_ milk and bread", list());
    }

    @Test
    public void newFolderReplacesReservedSymbolsAndMakesATakenNameUnique() throws Exception {
        start();
        options(R.string.new_dir);
        // OK stays disabled while the name is empty.
        assertFalse(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // "a/b" becomes "a_b"; typing "a_b" next finds it taken and makes "a_b_1".
        typeOk("a/b");
        options(R.string.new_dir);
        typeOk("a_b");
        assertTrue(new File(notes(), "a_b").isDirectory());
        assertTrue(new File(notes(), "a_b_1").isDirectory());
        assertEquals("a_b\na_b_1", list());
    }

    @Test
    public void sortFollowsTheStoredTypeAndTheDialogWithExtensionsShownBySetting() throws Exception {
        prefs().set_sort_type(SortType.getTYPE());
        prefs().set_show_file_ext(true);
        prefs().set_menu_location_top(true);
        new File(notes(), "d").mkdir();
        // Modification times order the entries d, b, c, a from oldest to newest.
        note(notes(), "a.txt", "").setLastModified(4000000);
        note(notes(), "b.html", "").setLastModified(2000000);
        note(notes(), "c.md", "").setLastModified(3000000);
        new File(notes(), "d").setLastModified(1000000);
        start();
        // Sort by type: the folder, then by extension html, md, txt.
        assertEquals("d\nb.html\nc.md\na.txt", list());
        options(R.string.sort);
        tapDlg(a.getString(R.string.sort_type_local_time));
        // Sort by time: newest first.
        assertEquals("a.txt\nc.md\nb.html\nd", list());
        options(R.string.sort);
        tapDlg(a.getString(R.string.sort_type_local_az));
        assertEquals("d\na.txt\nb.html\nc.md", list());
        // Choosing a sort also stores it.
        assertEquals(SortType.getAZ(), prefs().get_sort_type());
        options(R.string.settings);
        assertTrue(active() instanceof SettingsFragment);
    }

    @Test
    public void longPressSelectsAndCountsSelectAllAndCancelLeave() throws Exception {
        note(notes(), "a.txt", "");
        note(notes(), "b.txt", "");
        new File(notes(), "c").mkdir();
        start();
        longPress("a");
        assertEquals(View.VISIBLE, view(R.id.actionBarSelect).getVisibility());
        // Select mode hides the plus button.
        assertEquals(View.INVISIBLE, view(R.id.dirs_plus).getVisibility());
        assertEquals(1, selected());
        row("b");
        assertEquals(2, selected());
        // Rename is hidden while more than one entry is selected.
        assertEquals(View.GONE, view(R.id.selectRename).getVisibility());
        row("b");
        assertEquals(1, selected());
        click(R.id.selectCancel);
        assertEquals(View.INVISIBLE, view(R.id.actionBarSelect).getVisibility());
        options(R.string.select_all);
        // Select all counts the folder too, which makes three.
        assertEquals(3, selected());
        row("c");
        assertEquals(2, selected());
        // In select mode a tapped folder is toggled instead of opened, so the path stays "/".
        assertEquals("/", ((TextView) view(R.id.dirs_path)).getText().toString());
    }

    @Test
    public void renameKeepsTheHiddenExtensionAndMakesATakenNameUnique() throws Exception {
        note(notes(), "n.txt", "one");
        note(notes(), "o.txt", "two");
        start();
        itemMenu("n", R.string.rename);
        // The rename field shows the name without its hidden extension.
        assertEquals("n", ((EditText) find(dialog().getWindow().getDecorView(), EditText.class)).getText().toString());
        // "m:" becomes "m_" and keeps the .txt extension.
        typeOk("m:");
        assertEquals("one", read(new File(notes(), "m_.txt")));
        longPress("m_");
        click(R.id.selectRename);
        typeOk("o");
        // "o" is taken, so the renamed note becomes "o_1".
        assertEquals("one", read(new File(notes(), "o_1.txt")));
        assertEquals("two", read(new File(notes(), "o.txt")));
        assertEquals("o\no_1", list());
    }

    @Test
    public void deleteAsksFirstAndNoKeepsTheEntries() throws Exception {
        note(notes(), "a.txt", "");
        File d = new File(notes(), "d");
        d.mkdir();
        note(d, "in.txt", "");
        start();
        longPress("a");
        click(R.id.selectDelete);
        // NEGATIVE keeps the entry; the second try deletes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(notes(), "a.txt").exists());
        click(R.id.selectDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(notes(), "a.txt").exists());
        itemMenu("d", R.string.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // A folder is deleted together with its content.
        assertFalse(d.exists());
        assertEquals("", list());
    }

    @Test
    public void copyAndMoveIntoAChosenFolderRenameOnClashAndAFolderCannotGoIntoItself() throws Exception {
        // 500 MiB free, so the paste goes ahead without asking.
        space(500);
        File work = new File(notes(), "Work");
        work.mkdir();
        note(work, "n.txt", "old");
        note(notes(), "n.txt", "new");
        start();
        itemMenu("n", R.string.copy);
        chooseFolder("Work");
        File copy = new File(work, "n_1.txt");
        // n.txt is taken in Work, so the copy becomes n_1.txt; the paste runs on another thread.
        waitFor(copy::exists);
        assertEquals("new", read(copy));
        assertEquals("old", read(new File(work, "n.txt")));
        assertEquals("Work\nn", list());
        longPress("n");
        click(R.id.selectMove);
        chooseFolder("Work");
        waitFor(() -> "Work".equals(list()));
        // Moving the same note again makes n_2.txt and removes it from the root.
        assertEquals("new", read(new File(work, "n_2.txt")));
        longPress("Work");
        click(R.id.selectMove);
        // A folder being moved is not offered as its own target.
        assertNull(find(dialog().getWindow().getDecorView(), "Work"));
    }

    @Test
    public void aMovedFolderWithAChildThatCannotBeReadKeepsIt() throws Exception {
        space(500);
        new File(notes(), "Work").mkdir();
        File old = new File(notes(), "Old");
        old.mkdir();
        note(old, "x.txt", "x");
        File lost = new File(old, "lost.txt");
        // A symlink to a missing file cannot be read, so it stays behind while x.txt moves.
        Files.createSymbolicLink(lost.toPath(), new File(old, "gone").toPath());
        start();
        itemMenu("Old", R.string.move);
        chooseFolder("Work");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || dialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(a.getString(R.string.action_finished_with_errors)));
        assertEquals("x", read(new File(notes(), "Work/Old/x.txt")));
        assertFalse(new File(old, "x.txt").exists());
        assertTrue(Files.isSymbolicLink(lost.toPath()));
        // Old stays listed because it still holds the link.
        assertEquals("Old\nWork", list());
    }

    @Test
    public void pasteAsksBelowTheMemoryLimitAndRefusesWithoutSpace() throws Exception {
        space(40);
        new File(notes(), "Work").mkdir();
        note(notes(), "n.txt", "n");
        start();
        itemMenu("n", R.string.copy);
        chooseFolder("Work");
        // With 40 MiB free the app asks before pasting.
        assertTrue(dlgTexts().contains(a.getString(R.string.do_you_want_to_proceed_any_way)));
        press(DialogInterface.BUTTON_NEGATIVE);
        space(0);
        itemMenu("n", R.string.copy);
        chooseFolder("Work");
        // With no free space it refuses, and nothing is pasted.
        assertTrue(dlgTexts().contains(a.getString(R.string.internal_memory_exceeded)));
        idle();
        assertArrayEquals(new String[0], new File(notes(), "Work").list());
    }

    @Test
    public void informationCountsTheEntryAndShareAndExportOpen() throws Exception {
        space(500);
        File d = new File(notes(), "d");
        new File(d, "sub").mkdirs();
        note(d, "a.txt", "12345");
        note(new File(d, "sub"), "b.txt", "");
        note(notes(), "n.txt", "text");
        start();
        itemMenu("d", R.string.information);
        String info = dlgTexts();
        // The counts include d itself: the folders d and sub, and the files a.txt and b.txt.
        assertTrue(info, info.contains(a.getString(R.string.dirs_count) + ": 2"));
        assertTrue(info, info.contains(a.getString(R.string.files_count) + ": 2"));
        // The 500 MiB set by space(500) shows as "500.0 MB".
        assertTrue(info, info.contains(a.getString(R.string.available) + ": 500.0 MB"));
        itemMenu("n", R.string.share);
        assertTrue(dlgTexts().contains(a.getString(R.string.share_encrypted)));
        itemMenu("n", R.string.export_to_sdcard);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void cipherEncryptsAndDecryptsWithTheKeyAndMakesANote() throws Exception {
        start();
        options(R.string.cypher);
        Dialog crypt = dialog();
        View v = crypt.getWindow().getDecorView();
        EditText plain = v.findViewById(R.id.dlg_crypt_plain_text_et);
        EditText enc = v.findViewById(R.id.dlg_crypt_encrypted_text);
        assertEquals("1", ((EditText) v.findViewById(R.id.dlg_crypt_secret_key)).getText().toString());
        plain.setText("hello there");
        // Encrypt in the plain field's menu fills the encrypted field with text that does not
        // contain the plain words.
        click(v.findViewById(R.id.dlg_crypt_plain_text_options));
        tapDlg(a.getString(R.string.encrypt));
        String cipher = enc.getText().toString();
        assertFalse(cipher.isEmpty() || cipher.contains("hello"));
        click(v.findViewById(R.id.dlg_crypt_encrypted_text_options));
        tapDlg(a.getString(R.string.copy));
        // Copy puts the exact cipher text on the clipboard.
        assertEquals(cipher, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        plain.setText("");
        click(v.findViewById(R.id.dlg_crypt_encrypted_text_options));
        tapDlg(a.getString(R.string.decrypt));
        assertEquals("hello there", plain.getText().toString());
        ((EditText) v.findViewById(R.id.dlg_crypt_secret_key)).setText("2");
        // Text from the older before9 cipher also decrypts with the key in the field.
        enc.setText(com.vs.crypt.before9.XCrypto.encryptS2S("old: text", "2"));
        click(v.findViewById(R.id.dlg_crypt_encrypted_text_options));
        tapDlg(a.getString(R.string.decrypt));
        assertEquals("old: text", plain.getText().toString());
        // "hello there" encrypted with key 1; key 2 fails its padding check
        enc.setText("Y0JzSVNDMjR1WE1COHNUS2d0R0JyUT09XVRYVWJyWU5TbHlFU1N1ZHFHY1pyeEE9PV0hIvQ1U68kLA6kibEJg5CL");
        click(v.findViewById(R.id.dlg_crypt_encrypted_text_options));
        tapDlg(a.getString(R.string.decrypt));
        assertTrue(dlgTexts().contains(a.getString(R.string.cannot_decrypt)));
        // A failed decrypt leaves the last plain text in place.
        assertEquals("old: text", plain.getText().toString());
        click(v.findViewById(R.id.dlg_crypt_plain_text_options));
        tapDlg(a.getString(R.string.create_note));
        // A note made from the plain text is named from it, with ':' turned into '_'.
        assertEquals("old: text", read(new File(notes(), "old_ text.txt")));
        assertEquals("old_ text", list());
    }

    @Test
    public void lockButtonsEnableThePasswordThenLockAtOnce() throws Exception {
        note(notes(), "a.txt", "");
        start();
        click(R.id.dirs_passlock);
        // The first dialog is confirmed; the password dialog that follows has the current password
        // locked in its first field.
        press(DialogInterface.BUTTON_POSITIVE);
        View v = dialog().getWindow().getDecorView();
        EditText first = (EditText) find(v, EditText.class);
        assertEquals("1", first.getText().toString());
        assertFalse(first.isEnabled());
        ((EditText) ((ViewGroup) first.getParent()).getChildAt(1)).setText("1");
        press(DialogInterface.BUTTON_POSITIVE);
        // Enabling the password locks at once and shows the digit pad.
        assertTrue(prefs().get_pass_enabled());
        assertNotNull(dialog().findViewById(R.id.pass_tv_ok));
        click(dialog().findViewById(R.id.pass_tv_one));
        // Typing 1 and then OK unlocks.
        click(dialog().findViewById(R.id.pass_tv_ok));
        assertFalse(dialog().isShowing());
        longPress("a");
        // The select-mode lock button locks again straight away.
        click(R.id.selectPassLock);
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.pass_tv_ok));
    }

    @Test
    public void whatsNewOpensTheUpdatesScreenOnceAndSelectModeKeepsItHidden() throws Exception {
        note(notes(), "a.txt", "");
        start();
        assertEquals(View.VISIBLE, view(R.id.dirs_help).getVisibility());
        click(R.id.dirs_help);
        assertTrue(active() instanceof AdOldUpdatesFragment);
        // After a full restart the help button stays hidden, since it has been used once, and
        // leaving select mode does not bring it back.
        controller.pause().stop().destroy();
        start();
        assertEquals(View.GONE, view(R.id.dirs_help).getVisibility());
        longPress("a");
        click(R.id.selectCancel);
        assertEquals(View.GONE, view(R.id.dirs_help).getVisibility());
    }

    @Test
    public void ratePromptComesAtTheSeventhStartAfterFiveDaysAndLaterResetsIt() throws Exception {
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("rate_app", 0);
        // Five launches and a first launch six days ago: this start gives no prompt, and the
        // restart that follows shows it.
        rate.edit().putLong("launch_count", 5).putLong("date_first_launch", System.currentTimeMillis() - 6 * 86400000L).commit();
        start();
        assertNull(dialog());
        controller.pause().stop().start().resume();
        idle();
        assertTrue(dlgTexts().contains(a.getString(R.string.rate)));
        click(dialog().findViewById(R.id.dlg_gprate_later));
        // "Later" resets the launch count to 0.
        assertEquals(0, rate.getLong("launch_count", -1));
    }

    @Test
    public void bannerShowsOnlyWhenTheRemoteConfigAndMoreThan30NotesCallForIt() throws Exception {
        for (int i = 0; i < 31; i++) note(notes(), i + ".txt", "");
        start();
        // The remote flag is off by default, so 31 notes show no banner.
        assertEquals(View.GONE, view(R.id.adContainer).getVisibility());
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("ads_banner_1_on", true));
        File last = new File(notes(), "0.txt");
        // Down to 30 notes: the first loop pass expects no banner, then 0.txt comes back and the
        // second pass, at 31, expects it.
        assertTrue(last.delete());
        for (int n = 30; n <= 31; n++) {
            controller.pause().stop().destroy();
            start();
            // The connectivity broadcast starts the banner check.
            a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals(n > 30 ? View.VISIBLE : View.GONE, view(R.id.adContainer).getVisibility());
            note(notes(), "0.txt", "");
        }
        assertEquals("Ad", ((TextView) view(R.id.adView)).getText().toString());
    }

    @Test
    public void tappingANoteOpensTheEditorWithItsTextAndABigOneAsksFirst() throws Exception {
        note(notes(), "n.txt", "secret text");
        // A note of 10001 characters, large enough that the editor asks before opening it.
        note(notes(), "big.txt", new String(new char[10001]).replace('\0', 'x'));
        start();
        row("n");
        assertTrue(active() instanceof EditTextFragment);
        assertEquals("secret text", ((TextView) view(R.id.etk_et)).getText().toString());
        click(R.id.etk_cancel);
        row("big");
        assertTrue(dlgTexts().contains(a.getString(R.string.file_length_big)));
        // NEGATIVE stays in the browser; POSITIVE opens the editor.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(active() instanceof IOFragment);
        row("big");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(active() instanceof EditTextFragment);
    }
}
