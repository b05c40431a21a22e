/*
 * Reads the screen size in pixels, for the current orientation, from the display metrics into a
 * Size whose fields callers may change.
 */
package ru.dalvilix.safenotelite.util.image;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ImageUtil {

    public static class Size {
        public int width;
        public int height;
    }

    /**
     * The screen size in pixels.
     */
    public static Size getScreenSize(Activity a) {
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        Size s = new Size();
        s.width = dm.widthPixels;
        s.height = dm.heightPixels;
        return s;
    }
}
