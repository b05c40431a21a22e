/*
 * Fills this LinearLayout with the view_shadow_top layout when it is built from XML. The only
 * constructor needs an AttributeSet, and init ignores it.
 */
package ru.dalvilix.safenotelite.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.dalvilix.safenotelite.R;

public class ShadowTop extends LinearLayout {
    private static final String TAG = "ShadowTop";

    public ShadowTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_shadow_top, this);
    }
}
