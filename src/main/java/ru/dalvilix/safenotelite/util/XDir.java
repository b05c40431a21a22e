/*
 * Creates, deletes, counts and walks folder trees of java.io.File entries. Every walk goes through
 * list, which turns the null from listFiles (for a file, a missing path or an unreadable folder)
 * into an empty array, so the recursion stops there instead of failing. ICrypto is the callback
 * that XFile.copy and XFile.move call to turn one file into the bytes they write.
 */
package ru.dalvilix.safenotelite.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dalvilix.safenotelite.controller.FileInfo;

/**
 * Directory helpers. The walks go depth-first; a callback returning false stops them.
 */
public class XDir {

    /**
     * Turns a file into the bytes to write (encrypted, decrypted, ...); null = not processed.
     */
    public interface ICrypto {
        /**
         * It may throw whatever the transformation throws. XFile.copy treats a null result as a
         * failure and then writes nothing.
         */
        byte[] cryptoRun(File file) throws Exception;

        List<File> getNotDecryptedFiles();

        int getDecryptedFilesCount();

        boolean isCancel();

        void setCancel();
    }

    /**
     * Succeeds when the folder already exists, and mkdirs also makes any missing parents. A plain
     * file at the path makes it throw.
     */
    public static void create(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
    }

    /**
     * Deletes the entry with everything inside it. A missing path is left alone.
     */
    public static void delete(File f) throws IOException {
        // Children go first because File.delete removes only empty folders. If one delete fails
        // part way, the entries already removed stay removed.
        for (File c : list(f)) delete(c);
        if (f.exists() && !f.delete()) throw new IOException("Cannot delete " + f);
    }

    private static File[] list(File dir) {
        File[] l = dir.listFiles();
        return l == null ? new File[0] : l;
    }

    public static boolean isDirectory(File f) {
        return f.isDirectory();
    }

    public static File combine(File dir, String name) {
        return new File(dir, name);
    }

    public static int countFilesInEntries(List<File> entries) {
        int n = 0;
        for (File f : entries) n += countFilesInEntry(f);
        return n;
    }

    public static int countFilesInEntry(File f) {
        // A file or a missing path counts as 1 and an empty folder counts 0, so a folder holding
        // a.txt and sub/b.txt gives 2.
        if (!f.isDirectory()) return 1;
        int n = 0;
        for (File c : list(f)) n += countFilesInEntry(c);
        return n;
    }

    public static int countDirsInEntries(List<File> entries) {
        int n = 0;
        for (File f : entries) {
            // Each folder counts itself plus the folders below it, so d with d/x and d/x/y gives
            // 3; files add nothing.
            if (f.isDirectory()) n += 1 + countDirsInEntries(Arrays.asList(list(f)));
        }
        return n;
    }

    /**
     * Counts everything below dir (files and folders), dir itself not counted.
     */
    public static long countEntriesWithSubEntries(File dir) {
        long n = 0;
        for (File c : list(dir)) n += 1 + countEntriesWithSubEntries(c);
        return n;
    }

    /**
     * Calls fn for every file below dir.
     */
    public static boolean forEachFile(File dir, Function<File, Boolean> fn) {
        for (File c : list(dir)) {
            // A false from fn at any depth returns false through every level at once, so no later
            // file is visited.
            if (!(c.isDirectory() ? forEachFile(c, fn) : fn.apply(c))) return false;
        }
        return true;
    }

    /**
     * Calls fn for the direct children of dir.
     */
    public static void forEach1stLevelOnly(File dir, Function<File, Boolean> fn) {
        // Files and folders are passed alike, and the first false ends the loop.
        for (File c : list(dir)) if (!fn.apply(c)) return;
    }

    public static boolean equalsPath(File a, File b) {
        return a.getAbsolutePath().equals(b.getAbsolutePath());
    }

    /**
     * True when cand lies inside parent; parent itself is not its own sub path.
     */
    public static boolean subPath(File parent, File cand) {
        // The added separator keeps "/a/bc" from counting as inside "/a/b". The paths are compared
        // as absolute strings and are never resolved.
        return cand.getAbsolutePath().startsWith(parent.getAbsolutePath() + File.separator);
    }

    /**
     * The folders below root, depth-first, each with its level (root's + 1 per step). Folders in
     * excl are left out with everything inside them.
     */
    public static List<FileInfo> listDirs_IncludingSubDirs_ExcludingDirAndSubDirs(FileInfo root, List<File> excl) {
        List<FileInfo> r = new ArrayList<>();
        for (File c : list(root.dFile)) {
            // excl.contains uses File.equals, so an excluded folder must be given with the same
            // path string that listFiles produces.
            if (!c.isDirectory() || excl.contains(c)) continue;
            FileInfo fi = new FileInfo(c, root.level + 1);
            r.add(fi);
            // Adding a folder's subtree right after the folder itself keeps the list in
            // depth-first order.
            r.addAll(listDirs_IncludingSubDirs_ExcludingDirAndSubDirs(fi, excl));
        }
        return r;
    }
}
