/*
 * Finds a string's position in an array by equals; null matches null.
 */
package ru.dalvilix.safenotelite.util;

import java.util.Arrays;

public class XArrays {
    /**
     * The index of s in arr, or -1.
     */
    public static int findPosOf(String s, String[] arr) {
        return Arrays.asList(arr).indexOf(s);
    }
}
