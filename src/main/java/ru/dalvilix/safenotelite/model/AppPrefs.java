/*
 * Keeps the app settings in the private SharedPreferences file "app_preferences", one typed getter
 * and setter per key. Each getter returns a fixed default while its key is unset. Setters write
 * synchronously with commit, except the backup URI, which uses apply. The password is stored
 * encrypted with XCrypto under PASS_CRYPT_KEY and decrypted on every read. The static helpers
 * place the notes and temp folders under the app files folder and create them before returning
 * them.
 */
package ru.dalvilix.safenotelite.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

import ru.dalvilix.safenotelite.controller.SortType;
import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XDir;
import ru.dalvilix.safenotelite.util.XIO;

@SuppressWarnings("unused")
public class AppPrefs {
    private static final String PASS_CRYPT_KEY = "1309";
    public static final int MIN_PASS_LENGTH = 1;
    private SharedPreferences appPrefs;

    public AppPrefs(Context ctx) {
        appPrefs = ctx.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Turns a path under the notes folder into one relative to it. With root "/f/notes",
     * "/f/notes/a/b.txt" becomes "/a/b.txt", the root itself becomes "/", and a path that does not
     * contain the root is returned unchanged.
     */
    public static String substRootFromPath(Activity ctx, File tmpf) throws Exception {
        String path_root = getNotesDir(ctx).getAbsolutePath();
        String path_f = tmpf.getAbsolutePath();
        if (path_root != null && path_f != null) {
            if (!path_f.contains(path_root)) return path_f;

            // The +1 skips the separator after the root, and the leading "/" is added back in its
            // place.
            if (!path_root.equals(path_f)) path_f = "/" + path_f.substring(path_root.length() + 1);
            else path_f = "/";
        }
        return path_f;
    }

    /**
     * Calls XDir.create each time, so a caller can write into the returned folder at once.
     */
    public static File getNotesDir(Context ctx) throws Exception {
        File rootDir = XIO.combine(XIO.getAppFilesDir(ctx), "notes");
        XDir.create(rootDir);
        return rootDir;
    }

    /**
     * Camera empties and recreates this folder around each photo, so nothing stored here lasts.
     */
    public static File getTempDir_force(Activity ctx) throws Exception {
        File temp_dir = XIO.combine(XIO.getAppFilesDir(ctx), "temp");
        XDir.create(temp_dir);
        return temp_dir;
    }

    public String get_app_version() {
        return appPrefs.getString("app_version", "0");
    }

    public void set_app_version(String version) {
        appPrefs.edit().putString("app_version", version).commit();
    }

    public String get_pass() throws Exception {
        // While no password is stored, the default is the encryption of "1", so the decrypted
        // result is "1". A stored value that cannot be decrypted makes this throw.
        String pass = appPrefs.getString("pass", XCrypto.encryptS2S("1", PASS_CRYPT_KEY));
        return XCrypto.decryptS2S(pass, PASS_CRYPT_KEY);
    }

    public void set_pass(String pass) throws Exception {
        // The plain password is never stored, only its XCrypto form under the same key that
        // get_pass uses.
        appPrefs.edit().putString("pass", XCrypto.encryptS2S(pass, PASS_CRYPT_KEY)).commit();
    }

    public int get_lock_interval() {
        // Defaults to 40 while unset.
        return appPrefs.getInt("lock_interval", 40);
    }

    public void set_lock_interval(int secs) {
        appPrefs.edit().putInt("lock_interval", secs).commit();
    }

    public float get_etkm_font_scale() {
        return appPrefs.getFloat("etkm_font_scale", 1.0f);
    }

    public void set_etkm_font_scale(float scale) {
        appPrefs.edit().putFloat("etkm_font_scale", scale).commit();
    }

    public String get_sort_type() {
        return appPrefs.getString("sort_type", SortType.getAZ());
    }

    public void set_sort_type(String selected_sort) {
        appPrefs.edit().putString("sort_type", selected_sort).commit();
    }

    public int get_self_destruct_n_guess_before_warn() {
        // The self-destruct defaults are a warning after 3 guesses, a limit of 100, a current
        // count of 0 and the feature off.
        return appPrefs.getInt("self_destruct_list_n_guess_before_warn", 3);
    }

    public void set_self_destruct_n_guess_before_warn(int value) {
        appPrefs.edit().putInt("self_destruct_list_n_guess_before_warn", value).commit();
    }

    public int get_self_destruct_max_guess() {
        return appPrefs.getInt("self_destruct_max_guess", 100);
    }

    public void set_self_destruct_max_guess(int value) {
        appPrefs.edit().putInt("self_destruct_max_guess", value).commit();
    }


    public boolean get_self_destruct_warn_show() {
        return appPrefs.getBoolean("self_destruct_warn_show", true);
    }

    public void set_self_destruct_warn_show(boolean value) {
        appPrefs.edit().putBoolean("self_destruct_warn_show", value).commit();
    }

    public boolean get_self_destruct_enable() {
        return appPrefs.getBoolean("self_destruct_enable", false);
    }

    public void set_self_destruct_enable(boolean value) {
        appPrefs.edit().putBoolean("self_destruct_enable", value).commit();
    }

    public int get_self_destruct_cur_guess() {
        return appPrefs.getInt("self_destruct_cur_guess", 0);
    }

    public void set_self_destruct_cur_guess(int value) {
        appPrefs.edit().putInt("self_destruct_cur_guess", value).commit();
    }

    public int get_io_font_size_index() {
        return appPrefs.getInt("io_font_size_index", 1);
    }

    public void set_io_font_size_index(int value) {
        appPrefs.edit().putInt("io_font_size_index", value).commit();
    }

    public long get_internal_memory_limit_mbytes() {
        // Defaults to 50 while unset.
        return appPrefs.getLong("internal_memory_limit_bytes", 50);
    }

    public void set_internal_memory_limit_mbytes(long value) {
        appPrefs.edit().putLong("internal_memory_limit_bytes", value).commit();
    }

    public boolean get_show_file_ext() {
        return appPrefs.getBoolean("show_file_ext", false);
    }

    public void set_show_file_ext(boolean value) {
        appPrefs.edit().putBoolean("show_file_ext", value).commit();
    }

    public boolean get_menu_location_top() {
        return appPrefs.getBoolean("menu_location_top", true);
    }

    public void set_menu_location_top(boolean value) {
        appPrefs.edit().putBoolean("menu_location_top", value).commit();
    }

    public boolean get_pass_enabled() {
        return appPrefs.getBoolean("pass_enabled", true);
    }

    public void set_pass_enabled(boolean value) {
        appPrefs.edit().putBoolean("pass_enabled", value).commit();
    }

    /**
     * Fixed at 1 and never stored; Camera accepts a photo result only for this request code.
     */
    public int get_c_camera_activity_result() {
        return 1;
    }

    public String get_last_backup_file_uri_as_string() {
        // Returns null until a backup URI has been saved.
        return appPrefs.getString("last_backup_file_uri_as_string",null);
    }

    public void set_last_backup_file_uri_as_string(Uri uri) {
        // A null uri writes a null string, which SharedPreferences treats as removing the key.
        // apply writes in the background, unlike the other setters.
        appPrefs.edit().putString("last_backup_file_uri_as_string",uri!=null? uri.toString():null).apply();
    }

}
