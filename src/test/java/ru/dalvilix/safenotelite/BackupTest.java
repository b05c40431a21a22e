/*
 * Drives the backup screen and the app's share, import and export flows under Robolectric, tapping
 * the real views and dialogs. storage() registers DocsProvider and creates the sd folder under the
 * app cache before each test, and picked documents and trees are URIs into that folder. Each flow
 * follows the same order: trigger a picker, answer it with pick(), then answer the dialogs in the
 * order the app raises them. The helpers walk the latest dialog's view tree to reach its fields
 * and list rows, and next() idles until background work has replaced the answered dialog. Backups
 * are built directly with BackupTask.createBackup and unpacked with XZip so the stored files can
 * be checked.
 */
package ru.dalvilix.safenotelite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.vs.crypt.after9.EncrypterMy;

import ru.dalvilix.safenotelite.backup.BackupTask;
import ru.dalvilix.safenotelite.fragment.BackupFragment;
import ru.dalvilix.safenotelite.fragment.SettingsFragment;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XZip;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Backups, the reminder, sharing into the app, export to and import from storage (SAF). */
public class BackupTest extends AppTest {
    /**
     * Folder under the app cache dir that holds every picked document and tree; notes written here
     * with a null password are the plain files that picker tests feed in.
     */
    private File sd;

    @Before
    public void storage() {
        // Registered before each test, ahead of any DocsProvider.doc or tree call the test makes.
        DocsProvider.register();
        sd = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sd");
        sd.mkdirs();
    }

    /**
     * Returns the listing sorted so it can be compared with a fixed list. File.list gives null for
     * a missing or non-directory path, and Arrays.asList then throws.
     */
    private static List<String> names(File dir) {
        List<String> l = Arrays.asList(dir.list());
        Collections.sort(l);
        return l;
    }

    /**
     * Pre-order depth-first walk, so matches come out in view-tree order; type() relies on that
     * order to pair its arguments with the fields.
     */
    private static <T extends View> List<T> all(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    private static View dlgView() {
        return dialog().getWindow().getDecorView();
    }

    private static String dlgText() {
        return texts(dlgView());
    }

    /** Types into the latest dialog's text fields, in order. */
    private static void type(String... s) {
        List<EditText> f = all(dlgView(), EditText.class, new ArrayList<>());
        // More strings than fields throws IndexOutOfBoundsException; fields beyond the strings
        // keep their text.
        for (int i = 0; i < s.length; i++) f.get(i).setText(s[i]);
    }

    /**
     * Renders each row afresh with getView and matches by substring, so the first containing row
     * wins: "x.nsafe" would also match a row reading "ax.nsafe".
     */
    private static int index(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) return i;
        throw new AssertionError("no row " + text);
    }

    private static View row(ListView lv, String text) {
        return lv.getAdapter().getView(index(lv, text), null, lv);
    }

    /** Taps the item showing text in the latest dialog's list. */
    private static void tap(String text) {
        List<ListView> l = all(dlgView(), ListView.class, new ArrayList<>());
        assertFalse(dlgText(), l.isEmpty());
        ListView lv = l.get(0);
        int i = index(lv, text);
        View row = lv.getAdapter().getView(i, null, lv);
        // A row with its own click listener takes the click directly; otherwise the list's
        // item-click path runs, with the position also passed as the id.
        if (row.hasOnClickListeners()) click(row);
        else lv.performItemClick(row, i, i);
        idle();
    }

    private static void tap(int res) {
        tap(str(res));
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Idles until background work has put up a dialog other than d and other than a progress one. */
    private static void next(Dialog d) {
        // At most 60 idle rounds; stops once the shown dialog is a different object that holds no
        // ProgressBar, so a progress dialog replacing d does not count as the result.
        for (int i = 0; i < 60 && (dialog() == d || !all(dlgView(), ProgressBar.class, new ArrayList<>()).isEmpty()); i++) idle();
        assertNotSame("no new dialog", d, dialog());
    }

    private static void pressAndWait(int which) {
        // Captured before the press so next() can tell the result dialog from the one just
        // answered.
        Dialog d = dialog();
        press(which);
        next(d);
    }

    /** The intent the app sent to a picker, with the action it must have. */
    private Intent picker(String action) {
        // Consumes the next started-for-result intent, so successive calls match picker launches
        // in order.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        return r.intent;
    }

    private void pick(Intent request, Intent data) {
        // Delivers RESULT_OK with data as if the picker returned, then idles so the app's result
        // handling and any dialog it raises have run.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * Reaches the backup screen the way a user does: main options menu, Settings, then the backup
     * entry.
     */
    private void openBackupScreen() {
        start();
        click(R.id.dirs_options);
        tap(R.string.settings);
        click(R.id.backupContainer);
    }

    private Object screen() {
        return a.getSupportFragmentManager().findFragmentById(R.id.at_fl_act);
    }

    /**
     * Answers the search picker with dir as a tree, then waits up to 30 idle rounds for the list
     * adapter, which is set once the search has finished.
     */
    private ListView search(File dir) {
        click(R.id.searchBackups);
        pick(picker(Intent.ACTION_OPEN_DOCUMENT_TREE), new Intent().setData(DocsProvider.tree(dir)));
        ListView lv = (ListView) view(R.id.vSearchList);
        for (int i = 0; i < 30 && lv.getAdapter() == null; i++) idle();
        return lv;
    }

    /**
     * Writes each name/text pair as a note under pass, packs the notes folder into sd/name, then
     * empties the notes folder so a restore starts from nothing. notesAndTexts needs an even
     * length: ("a.txt", "hello", "d/c.txt", "deep") makes two notes, one in a subfolder.
     */
    private File backup(String name, String pass, String... notesAndTexts) throws Exception {
        for (int i = 0; i < notesAndTexts.length; i += 2) note(notes(), notesAndTexts[i], notesAndTexts[i + 1], pass);
        File b = new File(sd, name);
        BackupTask.createBackup(a, pass, b);
        for (File f : notes().listFiles()) XDir.delete(f);
        return b;
    }

    @Test
    public void createBackupWritesTheNotesIntoTheCreatedDocument() throws Exception {
        // "a:b.txt" maps onto the existing "a_b.txt" once ':' is replaced, which sets up the
        // rename check below.
        note(notes(), "a.txt", "hello", "1");
        note(notes(), "a:b.txt", "colon", "1");
        note(notes(), "a_b.txt", "underscore", "1");
        openBackupScreen();
        click(R.id.createBackup);
        // The create-document request suggests a title ending in the .nsafe extension.
        Intent req = picker(Intent.ACTION_CREATE_DOCUMENT);
        assertTrue(req.getStringExtra(Intent.EXTRA_TITLE).endsWith(".nsafe"));
        File out = new File(sd, "b.nsafe");
        // The file is created here so the returned document URI points at an existing file.
        out.createNewFile();
        pick(req, new Intent().setData(DocsProvider.doc(out)));
        // The password field comes prefilled with the current password "1" and cannot be edited.
        EditText pass = all(dlgView(), EditText.class, new ArrayList<>()).get(0);
        assertEquals("1", pass.getText().toString());
        assertFalse(pass.isEnabled());
        pressAndWait(BUTTON_POSITIVE);
        assertTrue(dlgText().contains(str(R.string.backup_created)));
        press(BUTTON_POSITIVE);
        // The share list's email entry starts a chooser whose wrapped intent carries the backup
        // URI as its stream.
        tap(R.string.email_send);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(DocsProvider.doc(out), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The same URI is remembered as the last backup, and the screen shows that row.
        assertEquals(DocsProvider.doc(out), BackupTask.getLastBackupFileUri(a));
        assertEquals(View.VISIBLE, view(R.id.vLastBackupFileSub1).getVisibility());

        File x = new File(sd.getParentFile(), "x");
        // Two layers: the outer zip, under BACKUP_OUTER_ZIP_PASSWORD, holds "data", which is
        // itself a zip under the user's password holding notes/.
        new XZip().unzipFileToFolder(out, x, BackupTask.BACKUP_OUTER_ZIP_PASSWORD);
        new XZip().unzipFileToFolder(new File(x, "data"), new File(x, "in"), "1");
        assertEquals("hello", read(new File(x, "in/notes/a.txt"), "1"));
        // reserved symbols are renamed first, onto a free name
        assertEquals(Arrays.asList("a.txt", "a_b.txt", "a_b_1.txt"), names(new File(x, "in/notes")));
        // The rename happens in the live notes folder too: "a:b.txt" wanted "a_b.txt", found it
        // taken and became "a_b_1.txt".
        assertEquals("underscore", read(new File(notes(), "a_b.txt"), "1"));
        assertEquals("colon", read(new File(notes(), "a_b_1.txt"), "1"));
    }

    @Test
    public void restoreBringsTheNotesBackReencryptedToTheCurrentPassword() throws Exception {
        openBackupScreen();
        // The backup is made under "old" while the app password is "1", so the restore has to
        // re-encrypt every note.
        File b = backup("b.nsafe", "old", "a.txt", "hello", "d/c.txt", "deep");
        click(R.id.restoreBackup);
        pick(picker(Intent.ACTION_OPEN_DOCUMENT), new Intent().setData(DocsProvider.doc(b)));
        type("old");
        pressAndWait(BUTTON_POSITIVE);
        assertTrue(dlgText(), dlgText().contains(str(R.string.backup_restored)));
        // The restore puts everything into one new folder under notes and keeps subfolders such as
        // d/.
        File[] dirs = notes().listFiles();
        assertEquals(1, dirs.length);
        assertEquals("hello", read(new File(dirs[0], "a.txt"), "1"));
        assertEquals("deep", read(new File(dirs[0], "d/c.txt"), "1"));
    }

    // the failures
    @Test
    public void restoreWithAWrongPasswordOrABrokenFileChangesNothingAndUnreadableNotesAreListed() throws Exception {
        openBackupScreen();
        File b = backup("b.nsafe", "old", "a.txt", "hello");
        // A file with the backup extension whose content is not a zip.
        File broken = note(sd, "x.nsafe", "not a zip", null);
        // Each case pairs a file with the password typed: the good backup with a wrong password,
        // then the broken file with the right one.
        for (Object[] c : new Object[][]{{b, "wrong"}, {broken, "old"}}) {
            click(R.id.restoreBackup);
            pick(picker(Intent.ACTION_OPEN_DOCUMENT), new Intent().setData(DocsProvider.doc((File) c[0])));
            type((String) c[1]);
            pressAndWait(BUTTON_POSITIVE);
            assertFalse(dlgText().contains(str(R.string.backup_restored)));
            // Either failure leaves the notes folder empty, so nothing is partly restored.
            assertEquals(0, notes().list().length);
        }
        // a note the backup password cannot open stays out, and the result says so
        note(notes(), "a.txt", "hello", "old");
        // bad.txt is encrypted under another password, so the backup carries a note that "old"
        // cannot open.
        note(notes(), "bad.txt", "other", "other");
        BackupTask.createBackup(a, "old", b);
        for (File f : notes().listFiles()) f.delete();
        click(R.id.restoreBackup);
        pick(picker(Intent.ACTION_OPEN_DOCUMENT), new Intent().setData(DocsProvider.doc(b)));
        type("old");
        pressAndWait(BUTTON_POSITIVE);
        assertTrue(dlgText(), dlgText().contains(str(R.string.backup_restore_failed).trim()) && dlgText().contains("bad.txt"));
        // Only the readable note reaches the restored folder.
        assertEquals(Arrays.asList("a.txt"), names(notes().listFiles()[0]));
    }

    @Test
    public void searchListsTheBackupsUnderThePickedFolderAndTheRowMenuDeletesOne() throws Exception {
        // Backups sit at two depths next to a .txt file, so the search has to recurse and keep
        // only .nsafe files.
        note(sd, "d1/x.nsafe", "x", null);
        File y = note(sd, "d1/d2/y.nsafe", "y", null);
        note(sd, "d1/z.txt", "z", null);
        openBackupScreen();
        ListView lv = search(new File(sd, "d1"));
        assertEquals(2, lv.getAdapter().getCount());
        // Clicking a row opens its menu; Delete removes the file and its row, and the empty view
        // stays hidden while one row is left.
        click(row(lv, "y.nsafe"));
        tap(R.string.delete);
        press(BUTTON_POSITIVE);
        assertFalse(y.exists());
        assertEquals(1, lv.getAdapter().getCount());
        row(lv, "x.nsafe");
        assertEquals(View.GONE, view(R.id.vEmptyView).getVisibility());
    }

    @Test
    public void lastBackupMenuSendsAndDeletesItAndTheSearchListStays() throws Exception {
        File last = note(sd, "last.nsafe", "l", null);
        note(sd, "d1/x.nsafe", "x", null);
        note(sd, "d1/y.nsafe", "y", null);
        // Stored before start so the screen shows this backup at once, labelled with the URI's
        // last path segment.
        prefs().set_last_backup_file_uri_as_string(DocsProvider.doc(last));
        openBackupScreen();
        assertEquals(DocsProvider.doc(last).getLastPathSegment(), ((TextView) view(R.id.lastBackupFile)).getText().toString());
        ListView lv = search(new File(sd, "d1"));
        // vMore opens the last-backup row's menu; its upload entry sends the file as EXTRA_STREAM.
        click(R.id.vMore);
        tap(R.string.google_drive_upload);
        Intent drive = shadowOf(a).getNextStartedActivity();
        assertEquals(DocsProvider.doc(last), drive.getParcelableExtra(Intent.EXTRA_STREAM));
        click(R.id.vMore);
        tap(R.string.delete);
        press(BUTTON_POSITIVE);
        assertFalse(last.exists());
        // Deleting the last backup clears the stored URI and hides its row, while the search
        // results keep both entries.
        assertNull(BackupTask.getLastBackupFileUri(a));
        assertEquals(View.GONE, view(R.id.vLastBackupFileSub1).getVisibility());
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.vEmptyView).getVisibility());
    }

    // help, lock, cancel and Back
    @Test
    public void helpButtonsExplainLockAsksAndCancelOrBackReturnToSettings() {
        openBackupScreen();
        // Each pair is a help button and a string its dialog must contain.
        int[][] helps = {{R.id.createHelp, R.string.backup_description}, {R.id.restoreHelp, R.string.backup_prompt_import2},
                {R.id.searchHelp, R.string.backup_search_help}};
        for (int[] h : helps) {
            click(h[0]);
            assertTrue(dlgText().contains(str(h[1])));
            press(BUTTON_POSITIVE);
        }
        click(R.id.pass_lock);
        assertTrue(dlgText().contains(str(R.string.password_on_off_explanation)));
        press(BUTTON_NEGATIVE);
        // Cancel and Back both return to the settings screen.
        click(R.id.cancel);
        assertTrue(screen() instanceof SettingsFragment);
        click(R.id.backupContainer);
        a.onBackPressed();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
    }

    // the reminder
    @Test
    public void reminderAtStartOpensTheBackupScreenAndTheRatePromptWaitsItsTurn() {
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("rate_app", 0);
        // These counters and check_date 1 are chosen so that the reminder shows on this start.
        rate.edit().putLong("launch_count", 10).putLong("date_first_launch", 1).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("backup_reminder", 0).edit().putLong("check_date", 1).commit();
        start();
        assertTrue(dlgText().contains(str(R.string.backup_reminder_title)));
        // The start that showed the reminder leaves the rate launch count unchanged.
        assertEquals(10, rate.getLong("launch_count", 0));
        press(BUTTON_POSITIVE);
        assertTrue(screen() instanceof BackupFragment);
        start();
        // The next start counts the launch, and the reminder does not come back.
        assertEquals(11, rate.getLong("launch_count", 0));
        assertFalse(dlgText().contains(str(R.string.backup_reminder_title)));
    }

    // a picker that returns nothing, or cannot start
    @Test
    public void aPickerReturningNothingLeavesNoDialogAndOneThatCannotStartIsReported() {
        openBackupScreen();
        // An empty result Intent, without data, closes quietly for both pickers.
        for (int id : new int[]{R.id.createBackup, R.id.restoreBackup}) {
            click(id);
            pick(shadowOf(a).getNextStartedActivityForResult().intent, new Intent());
            assertFalse(dialog().isShowing());
        }
        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, which the app shows in a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.createBackup);
        assertTrue(dialog().isShowing());
        assertTrue(dlgText(), dlgText().contains("ActivityNotFoundException"));
    }

    private void send(String text) {
        // Delivers a text share to the running activity; the app first asks whether the text is
        // encrypted.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        idle();
        assertTrue(dlgText().contains(str(R.string.encrypted) + "?"));
    }

    @Test
    public void sharedTextBecomesANotePlainOrDecryptedAndAWrongPasswordSaysSo() throws Exception {
        start();
        send("  Hi\nthere ");
        press(BUTTON_NEGATIVE);
        // Plain text: the note name collapses the line break and trims the spaces, so "  Hi\nthere
        // " becomes "Hi there.txt", while the content keeps them.
        assertEquals("  Hi\nthere ", read(new File(notes(), "Hi there.txt"), "1"));
        // The shared text must never be written to the log.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg.contains("Hi\nthere"));
        assertTrue(dlgText().contains(str(R.string.text_saved_to_note)));
        // Text from both ciphers, EncrypterMy and XCrypto, decrypts with key "k" and is saved
        // under the app password.
        for (String enc : new String[]{EncrypterMy.encryptS2S("newer", "k"), XCrypto.encryptS2S("older", "k")}) {
            send(enc);
            press(BUTTON_POSITIVE);
            type("k");
            press(BUTTON_POSITIVE);
        }
        assertEquals("newer", read(new File(notes(), "newer.txt"), "1"));
        assertEquals("older", read(new File(notes(), "older.txt"), "1"));
        send(XCrypto.encryptS2S("lost", "k"));
        press(BUTTON_POSITIVE);
        type("bad");
        press(BUTTON_POSITIVE);
        // A wrong key shows the error and saves nothing.
        assertTrue(dlgText().contains(str(R.string.wrong_pass)));
        assertFalse(new File(notes(), "lost.txt").exists());
    }

    @Test
    public void aBackupFileOpenedWithOrSentToTheAppIsRestoredAfterConfirming() throws Exception {
        start();
        File b = backup("b.nsafe", "1", "a.txt", "hello");
        // ACTION_VIEW on a backup asks for confirmation before the restore.
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(DocsProvider.doc(b), "application/octet-stream"));
        assertTrue(dlgText().contains(str(R.string.restore)));
        press(BUTTON_POSITIVE);
        type("1");
        pressAndWait(BUTTON_POSITIVE);
        assertTrue(dlgText().contains(str(R.string.backup_restored)));
        assertEquals("hello", read(new File(notes().listFiles()[0], "a.txt"), "1"));
        // ACTION_SEND with the backup in ClipData follows the same steps and restores into a
        // second folder.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream");
        send.setClipData(ClipData.newRawUri("", DocsProvider.doc(b)));
        controller.newIntent(send);
        idle();
        press(BUTTON_POSITIVE);
        type("1");
        pressAndWait(BUTTON_POSITIVE);
        assertEquals(2, notes().list().length);
    }

    private void waitForOverlay() {
        // Up to 60 idle rounds for the finish overlay's OK button, then dismisses it.
        for (int i = 0; i < 60 && view(R.id.vOk).getVisibility() != View.VISIBLE; i++) idle();
        assertEquals(View.VISIBLE, view(R.id.vOk).getVisibility());
        click(R.id.vOk);
    }

    @Test
    public void importedFilesComeInEncryptedOrReencryptedUnderFreeNames() throws Exception {
        note(notes(), "a.txt", "mine", "1");
        // The existing a.txt and the extensionless n make two of the imports clash.
        note(notes(), "n", "mine", "1");
        ClipData clip = ClipData.newRawUri("", DocsProvider.doc(note(sd, "a.txt", "plain a", null)));
        clip.addItem(new ClipData.Item(DocsProvider.doc(note(sd, "n", "plain n", null))));
        clip.addItem(new ClipData.Item(DocsProvider.doc(note(sd, "q:r.txt", "plain q", null))));
        start();
        click(R.id.dirs_options);
        tap(R.string.import_files_from_sdcard);
        Intent req = picker(Intent.ACTION_OPEN_DOCUMENT);
        // The import picker allows several files at once.
        assertTrue(req.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        data.setClipData(clip);
        pick(req, data);
        press(BUTTON_POSITIVE);
        // The first press confirms; NEGATIVE then says the files are not encrypted, so they are
        // stored under the app password.
        press(BUTTON_NEGATIVE);
        waitForOverlay();
        // A clash puts "(1)" before the extension, or at the end when there is none, and ':'
        // becomes '_': a.txt→a(1).txt, n→n(1), q:r.txt→q_r.txt.
        assertEquals(Arrays.asList("a(1).txt", "a.txt", "n", "n(1)", "q_r.txt"), names(notes()));
        assertEquals("plain a", read(new File(notes(), "a(1).txt"), "1"));
        assertEquals("plain n", read(new File(notes(), "n(1)"), "1"));
        assertEquals("mine", read(new File(notes(), "n"), "1"));

        click(R.id.dirs_options);
        tap(R.string.import_files_from_sdcard);
        // A file encrypted under "old": answering that it is encrypted and typing "old" stores it
        // under the app password "1".
        pick(picker(Intent.ACTION_OPEN_DOCUMENT), new Intent().setData(DocsProvider.doc(note(sd, "e.txt", "secret", "old"))));
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        type("old");
        press(BUTTON_POSITIVE);
        waitForOverlay();
        assertEquals("secret", read(new File(notes(), "e.txt"), "1"));
    }

    @Test
    public void exportWritesTheMarkedNoteReencryptedOrDecryptedIntoThePickedFolder() throws Exception {
        note(notes(), "a.txt", "hello", "1");
        start();
        // "k" exports re-encrypted into "outk"; null exports plain text into "outnull".
        for (String pass : new String[]{"k", null}) {
            File out = new File(sd, "out" + pass);
            out.mkdir();
            click(row((ListView) view(R.id.dirs_lv), "a").findViewById(R.id.itemOption));
            tap(R.string.export_to_sdcard);
            pick(picker(Intent.ACTION_OPEN_DOCUMENT_TREE), new Intent().setData(DocsProvider.tree(out)));
            press(BUTTON_POSITIVE);
            if (pass != null) {
                press(BUTTON_POSITIVE);
                // Fills the password field and its confirmation.
                type(pass, pass);
            }
            // Without a password, NEGATIVE chooses the decrypted export.
            press(pass != null ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
            waitForOverlay();
            File f = new File(out, "a.txt");
            assertEquals("hello", pass != null ? read(f, pass) : new String(XFile.readAllBytes(f), StandardCharsets.UTF_8));
        }
    }
}
