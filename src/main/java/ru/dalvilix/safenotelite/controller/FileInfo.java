/*
 * Pairs a file with an integer level in two public mutable fields.
 */
package ru.dalvilix.safenotelite.controller;

import java.io.File;

public class FileInfo {

    public FileInfo(File dFile, int level) {
        this.dFile = dFile;
        this.level = level;
    }


    public File dFile;
    public int level;

}
