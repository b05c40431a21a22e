package ru.dalvilix.safenotelite;


import com.vs.crypt.after9.EncrypterMy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;
import ru.dalvilix.safenotelite.util.XZip;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CryptoIoTest {
    private static final String NOTE = "Заметка: PIN 1234\nline 2";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void noteBytesRoundTripAndWrongPasswordThrows() throws Exception {
        byte[] plain = NOTE.getBytes(StandardCharsets.UTF_8);
        byte[] enc = XCrypto.encryptB2B(plain, "secret");
        assertFalse(new String(enc, StandardCharsets.ISO_8859_1).contains("PIN 1234"));
        assertArrayEquals(plain, XCrypto.decryptB2B(enc, "secret"));
        try {
            XCrypto.decryptB2B(enc, "secreT");
            fail("wrong password decrypted");
        } catch (Exception expected) {
        }
    }

    @Test
    public void encrypterMyTextRoundTripAndWrongPasswordFails() throws Exception {
        String enc = EncrypterMy.encryptS2S(NOTE, "secret");
        assertFalse(enc.contains("PIN"));
        assertEquals(NOTE, EncrypterMy.decryptS2S(enc, "secret"));
        String wrong;
        try {
            wrong = EncrypterMy.decryptS2S(enc, "secreT");
        } catch (Exception expected) {
            return;
        }
        assertNotEquals(NOTE, wrong);
    }

    @Test
    public void safePathForFileNeverTakesATakenName() throws Exception {
        File dir = tmp.getRoot();
        assertEquals(new File(dir, "a.txt"), XIO.getSafePathForFile("a.txt", dir));
        XFile.write(new File(dir, "a.txt"), new byte[1]);
        XFile.write(new File(dir, "a_1.txt"), new byte[1]);
        assertEquals(new File(dir, "a_2.txt"), XIO.getSafePathForFile("a.txt", dir));
    }

    @Test
    public void zipRestoresOnlyWithItsPassword() throws Exception {
        File notes = tmp.newFolder("notes");
        XFile.write(new File(notes, "n.txt"), NOTE.getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "b.zip");
        new XZip().addFolder(notes, zip, "pw");
        File out = new File(tmp.getRoot(), "out");
        try {
            new XZip().unzipFileToFolder(zip, out, "wrong");
            fail("wrong zip password accepted");
        } catch (Exception expected) {
        }
        new XZip().unzipFileToFolder(zip, out, "pw");
        assertArrayEquals(NOTE.getBytes(StandardCharsets.UTF_8), XFile.readAllBytes(new File(out, "notes/n.txt")));
    }
}
