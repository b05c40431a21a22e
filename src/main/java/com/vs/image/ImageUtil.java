/*
 * Thin wrappers that parse a color string and tint an ImageView, SRC_ATOP painting the color over
 * the image's opaque pixels.
 */
package com.vs.image;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ImageUtil {
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    public static void setImageViewColor(ImageView iv, int color) {
        iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
