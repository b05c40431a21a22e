/*
 * Builds and unpacks password-protected zip archives with zip4j. Each call opens a fresh ZipFile
 * on the path with the password. Every added entry is encrypted with AES through params().
 */
package ru.dalvilix.safenotelite.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * Password zips (AES) through zip4j.
 */
public class XZip {

    /**
     * Adds the folder, as the single top-level entry, to zipOut.
     */
    public void addFolder(File folder, File zipOut, String pwd) throws Exception {
        zip(zipOut, pwd).addFolder(folder, params());
    }

    public void addFile(File file, File zipOut, String pwd) throws Exception {
        zip(zipOut, pwd).addFile(file, params());
    }

    /**
     * Extracts everything into destDir (created if missing). A wrong password throws.
     */
    public void unzipFileToFolder(File zip, File destDir, String pwd) throws Exception {
        zip(zip, pwd).extractAll(destDir.getPath());
    }

    private static ZipFile zip(File f, String pwd) {
        // A new ZipFile on each call, so nothing is held open between calls.
        return new ZipFile(f, pwd.toCharArray());
    }

    private static ZipParameters params() {
        ZipParameters p = new ZipParameters();
        // Both settings are needed, because the method alone does not switch encryption on.
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.AES);
        return p;
    }
}
