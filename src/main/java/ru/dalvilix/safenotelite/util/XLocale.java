/*
 * Tells whether the default locale's language code is "ru".
 */
package ru.dalvilix.safenotelite.util;

import java.util.Locale;

public class XLocale {
    /**
     * True when the device language is Russian.
     */
    public static boolean isRu() {
        return "ru".equals(Locale.getDefault().getLanguage());
    }
}
