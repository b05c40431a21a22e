/*
 * Handles paths that may be files or folders: free names, renames, deletion and sizes. Both
 * getSafePath variants end in getSafePath, which tries numbered names until one is unused. Sizes
 * come from StatFs for the data partition or from summing file lengths down the tree. formatSize
 * turns a byte count into short text.
 */
package ru.dalvilix.safenotelite.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers for entries that may be files or folders, names and memory sizes.
 */
public class XIO {

    public static File combine(File dir, String name) {
        return new File(dir, name);
    }

    public static boolean exist(File f) {
        return f.exists();
    }

    /**
     * Replaces the characters a file name cannot hold: \ / : * ? " < > |
     */
    public static String replaceReservedSymbolsWith_(String name) {
        // In the regex the doubled backslash matches one backslash, so "a/b:c" becomes "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * A free path for the file name in dir: "a.txt", else "a_1.txt", "a_2.txt", ...
     */
    public static File getSafePathForFile(String name, File dir) {
        String ext = XFile.getExtension(name);
        // Only the last dot splits the name, so ".hidden" becomes an empty base with ".hidden",
        // and its first numbered variant is "_1.hidden".
        return getSafePath(dir, XFile.getFileNameWithoutExtension(name), ext.isEmpty() ? "" : "." + ext);
    }

    /**
     * A free path for the folder name in dir: "d", else "d_1", "d_2", ...
     */
    public static File getSafePathForDir(String name, File dir) {
        return getSafePath(dir, name, "");
    }

    private static File getSafePath(File dir, String base, String ext) {
        File f = combine(dir, base + ext);
        // With a.txt and a_1.txt present, i=1 is taken and i=2 gives a_2.txt. Any existing entry
        // counts as taken, whether it is a file or a folder.
        for (int i = 1; exist(f); i++) f = combine(dir, base + "_" + i + ext);
        return f;
    }

    public static String getUniqueName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Renames the entry within its folder.
     */
    public static void rename(File f, String newName) throws IOException {
        // renameTo reports failure only as false, which becomes an IOException here. newName is a
        // bare name placed beside f.
        if (!f.renameTo(combine(f.getParentFile(), newName)))
            throw new IOException("Cannot rename " + f + " to " + newName);
    }

    public static void delete(File f) throws IOException {
        XDir.delete(f);
    }

    public static File cloneEntry(File f) {
        return new File(f.getPath());
    }

    public static List<File> cloneEntries(List<File> l) {
        List<File> r = new ArrayList<>();
        for (File f : l) r.add(cloneEntry(f));
        return r;
    }

    public static File getAppFilesDir(Context ctx) {
        return ctx.getFilesDir();
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    private static StatFs internal() {
        // A new StatFs is built on each call, so every size reflects the partition as it is now.
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    public static long getMemorySize_InternalAvailable() {
        return internal().getAvailableBytes();
    }

    public static long getMemorySize_Entries(List<File> entries) {
        long n = 0;
        for (File f : entries) {
            File[] l = f.listFiles();
            // listFiles is null for a file or a missing path, which then adds its length (0 when
            // missing). A folder adds the sum of its children.
            n += l == null ? f.length() : getMemorySize_Entries(Arrays.asList(l));
        }
        return n;
    }

    public static String getMemorySize_InternalAvailable_Formated() {
        return formatSize(getMemorySize_InternalAvailable());
    }

    public static String getMemorySize_InternalTotal_Formated() {
        return formatSize(internal().getTotalBytes());
    }

    public static String getMemorySize_Entries_Formated(List<File> entries) {
        return formatSize(getMemorySize_Entries(entries));
    }

    /**
     * 512 gives "512 B", 1536 gives "1.5 KB", then MB, GB, ... (steps of 1024).
     */
    public static String formatSize(long size) {
        if (size < 1024) return size + " B";
        // e is the whole power of 1024 that fits in size, so 5242880 gives a ratio of 2.23, e=2
        // and "5.0 MB". Since size is at least 1024 here, e is at least 1 and charAt(e - 1) is
        // valid.
        int e = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", size / Math.pow(1024, e), "KMGTPE".charAt(e - 1));
    }
}
