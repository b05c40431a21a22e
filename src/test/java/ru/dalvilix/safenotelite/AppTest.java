/*
 * Base for Robolectric tests that drive the whole app. start runs TotalActivity through its
 * lifecycle and keeps it in a, which view and click(int) then use. note and read write and check
 * note files with XCrypto, and prefs opens the app's settings. start, click and press all end with
 * idle, so background results have arrived before the test checks.
 */
package ru.dalvilix.safenotelite;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XFile;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the app as the launcher does and taps through it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<TotalActivity> controller;
    /**
     * Set by start and null until then, so view and click(int) need a started activity.
     */
    protected TotalActivity a;

    /** Launches TotalActivity through the launcher intent, with MyApplication already created. */
    protected TotalActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches TotalActivity with the intent another app (or the launcher) sends. */
    protected TotalActivity start(Intent i) {
        freshFileProvider();
        // setup drives create, start, postCreate, resume and visible in that order.
        controller = Robolectric.buildActivity(TotalActivity.class, i).setup();
        a = controller.get();
        idle();
        return a;
    }

    /** FileProvider caches its roots statically, and each test has its own data folders. */
    private static void freshFileProvider() {
        try {
            // sCache is private, so it is reached by reflection. A missing field fails the test
            // with an AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until work handed to background threads (Rx io) has come back. */
    protected static void idle() {
        // Thirty rounds with 10 ms sleeps give background threads about 300 ms to post their
        // results; work that takes longer is not waited for. The final idle runs whatever the last
        // sleep let in.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignore) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static File notes() throws Exception {
        return AppPrefs.getNotesDir(RuntimeEnvironment.getApplication());
    }

    /** Writes a note under dir (its folders made), encrypted with pass; a null pass writes it plain. */
    protected static File note(File dir, String name, byte[] plain, String pass) throws Exception {
        File f = new File(dir, name);
        // mkdirs lets a nested name such as "a/b/n.txt" be written.
        f.getParentFile().mkdirs();
        XFile.write(f, pass == null ? plain : XCrypto.encryptB2B(plain, pass));
        return f;
    }

    protected static File note(File dir, String name, String text, String pass) throws Exception {
        return note(dir, name, text.getBytes(StandardCharsets.UTF_8), pass);
    }

    /** A note encrypted with the stored password. */
    protected static File note(File dir, String name, String text) throws Exception {
        return note(dir, name, text, prefs().get_pass());
    }

    protected static String read(File f, String pass) throws Exception {
        // The bytes are decoded as UTF-8, matching how note encodes text.
        return new String(XCrypto.decryptB2B(XFile.readAllBytes(f), pass), StandardCharsets.UTF_8);
    }

    /** The text of a note encrypted with the stored password. */
    protected static String read(File f) throws Exception {
        return read(f, prefs().get_pass());
    }

    protected static AppPrefs prefs() {
        // Each call builds a fresh AppPrefs on the current application.
        return new AppPrefs(RuntimeEnvironment.getApplication());
    }

    protected View view(int id) {
        return a.findViewById(id);
    }

    protected void click(int id) {
        click(view(id));
    }

    /** A second passes first: the app's click listeners drop taps that come too soon. */
    protected static void click(View v) {
        // The paused looper's clock moves 1000 ms, past OCL's 500 ms window, before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        idle();
    }

    protected static Dialog dialog() {
        // The last dialog shown. press casts it to the androidx AlertDialog, so a platform dialog
        // throws ClassCastException there.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest AlertDialog. */
    protected static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        // Idling lets the work the button started finish before the test checks.
        idle();
    }

    /** All visible texts under v, one per line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so a visible
        // TextView "A" next to a gone group holding "B" gives "A\n".
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their text is collected, while empty texts
        // are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
