/*
 * Adds UTF-8 text reading and writing on top of the inherited byte methods, so text round-trips
 * the same way on every device.
 */
package com.vs.crypt.after9;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * ru.dalvilix.safenotelite.util.XFile plus UTF-8 text, for EncrypterMy.
 */
public class XFile extends ru.dalvilix.safenotelite.util.XFile {

    public static String readAllText(File f) throws IOException {
        return new String(readAllBytes(f), StandardCharsets.UTF_8);
    }

    public static void writeString(File f, String s) throws IOException {
        write(f, s.getBytes(StandardCharsets.UTF_8));
    }
}
