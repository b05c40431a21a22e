/*
 * Checks the note crypto and file helpers on real files in a JUnit temporary folder, under
 * Robolectric so the storage copies get an Android context and a main looper. Each test stands
 * alone: it either round-trips a sample note through one cipher API or builds files in the
 * temporary folder and checks what the helper under test leaves behind. Wrong passwords and
 * damaged input must fail by throwing, except in the one cipher test where a wrong password may
 * instead return different text.
 */
package ru.dalvilix.safenotelite;


import android.content.Context;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.vs.crypt.after9.EncrypterMy;
import com.vs.crypt.after9.FileDecoder;
import com.vs.io.saf.SAF_copyEntryToDir;
import com.vs.io.saf.SAF_copyEntryToDirAsync_2;
import com.vs.io.saf.SAF_copyEntryToDirAsync_2.R1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dalvilix.safenotelite.util.XCrypto;
import ru.dalvilix.safenotelite.util.XFile;
import ru.dalvilix.safenotelite.util.XIO;
import ru.dalvilix.safenotelite.util.XZip;

import io.reactivex.observers.DisposableObserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CryptoIoTest {
    /**
     * Mixes Cyrillic text, a line break and a recognisable substring, so round trips exercise
     * multibyte UTF-8 and the ciphertext can be searched for the plaintext.
     */
    private static final String NOTE = "Заметка: PIN 1234\nline 2";

    /**
     * A fresh folder for each test, deleted afterwards, so files from one test never appear in
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void noteBytesRoundTripAndWrongPasswordThrows() throws Exception {
        byte[] plain = NOTE.getBytes(StandardCharsets.UTF_8);
        byte[] enc = XCrypto.encryptB2B(plain, "secret");
        // ISO-8859-1 maps every byte to exactly one char, so this searches the raw ciphertext
        // bytes without any decoding errors.
        assertFalse(new String(enc, StandardCharsets.ISO_8859_1).contains("PIN 1234"));
        assertArrayEquals(plain, XCrypto.decryptB2B(enc, "secret"));
        try {
            // Changing one letter of the password must make decryption throw rather than return
            // bytes.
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
        // A wrong password may either throw, which ends the test as a pass, or return text that
        // must differ from the note.
        String wrong;
        try {
            wrong = EncrypterMy.decryptS2S(enc, "secreT");
        } catch (Exception expected) {
            return;
        }
        assertNotEquals(NOTE, wrong);
    }

    @Test
    public void fileDecoderFailsOnACutFile() throws Exception {
        File plain = tmp.newFile(), enc = tmp.newFile(), out = tmp.newFile();
        XFile.write(plain, NOTE.getBytes(StandardCharsets.UTF_8));
        EncrypterMy.encryptF2F("secret", plain, enc);
        new FileDecoder("secret", enc, out).decode();
        assertArrayEquals(NOTE.getBytes(StandardCharsets.UTF_8), XFile.readAllBytes(out));
        byte[] b = XFile.readAllBytes(enc);
        // Drops the last 5 bytes of the ciphertext; decoding the cut file must then throw rather
        // than write out a partial note.
        XFile.write(enc, Arrays.copyOf(b, b.length - 5));
        try {
            new FileDecoder("secret", enc, out).decode();
            fail("a cut file decoded");
        } catch (Exception expected) {
        }
    }

    @Test
    public void storageCopyReportsAMissingEntryAndGoesOn() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File gone = new File(tmp.getRoot(), "gone"), n = tmp.newFile("n.txt");
        List<File> src = Arrays.asList(gone, n);
        // The missing entry comes first in the list; the synchronous copy returns a report whose
        // text starts with its path and a colon.
        assertTrue(SAF_copyEntryToDir.copy(c, src, DocumentFile.fromFile(tmp.newFolder("out")), null).startsWith(gone + ": "));
        List<String> got = new ArrayList<>();
        SAF_copyEntryToDirAsync_2.copyAsync(c, src, DocumentFile.fromFile(tmp.newFolder("out2")), null, new DisposableObserver<R1>() {
            public void onNext(R1 r) { got.add(r.fileName + (r.error == null ? "" : " failed")); }
            public void onError(Throwable e) { got.add("error"); }
            public void onComplete() { got.add("done"); }
        });
        // Waits at most 200 rounds of 10 ms, about 2 s, and drains the main looper each round so
        // work posted to it runs, until the observer has seen done or error.
        for (int i = 0; i < 200 && !got.contains("done") && !got.contains("error"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Results arrive in entry order, so the missing file's failure is first, and the run still
        // completes after it.
        assertEquals("gone failed", got.get(0));
        assertEquals("done", got.get(got.size() - 1));
    }

    @Test
    public void safePathForFileNeverTakesATakenName() throws Exception {
        File dir = tmp.getRoot();
        // A name that is still free comes back unchanged.
        assertEquals(new File(dir, "a.txt"), XIO.getSafePathForFile("a.txt", dir));
        XFile.write(new File(dir, "a.txt"), new byte[1]);
        XFile.write(new File(dir, "a_1.txt"), new byte[1]);
        // With a.txt and a_1.txt both taken, the suffix counts on to a_2.txt.
        assertEquals(new File(dir, "a_2.txt"), XIO.getSafePathForFile("a.txt", dir));
    }

    @Test
    public void namesEqualIgnoringCaseAreRenamedOnceEach() throws Exception {
        File dir = tmp.newFolder("notes");
        // Three names that differ only in case; on a case-insensitive file system they would
        // collide.
        for (String n : new String[]{"ab", "AB", "Ab"}) XFile.write(new File(dir, n), n.getBytes(StandardCharsets.UTF_8));
        ru.dalvilix.safenotelite.Test.checkDir(dir);
        List<String> kept = new ArrayList<>();
        // Compares contents rather than names, so the check holds whatever new names checkDir
        // gives the files.
        for (File f : dir.listFiles()) kept.add(new String(XFile.readAllBytes(f), StandardCharsets.UTF_8));
        kept.sort(null);
        // All three contents survive, so no file was overwritten or dropped; sorted by char code,
        // AB < Ab < ab because B is 66 and b is 98.
        assertEquals(Arrays.asList("AB", "Ab", "ab"), kept);
    }

    @Test
    public void zipRestoresOnlyWithItsPassword() throws Exception {
        File notes = tmp.newFolder("notes");
        XFile.write(new File(notes, "n.txt"), NOTE.getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "b.zip");
        new XZip().addFolder(notes, zip, "pw");
        File out = new File(tmp.getRoot(), "out");
        try {
            // A wrong password must make the restore throw.
            new XZip().unzipFileToFolder(zip, out, "wrong");
            fail("wrong zip password accepted");
        } catch (Exception expected) {
        }
        new XZip().unzipFileToFolder(zip, out, "pw");
        // The entry keeps the added folder's name as its top-level directory, hence notes/n.txt
        // under out.
        assertArrayEquals(NOTE.getBytes(StandardCharsets.UTF_8), XFile.readAllBytes(new File(out, "notes/n.txt")));
    }
}
