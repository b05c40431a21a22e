/*
 * Gives list actions their default look, while subclasses supply performAction and override
 * whatever differs.
 */
package ru.dalvilix.safenotelite.util.action;

import android.content.Context;

import ru.dalvilix.safenotelite.util.ThemeUtil;

/**
 * A list action: no icon, an empty name, not a divider, tinted with the theme text colour.
 */
public abstract class BaseAction implements Action<Object> {

    public int getIcon() {
        return 0;
    }

    public CharSequence getName() {
        return "";
    }

    public boolean isDivider() {
        return false;
    }

    /**
     * -1 means no tint.
     */
    public int getIconColor(Context ctx) {
        // The default always tints with the theme text colour and never returns -1, so a subclass
        // must return -1 itself to leave its icon untinted.
        return ThemeUtil.getTextColor(ctx);
    }

    public int getTextColor(Context ctx) {
        return ThemeUtil.getTextColor(ctx);
    }
}
