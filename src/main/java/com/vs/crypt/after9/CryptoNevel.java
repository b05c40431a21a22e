/*
 * Supplies the building blocks of the password cipher: random salts and IVs, PBKDF2 key
 * derivation, and Base64 and hex encodings. All methods are static and keep no state. A caller
 * draws a salt, derives the key from that salt and a password, and stores the salt next to the
 * ciphertext. The same salt and password always give the same key.
 */
package com.vs.crypt.after9;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 key derivation and the Base64 pieces of EncrypterMy's format.
 */
public class CryptoNevel {
    /**
     * Separates the Base64 salt, IV and data. toBase64 never produces it.
     */
    public static final String DELIMITER = "]";
    /**
     * ITERATIONS and KEY_BITS feed PBEKeySpec, so changing either gives a different key for the
     * same password and salt, and stored data could no longer be decrypted. 256 bits is a 32-byte
     * AES key.
     */
    private static final int ITERATIONS = 10000, KEY_BITS = 256, SALT_BYTES = 16;

    public static String toBase64(byte[] b) {
        // NO_WRAP leaves out line breaks, so one encoded piece stays on one line between
        // delimiters.
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String s) {
        // DEFAULT decoding accepts the NO_WRAP output of toBase64.
        return Base64.decode(s, Base64.DEFAULT);
    }

    public static byte[] generateSalt() {
        return random(SALT_BYTES);
    }

    public static byte[] generateIv(int blockSize) {
        return random(blockSize);
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        // A fresh SecureRandom on every call, so each salt or IV is drawn on its own.
        new SecureRandom().nextBytes(b);
        return b;
    }

    /**
     * An AES key from PBKDF2WithHmacSHA1 over the password and salt.
     */
    public static SecretKey deriveKeyPbkdf2(byte[] salt, String pwd) throws NoSuchAlgorithmException, InvalidKeyException {
        try {
            // getEncoded returns the KEY_BITS / 8 = 32 derived bytes, which SecretKeySpec then
            // labels for AES.
            byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, ITERATIONS, KEY_BITS)).getEncoded();
            return new SecretKeySpec(k, "AES");
        } catch (InvalidKeySpecException e) {
            // Wrapping keeps the throws list to the two exceptions callers already handle.
            throw new InvalidKeyException(e);
        }
    }

    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // %02x pads to two lowercase digits and prints a negative byte unsigned, so byte -1 gives
        // "ff". The result is always twice as long as the input.
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
