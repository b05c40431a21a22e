/*
 * Reads and writes whole files as byte arrays and classifies files by extension. copy and move
 * read the source fully into memory and write it in one go, either unchanged or as an ICrypto
 * turns it. They refuse an existing target unless overwrite is set. move deletes the source only
 * after that write has succeeded. All name helpers split at the last dot.
 */
package ru.dalvilix.safenotelite.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Names: "a.txt" has the extension "txt" (no dot) and the base name "a".
 */
public class XFile {

    public static File combine(File dir, String name) {
        return new File(dir, name);
    }

    public static void write(File f, byte[] data) throws IOException {
        // FileOutputStream truncates an existing file, and try-with-resources closes the stream
        // even when the write throws.
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    public static void write(InputStream in, File f) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) {
            copy(in, out);
        }
    }

    public static byte[] readAllBytes(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop. Each pass writes only the
        // n bytes just read.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    /**
     * Deletes a file. A directory or a missing path is left alone.
     */
    public static void delete(File f) throws IOException {
        if (f.isFile() && !f.delete()) throw new IOException("Cannot delete " + f);
    }

    public static void copy(File src, File dst, boolean overwrite) throws IOException {
        write(dst, readAllBytes(src), overwrite);
    }

    /**
     * Writes crypto.cryptoRun(src) to dst. A null result (file not processed) throws.
     */
    public static void copy(File src, File dst, boolean overwrite, XDir.ICrypto crypto) throws Exception {
        byte[] data = crypto.cryptoRun(src);
        // Throwing before any write leaves dst untouched.
        if (data == null) throw new Exception("File not processed: " + src);
        write(dst, data, overwrite);
    }

    public static void move(File src, File dst, boolean overwrite, XDir.ICrypto crypto) throws Exception {
        copy(src, dst, overwrite, crypto);
        // This line is reached only after the copy succeeded, so a failed copy keeps the source. A
        // folder given as src is not removed by XFile.delete.
        delete(src);
    }

    private static void write(File dst, byte[] data, boolean overwrite) throws IOException {
        // The check covers folders too, so any existing entry at dst is refused.
        if (!overwrite && dst.exists()) throw new IOException("Already exists: " + dst);
        write(dst, data);
    }

    public static String getExtension(File f) {
        return getExtension(f.getName());
    }

    public static String getExtension(String name) {
        int i = name.lastIndexOf('.');
        // "archive.tar.gz" gives "gz", "a." gives "", and a name without a dot gives "".
        return i < 0 ? "" : name.substring(i + 1);
    }

    public static String getFileNameWithoutExtension(File f) {
        return getFileNameWithoutExtension(f.getName());
    }

    public static String getFileNameWithoutExtension(String name) {
        int i = name.lastIndexOf('.');
        // With the same split, "archive.tar.gz" gives "archive.tar" and ".hidden" gives "".
        return i < 0 ? name : name.substring(0, i);
    }

    /**
     * prefix + a unique part, plus "." + ext when ext is non-empty.
     */
    public static String getUniqueName(String prefix, String ext) {
        return prefix + XIO.getUniqueName() + (ext.isEmpty() ? "" : "." + ext);
    }

    public static boolean isFile(File f) {
        return f.isFile();
    }

    public static boolean isHtmlFile(File f) {
        return hasExtension(f, "html", "htm");
    }

    public static boolean isImageFile(File f) {
        return hasExtension(f, "jpg", "jpeg", "png", "gif", "bmp", "webp");
    }

    public static boolean isTxtFile(File f) {
        return hasExtension(f, "txt");
    }

    private static boolean hasExtension(File f, String... exts) {
        String e = getExtension(f);
        // Case is ignored, so "Photo.PNG" counts as an image. A folder with a matching name does
        // not count, because the result is isFile.
        for (String x : exts) if (x.equalsIgnoreCase(e)) return f.isFile();
        return false;
    }

    public static byte[] decrypt(File f, String key) throws Exception {
        return XCrypto.decryptB2B(readAllBytes(f), key);
    }

    public static FileOutputStream createFileForOutput(File f) throws IOException {
        return new FileOutputStream(f);
    }
}
