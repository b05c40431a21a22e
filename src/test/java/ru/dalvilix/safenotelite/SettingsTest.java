/*
 * Drives the app through Robolectric and checks the Settings screen, the password lock,
 * self-destruct, help, the updates screen and AdActivity. Each test taps rows and dialog list
 * items, then checks the stored prefs, the row texts, toasts and started intents. The helpers here
 * search the newest dialog's window for views by type, fill and confirm the two-field password
 * dialog, and type on the pin pad by turning each digit into an index in KEYS. Tests that wait on
 * background work poll with sleeps and idle() up to 100 times, about ten seconds in all. After
 * anything that recreates the activity, the shared field a must be read again from controller.
 */
package ru.dalvilix.safenotelite;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.andexert.expandablelayout.library.ExpandableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenotelite.activity.AdActivity;
import ru.dalvilix.safenotelite.fragment.AdOldUpdatesFragment;
import ru.dalvilix.safenotelite.fragment.BackupFragment;
import ru.dalvilix.safenotelite.fragment.HelpFragment;
import ru.dalvilix.safenotelite.fragment.IOFragment;
import ru.dalvilix.safenotelite.fragment.SettingsFragment;
import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.ThemeUtil;
import ru.dalvilix.safenotelite.util.XFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the password lock, self-destruct, help, the updates screen and AdActivity. */
public class SettingsTest extends AppTest {
    /**
     * Indexed by digit value, so KEYS[3] is the id of the pad's 3 key; pin() relies on this order
     * when it computes c - '0'.
     */
    private static final int[] KEYS = {R.id.pass_tv_zero, R.id.pass_tv_one, R.id.pass_tv_two, R.id.pass_tv_three,
            R.id.pass_tv_four, R.id.pass_tv_five, R.id.pass_tv_six, R.id.pass_tv_seven, R.id.pass_tv_eight, R.id.pass_tv_nine};

    /**
     * Starts the app only when no activity exists yet, so a test that has already started and
     * unlocked it keeps that activity. Settings is then picked from the list in the dialog that
     * the options button opens.
     */
    private void settings() {
        if (a == null) start();
        click(R.id.dirs_options);
        item("Settings");
    }

    /**
     * The fragment now shown in the activity's main container; tests check its type to tell which
     * screen is open.
     */
    private Fragment frag() {
        return a.getSupportFragmentManager().findFragmentById(R.id.at_fl_act);
    }

    private String s(int res, Object... args) {
        return a.getString(res, args);
    }

    /**
     * Text of a row's value view; it throws ClassCastException when id is not a TextView.
     */
    private String row(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * All text of the latest dialog's window joined into one string, which tests search with
     * contains.
     */
    private static String dlg() {
        return texts(dialog().getWindow().getDecorView());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the row of the latest dialog's list whose text is t. */
    private static void item(String t) {
        ListView l = find(dialog().getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < l.getChildCount(); i++) {
            View r = l.getChildAt(i);
            // Rows match on their trimmed text. Only rows that exist now as children of the list
            // are searched, so an entry scrolled out of view ends in fail().
            if (texts(r).trim().equals(t)) {
                // A row with its own listener is clicked directly; otherwise the click goes
                // through the ListView, so its item listener gets the position and the id.
                if (r.hasOnClickListeners()) r.performClick();
                else l.performItemClick(r, i, l.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no item " + t + " in " + texts(l));
    }

    /**
     * Depth-first walk that collects v and every descendant of type c in layout order. Index 0 is
     * therefore the first match from the top of the tree, which is the order field(0) and field(1)
     * rely on.
     */
    private static <T extends View> List<T> find(View v, Class<T> c) {
        List<T> l = new ArrayList<>();
        if (c.isInstance(v)) l.add(c.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(find(((ViewGroup) v).getChildAt(i), c));
        return l;
    }

    private static EditText field(int n) {
        return find(dialog().getWindow().getDecorView(), EditText.class).get(n);
    }

    /** Fills the password dialog's fields (null leaves one as it is) and presses OK. */
    private static void passOk(String first, String second) {
        // With null, the first field keeps what the dialog put there, such as the prefilled,
        // disabled current password in the enable flow; the second field is always overwritten.
        if (first != null) field(0).setText(first);
        field(1).setText(second);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Each character must be a digit: any other makes c - '0' fall outside KEYS and throws
     * ArrayIndexOutOfBoundsException. For example, "12" taps KEYS[1] and then KEYS[2], then OK, so
     * each call is one complete attempt.
     */
    private static void pin(Dialog pad, String p) {
        for (char c : p.toCharArray()) pad.findViewById(KEYS[c - '0']).performClick();
        pad.findViewById(R.id.pass_tv_ok).performClick();
        idle();
    }

    /** Leaves the app and comes back after ms. */
    private void away(long ms) throws InterruptedException {
        // Pause and stop play leaving the app. Thread.sleep lets real time pass rather than
        // Robolectric's clock, and the lock-interval test relies on that, before restart and
        // resume bring the activity back.
        controller.pause().stop();
        Thread.sleep(ms);
        controller.restart().resume();
        idle();
    }

    /**
     * Registers a made-up activity for https VIEW intents with the package manager shadow, so link
     * taps resolve to it. Before this call, the privacy row shows a dialog instead, as
     * linksOpenTheirPagesAndScreens checks.
     */
    private static void browser() {
        ComponentName cn = new ComponentName("b.r", "b.r.Browser");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("https");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cn);
        pm.addIntentFilterForActivity(cn, f);
    }

    /** The next intent the activity started, unwrapped from a chooser. */
    private Intent next() {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails the test when the tap started nothing.
        assertNotNull(i);
        // A share may be wrapped in ACTION_CHOOSER, which carries the real intent in EXTRA_INTENT,
        // so callers check the true target either way.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    /**
     * Moves the looper's clock forward by ms and runs whatever falls due, so animations and
     * delayed posts finish without real waiting.
     */
    private static void waitFor(Looper l, long ms) {
        shadowOf(l).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void settingsRowsStoreTheChoiceAndShowIt() {
        settings();
        click(R.id.showFileExtContainer);
        item(s(R.string.yes));
        assertTrue(prefs().get_show_file_ext());
        assertEquals(s(R.string.yes), row(R.id.showFileExt));
        click(R.id.fontSizeContainer);
        item(s(R.string.big));
        assertEquals(2, prefs().get_io_font_size_index());
        assertEquals(s(R.string.big), row(R.id.fontSize));
        // The memory-limit row first shows a dialog that must be confirmed; the list holding 200
        // appears only after OK.
        click(R.id.memoryLimitContainer);
        press(AlertDialog.BUTTON_POSITIVE);
        item("200");
        assertEquals(200, prefs().get_internal_memory_limit_mbytes());
        assertTrue(row(R.id.memoryLimit).startsWith("200 "));
        click(R.id.backupReminderContainer);
        item("7");
        assertTrue(row(R.id.backupReminder).contains("7 " + s(R.string.days)));

        // Picking a theme recreates the activity. The old reference proves that a new instance
        // came, and a is read again from controller so later calls reach it.
        TotalActivity old = a;
        click(R.id.themesContainer);
        item("Dark");
        a = controller.get();
        assertNotSame(old, a);
        assertEquals(1, ThemeUtil.getThemeId(a));
        assertEquals(0xFF263238, ThemeUtil.getAttrColor(a, R.attr.myColorBackgroundAppBar));
        assertEquals("Dark", row(R.id.themes));

        // With the menu at the bottom, this first inner child of the fragment's root has no cancel
        // button. After the menu moves to the top, the same position holds the bar with cancel,
        // which shows that the layout order changed.
        View body = ((ViewGroup) ((ViewGroup) view(R.id.at_fl_act)).getChildAt(0)).getChildAt(0);
        assertNull(body.findViewById(R.id.cancel));
        click(R.id.menuLocationContainer);
        item(s(R.string.top));
        a = controller.get();
        assertTrue(prefs().get_menu_location_top());
        View bar = ((ViewGroup) ((ViewGroup) view(R.id.at_fl_act)).getChildAt(0)).getChildAt(0);
        assertNotNull(bar.findViewById(R.id.cancel));
        assertEquals(s(R.string.top), row(R.id.menuLocation));

        // Both cancel and Back leave Settings for the notes list.
        click(R.id.cancel);
        assertTrue(frag() instanceof IOFragment);
        settings();
        a.onBackPressed();
        idle();
        assertTrue(frag() instanceof IOFragment);
    }

    @Test
    public void linksOpenTheirPagesAndScreens() {
        settings();
        assertEquals(View.VISIBLE, view(R.id.privacy_policyContainer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.proContainer).getVisibility());
        // With no browser registered yet, the privacy row falls back to a dialog with the policy
        // text.
        click(R.id.privacy_policyContainer);
        assertTrue(dlg().contains(s(R.string.help_no_account)));
        dialog().dismiss();
        browser();
        click(R.id.privacy_policyContainer);
        assertEquals(Uri.parse("https://policy.example/privacy-policy"), next().getData());
        click(R.id.proContainer);
        assertEquals(s(R.string.help_safenote_link_market), next().getDataString());
        click(R.id.appsContainer);
        assertEquals(s(R.string.help_all_apps_link_market), next().getDataString());
        click(R.id.shareContainer);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(s(R.string.help_lite_app_link_browser)));
        // Back returns from Backup to Settings so that the help row can be tapped.
        click(R.id.backupContainer);
        assertTrue(frag() instanceof BackupFragment);
        a.onBackPressed();
        idle();
        click(R.id.helpContainer);
        assertTrue(frag() instanceof HelpFragment);
    }

    @Test
    public void passwordWithConfirmRulesThenChangeReencryptsEveryNote() throws Exception {
        // x is written with a different last argument ("9") than a and d/b ("1"). Its bytes are
        // saved so the test can show that the password change leaves x untouched while it lists x
        // in the finish dialog.
        File a1 = note(notes(), "a.txt", "one", "1"), b = note(notes(), "d/b.txt", "two", "1"), x = note(notes(), "x.txt", "other", "9");
        byte[] xBytes = XFile.readAllBytes(x);
        settings();
        click(R.id.enablePasswordContainer);
        // The first OK opens the password dialog, whose first field shows the current "1" and is
        // disabled.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", field(0).getText().toString());
        assertFalse(field(0).isEnabled());
        // A confirmation that differs is refused with wrong_pass, and the password stays off.
        passOk(null, "2");
        assertEquals(s(R.string.wrong_pass), toast());
        assertFalse(prefs().get_pass_enabled());
        click(R.id.enablePasswordContainer);
        press(AlertDialog.BUTTON_POSITIVE);
        passOk(null, "1");
        assertEquals(s(R.string.password_enabled), toast());
        assertTrue(prefs().get_pass_enabled());

        click(R.id.changePasswordContainer);
        press(AlertDialog.BUTTON_POSITIVE);
        // Empty fields are refused with the length message formatted with 1.
        passOk("", "");
        assertEquals(s(R.string.pass_length_must_be_more_then_x, 1), toast());
        click(R.id.changePasswordContainer);
        press(AlertDialog.BUTTON_POSITIVE);
        // New passwords that differ are refused, and the stored password stays "1".
        passOk("77", "78");
        assertEquals(s(R.string.wrong_pass), toast());
        assertEquals("1", prefs().get_pass());
        click(R.id.changePasswordContainer);
        press(AlertDialog.BUTTON_POSITIVE);
        passOk("77", "77");
        assertEquals(s(R.string.pass_changed), toast());
        assertEquals("77", prefs().get_pass());
        // Re-encryption finishes in the background, so this polls up to 100 times at 100 ms until
        // the finish text shows in the dialog.
        for (int i = 0; i < 100 && !dlg().contains(s(R.string.reencryption_finished)); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(dlg().contains(s(R.string.reencryption_finished)));
        // a and b, one in a subfolder, now open with 77 and keep their text, so the pass reaches
        // nested notes.
        assertTrue(dlg().contains("x.txt"));
        assertEquals("one", read(a1, "77"));
        assertEquals("two", read(b, "77"));
        assertArrayEquals(xBytes, XFile.readAllBytes(x));
    }

    @Test
    public void passwordRowTurnsOffAndTheLockIntervalRowFollows() {
        prefs().set_pass_enabled(true);
        start();
        // With the password on, start() opens on the pin pad, which must be unlocked with 1 before
        // Settings can be reached.
        pin((Dialog) dialog(), "1");
        settings();
        assertEquals(s(R.string.pass_enabled_description, s(R.string.on)), row(R.id.enablePassword));
        assertTrue(view(R.id.lockIntervalSecContainer).isEnabled());
        click(R.id.enablePasswordContainer);
        // Negative in the password row's dialog turns the password off, and the lock-interval row
        // is disabled along with it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().get_pass_enabled());
        assertEquals(s(R.string.pass_enabled_description, s(R.string.off)), row(R.id.enablePassword));
        assertFalse(view(R.id.lockIntervalSecContainer).isEnabled());
    }

    @Test
    public void startWithPasswordShowsThePadAndOnlyTheRightPinOpens() {
        prefs().set_pass_enabled(true);
        start();
        Dialog pad = dialog();
        assertTrue(pad.isShowing());
        assertTrue(texts(pad.getWindow().getDecorView()).startsWith(s(R.string.enter_pass)));
        // A wrong pin keeps the pad open and puts wrong_pass into the prompt; the right pin then
        // closes it and clears mIsPassLocked.
        pin(pad, "12");
        assertTrue(pad.isShowing());
        assertEquals(s(R.string.wrong_pass), ((TextView) pad.findViewById(R.id.pass_tv_prompt)).getText().toString());
        pin(pad, "1");
        assertFalse(pad.isShowing());
        assertFalse(a.mPassLock.mIsPassLocked);
    }

    @Test
    public void lockIntervalSetInSettingsLocksAfterThatLongAway() throws Exception {
        prefs().set_pass_enabled(true);
        start();
        Dialog pad = dialog();
        pin(pad, "1");
        // Before any interval is set, 1.2 s away does not lock again: the same pad object is still
        // the latest dialog.
        away(1200);
        assertSame(pad, dialog());
        settings();
        click(R.id.lockIntervalSecContainer);
        item("1");
        assertEquals(1, prefs().get_lock_interval());
        assertTrue(row(R.id.lockIntervalSec).startsWith("1 " + s(R.string.seconds)));
        // With a 1 s interval, 1.2 s away goes past it, so a new pad shows and the activity is
        // locked again.
        away(1200);
        assertNotSame(pad, dialog());
        assertTrue(dialog().isShowing());
        assertTrue(a.mPassLock.mIsPassLocked);
        // one Back on the pad is handed to the app once, and leaves it
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Reads Robolectric's captured log for tag TotalActivity, so the check depends on the
        // activity logging exactly onBackPressed.
        assertEquals(1, ShadowLog.getLogsForTag("TotalActivity").stream().filter(l -> l.msg.equals("onBackPressed")).count());
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockNowFromTheListEnablesThePasswordAndLocks() {
        start();
        click(R.id.dirs_passlock);
        // With no password yet, the lock button first asks to enable one through a confirmation
        // and then the password dialog; the pad shows right after.
        press(AlertDialog.BUTTON_POSITIVE);
        passOk(null, "1");
        assertTrue(prefs().get_pass_enabled());
        Dialog pad = dialog();
        assertTrue(pad.isShowing());
        pin(pad, "1");
        assertFalse(pad.isShowing());
        // Once the password is enabled, the button locks at once: a new pad shows with no dialog
        // before it.
        click(R.id.dirs_passlock);
        assertNotSame(pad, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void rotationKeepsFolderLastEntryAndLock() throws Exception {
        File dir = new File(notes(), "dd");
        dir.mkdirs();
        prefs().set_pass_enabled(true);
        start();
        Dialog pad = dialog();
        // Recreating the activity while it is locked must show a new pad object on the new
        // activity.
        controller.recreate();
        a = controller.get();
        idle();
        Dialog pad2 = dialog();
        assertNotSame(pad, pad2);
        assertTrue(pad2.isShowing());
        pin(pad2, "1");
        // Opens the first row of the list, which the checks below show is dd.
        click(((ListView) view(R.id.dirs_lv)).getChildAt(0));
        controller.recreate();
        a = controller.get();
        idle();
        // Once unlocked, recreation brings no new pad, and the folder, the last clicked entry and
        // the path row all survive it.
        assertSame(pad2, dialog());
        assertEquals(dir, a.mCurDir);
        assertEquals(dir, a.mLastClickedEntry);
        assertEquals("/dd", row(R.id.dirs_path));
    }

    @Test
    public void selfDestructWarnsAtTheSetCountAndWipesAtTheMaximum() throws Exception {
        File n = note(notes(), "a.txt", "x", "1");
        settings();
        click(R.id.selfDestructContainer);
        Dialog sd = dialog();
        // Turns self-destruct on, sets the maximum to 10 guesses and the warning to 3, then
        // confirms with OK.
        sd.findViewById(R.id.dlg_self_destruct_enable).performClick();
        click(sd.findViewById(R.id.dlg_self_destruct_bn_max_guess));
        item("10");
        click(sd.findViewById(R.id.dlg_self_destruct_bn_n_guess_left_warn));
        item("3");
        ((AlertDialog) sd).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().get_self_destruct_enable());
        assertEquals(10, prefs().get_self_destruct_max_guess());
        assertEquals(3, prefs().get_self_destruct_n_guess_before_warn());
        assertEquals(s(R.string.on), row(R.id.selfDestruct));
        // Setting a warning count also leaves the warn-show box checked.
        assertTrue(((CheckBox) sd.findViewById(R.id.dlg_self_destruct_warn_show)).isChecked());

        click(R.id.pass_lock);
        press(AlertDialog.BUTTON_POSITIVE);
        passOk(null, "1");
        Dialog pad = dialog();
        // After two wrong pins the pad is still the latest dialog. The third wrong pin reaches the
        // warning count of 3, and the warning shows 10 - 3 = 7.
        pin(pad, "5");
        pin(pad, "5");
        assertSame(pad, dialog());
        pin(pad, "5");
        assertTrue(dlg().contains(s(R.string.self_destruct_warn, 7)));
        // Wrong tries 4 to 9 make nine failures while the note still exists; the tenth reaches the
        // maximum and wipes it.
        for (int i = 4; i < 10; i++) pin(pad, "5");
        assertTrue(n.exists());
        pin(pad, "5");
        assertFalse(n.exists());
        // Only the contents go: the notes folder stays, pin 1 still unlocks, and the list comes up
        // empty.
        assertTrue(notes().isDirectory());
        assertTrue(toast().startsWith(s(R.string.self_destruct_begin)));
        pin(pad, "1");
        assertFalse(pad.isShowing());
        assertTrue(frag() instanceof IOFragment);
        assertEquals(0, ((ListView) view(R.id.dirs_lv)).getAdapter().getCount());
    }

    @Test
    public void helpSectionsOpenCloseAndLinkOut() {
        settings();
        click(R.id.helpContainer);
        browser();
        // Opening and closing a section animate, so the main looper is moved 2 s after each header
        // tap before isOpened is read.
        ExpandableLayout el = (ExpandableLayout) view(R.id.el9);
        assertFalse(el.isOpened());
        el.getHeaderLayout().performClick();
        waitFor(Looper.getMainLooper(), 2000);
        assertTrue(el.isOpened());
        assertEquals(View.VISIBLE, el.getContentLayout().getVisibility());
        el.getContentLayout().findViewById(R.id.button1).performClick();
        assertEquals(s(R.string.help_all_apps_link_market), next().getDataString());
        el.getHeaderLayout().performClick();
        waitFor(Looper.getMainLooper(), 2000);
        assertFalse(el.isOpened());
        click(R.id.emailToDeveloper);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(s(R.string.flavor_app_name)));
        click(R.id.cancel);
        assertTrue(frag() instanceof SettingsFragment);
    }

    @Test
    public void updatesScreenCopiesDataToProAndCloses() throws Exception {
        note(notes(), "a.txt", "one", "1");
        start();
        // Two Backs from the notes list land on the updates screen instead of leaving the app.
        a.onBackPressed();
        idle();
        a.onBackPressed();
        idle();
        assertTrue(frag() instanceof AdOldUpdatesFragment);
        assertTrue(row(R.id.updates).length() > 0);
        browser();
        click(R.id.dlg_help_go_pro_link);
        assertEquals(s(R.string.help_safenote_link_market), next().getDataString());
        click(R.id.dlg_help_copy_data_to_pro);
        Intent send = null;
        // The copy runs in the background, so the send intent is polled for about ten seconds.
        for (int i = 0; i < 100 && (send = shadowOf(a).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share goes to the Pro package, and its stream names a file in the temp dir whose
        // name contains PS; the first two bytes, PK, are the zip signature.
        assertEquals("ru.dalvilix.safenote", send.getPackage());
        Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(u.getLastPathSegment().contains("PS"));
        byte[] zip = XFile.readAllBytes(new File(AppPrefs.getTempDir_force(a), u.getLastPathSegment()));
        assertEquals("PK", new String(zip, 0, 2, "US-ASCII"));
        click(R.id.dlg_help_close);
        assertTrue(a.isFinishing());
    }

    @Test
    public void adActivityShowsSharedTextAndSwitchesPanels() {
        Intent in = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        ActivityController<AdActivity> c = Robolectric.buildActivity(AdActivity.class, in).setup();
        AdActivity x = c.get();
        assertEquals("hello", ((TextView) x.findViewById(R.id.text)).getText().toString());
        // A new intent to the live activity replaces the shown text, and the loop after it checks
        // that no log line contains the shared text.
        c.newIntent(new Intent(in).putExtra(Intent.EXTRA_TEXT, "again"));
        assertEquals("again", ((TextView) x.findViewById(R.id.text)).getText().toString());
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg.contains("again"));
        // Both the folder icon and its name switch from panel _1 to panel _2, and cancel_pass
        // switches back, with 1 s of looper time for each change.
        for (int id : new int[]{R.id.folder, R.id.folderName}) {
            x.findViewById(id).performClick();
            waitFor(Looper.getMainLooper(), 1000);
            assertEquals(View.INVISIBLE, x.findViewById(R.id._1).getVisibility());
            assertEquals(View.VISIBLE, x.findViewById(R.id._2).getVisibility());
            x.findViewById(R.id.cancel_pass).performClick();
            waitFor(Looper.getMainLooper(), 1000);
            assertEquals(View.VISIBLE, x.findViewById(R.id._1).getVisibility());
            assertEquals(View.INVISIBLE, x.findViewById(R.id._2).getVisibility());
        }
    }
}
