/*
 * Checks start-up settings and password storage under Robolectric. The first test reads the
 * defaults once the app has been created. It then changes some settings, runs Application.onCreate
 * again and expects the changes to stay. The second test checks that a stored password comes back
 * as set but is not saved as plain text.
 */
package ru.dalvilix.safenotelite;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.dalvilix.safenotelite.model.AppPrefs;
import ru.dalvilix.safenotelite.util.ThemeUtil;

import static org.junit.Assert.*;

public class AppStartTest extends AppTest {

    @Test
    public void firstLaunchAppliesDefaultsAndASecondStartKeepsChangedSettings() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppPrefs p = prefs();
        assertFalse(App.isFirstLaunch(c));
        assertFalse(p.get_pass_enabled());
        assertEquals(40, p.get_lock_interval());
        assertFalse(p.get_menu_location_top());
        assertFalse(p.get_show_file_ext());
        assertEquals(0, ThemeUtil.getThemeId(c));

        p.set_pass_enabled(true);
        p.set_menu_location_top(true);
        ThemeUtil.setThemeId(c, 1);
        // Calling onCreate again imitates the next start, so the defaults must not be applied over
        // the changed values.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(p.get_pass_enabled());
        assertTrue(p.get_menu_location_top());
        assertEquals(1, ThemeUtil.getThemeId(c));
    }

    @Test
    public void storedPasswordIsKeptEncryptedAndGivenBack() throws Exception {
        AppPrefs p = prefs();
        assertEquals("1", p.get_pass());
        p.set_pass("s3cret");
        assertEquals("s3cret", p.get_pass());
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("pass", "");
        // Reads the raw preferences value to show that the plain password is not stored as it is.
        assertFalse(stored.contains("s3cret"));
    }
}
