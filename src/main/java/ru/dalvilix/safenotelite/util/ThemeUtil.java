/*
 * Applies a stored theme index to activities and reads colours and drawables from the theme in
 * force. Activities call setTheme before building any views, because the views take their styles
 * from the theme set at that moment. setThemeId only saves a new index, so the screen changes only
 * after recreateTheme restarts the activity and setTheme runs again. The colour getters read
 * whatever theme the given context carries.
 */
package ru.dalvilix.safenotelite.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.vs.image.ImageUtil;

import ru.dalvilix.safenotelite.R;

/**
 * The theme id is the index into THEMES and NAMES, kept in its own preferences (default 0). Colours
 * are read from the attributes of the context's theme.
 */
public class ThemeUtil {
    /**
     * THEMES and NAMES must keep the same length and order, so index 1 means both AppTheme_Dark
     * and "Dark".
     */
    private static final int[] THEMES = {R.style.AppTheme_Blue, R.style.AppTheme_Dark, R.style.AppTheme_Purple};
    private static final String[] NAMES = {"Blue", "Dark", "Purple"};
    private static final String PREFS = "theme";

    /**
     * Must run before super.onCreate and setContentView.
     */
    public static void setTheme(Activity a) {
        // The stored id must be 0, 1 or 2, because any other value throws
        // ArrayIndexOutOfBoundsException here and in getCurrentThemeName.
        a.setTheme(THEMES[getThemeId(a)]);
    }

    public static void recreateTheme(Activity a) {
        a.recreate();
    }

    public static int getThemeId(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("id", 0);
    }

    public static void setThemeId(Context c, int id) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("id", id).apply();
    }

    public static String[] getThemeNames(Activity a) {
        return NAMES;
    }

    public static String getCurrentThemeName(Activity a) {
        return NAMES[getThemeId(a)];
    }

    public static int getAttrColor(Context c, int attr) {
        TypedArray ta = c.obtainStyledAttributes(new int[]{attr});
        // Black comes back when the theme does not define the attribute. recycle hands the array
        // back to the framework, so ta must not be used after it.
        int color = ta.getColor(0, Color.BLACK);
        ta.recycle();
        return color;
    }

    public static int getTextColor(Context c) {
        return getAttrColor(c, android.R.attr.textColorPrimary);
    }

    public static int getButtonTextColor(Context c) {
        return getAttrColor(c, R.attr.colorAccent);
    }

    public static void setImageViewColor(Context c, ImageView iv, int color) {
        ImageUtil.setImageViewColor(iv, color);
    }

    public static Drawable getDrawable(Context c, int id) {
        return ContextCompat.getDrawable(c, id);
    }

    public static boolean screenIsPortrait(Activity a) {
        return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
