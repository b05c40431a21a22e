/*
 * Encrypts bytes or strings with a password. encryptB2B draws a random head holding salt and IV,
 * derives the key through cipher, and puts that head before the ciphertext. decryptB2B reads the
 * salt and IV back from the same first bytes. The string forms wrap the byte forms with UTF-8 and
 * URL-safe Base64.
 */
package com.vs.crypt.before9;

import android.util.Base64;

import com.vs.crypt.after9.CryptoNevel;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The legacy password cipher (also served as ru.dalvilix.safenotelite.util.XCrypto).
 * B2B output: 16-byte salt | 12-byte IV | AES/GCM data with its tag, the key derived by
 * CryptoNevel.deriveKeyPbkdf2. GCM checks the tag, so a wrong key throws.
 * S2S text is URL-safe Base64 without wrap, so it may go into a file name.
 */
public class XCrypto {
    /**
     * HEAD is 16 + 12 = 28 bytes, so the ciphertext always starts at offset 28.
     */
    private static final int SALT = 16, HEAD = SALT + 12;

    public static byte[] encryptB2B(byte[] data, String key) throws Exception {
        byte[] head = new byte[HEAD];
        // One random draw fills both parts: bytes 0 to 15 become the salt and bytes 16 to 27 the
        // IV.
        new SecureRandom().nextBytes(head);
        byte[] c = cipher(Cipher.ENCRYPT_MODE, key, head).doFinal(data);
        // copyOf keeps the head and grows the array for the ciphertext. For example, 100 data
        // bytes give 28 + 100 + a 16-byte tag = 144 bytes.
        byte[] r = Arrays.copyOf(head, HEAD + c.length);
        System.arraycopy(c, 0, r, HEAD, c.length);
        return r;
    }

    public static byte[] decryptB2B(byte[] data, String key) throws Exception {
        // One buffer serves twice: cipher reads the head from it, and doFinal reads the ciphertext
        // after the head. Data shorter than HEAD leads to an exception here or in cipher.
        return cipher(Cipher.DECRYPT_MODE, key, data).doFinal(data, HEAD, data.length - HEAD);
    }

    private static Cipher cipher(int mode, String key, byte[] head) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, CryptoNevel.deriveKeyPbkdf2(Arrays.copyOf(head, SALT), key),
                new GCMParameterSpec(128, head, SALT, HEAD - SALT));
        return c;
    }

    /**
     * Decodes the text with the platform charset.
     */
    public static String decryptB2S(byte[] data, String key) throws Exception {
        return new String(decryptB2B(data, key));
    }

    public static String encryptS2S(String text, String key) throws Exception {
        return Base64.encodeToString(encryptB2B(text.getBytes(StandardCharsets.UTF_8), key),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decryptS2S(String text, String key) throws Exception {
        // URL_SAFE decoding matches the alphabet that encryptS2S used.
        return new String(decryptB2B(Base64.decode(text, Base64.URL_SAFE), key), StandardCharsets.UTF_8);
    }
}
