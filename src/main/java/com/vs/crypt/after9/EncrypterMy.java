/*
 * Encrypts and decrypts with AES in CBC mode, using a key from CryptoNevel.deriveKeyPbkdf2 built
 * from the password and a fresh random salt. encrypt() writes a header of toBase64(salt),
 * DELIMITER, toBase64(iv), DELIMITER, followed by the ciphertext. decrypt() reads that header back
 * byte by byte, derives the same key and streams the rest through the cipher. F2F methods work on
 * files, and S2S methods work in memory and Base64-encode the whole output. The S2F, B2F, F2S, F2B
 * and re-encrypt variants pass through a temporary plaintext file with a random UUID name in the
 * given directory, deleted in a finally block.
 */
package com.vs.crypt.after9;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncrypterMy {
    /**
     * Chunk size for the body in encrypt(), in decrypt() once the header has been read, and in
     * FileDecoder.
     */
    public static final int DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE = 1024;

    private static String getNewUUID() {
        return UUID.randomUUID().toString();
    }

    public static void reEncryptF2F(String oldPassword, String newPassword,
                                    File encrypted, File encryptedWithNewPassword,
                                    File tmpDecryptedDirForEachusage) throws Exception {

        // Decrypting fully to a temporary file first means a wrong oldPassword fails before
        // encryptedWithNewPassword is opened. The temporary plaintext is deleted on success and on
        // failure alike.
        final File decryptedOnceFile = new File(tmpDecryptedDirForEachusage, getNewUUID());
        try {
            decryptF2F(oldPassword, encrypted, decryptedOnceFile);
            encryptF2F(newPassword, decryptedOnceFile, encryptedWithNewPassword);
        } finally {
            XFile.delete(decryptedOnceFile);
        }
    }

    public static void encryptF2F(String password, File decrypted, File encrypted)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, IOException {

        // try-with-resources closes both streams; encrypt() has already closed out through its
        // CipherOutputStream, and closing it a second time has no further effect.
        try (FileInputStream in = new FileInputStream(decrypted);
             FileOutputStream out = new FileOutputStream(encrypted)) {

            EncrypterMy.encrypt(password, in, out);
        }
    }

    public static void decryptF2F(String password, File encrypted, File decrypted) throws Exception {
        try (FileInputStream in = new FileInputStream(encrypted);
             FileOutputStream out = new FileOutputStream(decrypted)) {
            EncrypterMy.decrypt(password, in, out);
        }
    }

    /**
     * The whole plaintext is read into memory, and the temporary file is deleted before the method
     * returns.
     */
    public static String decryptF2S(String password, File encrypted, File tmpDecryptedDirForEachusage) throws Exception {
        final File decryptedOnceFile = new File(tmpDecryptedDirForEachusage, getNewUUID());
        try {
            decryptF2F(password, encrypted, decryptedOnceFile);
            return XFile.readAllText(decryptedOnceFile);
        } finally {
            XFile.delete(decryptedOnceFile);
        }
    }

    public static byte[] decryptF2B(String password, File encrypted, File tmpDecryptedDirForEachusage) throws Exception {
        final File decryptedOnceFile = new File(tmpDecryptedDirForEachusage, getNewUUID());
        try {
            decryptF2F(password, encrypted, decryptedOnceFile);
            return XFile.readAllBytes(decryptedOnceFile);
        } finally {
            XFile.delete(decryptedOnceFile);
        }
    }

    public static String decryptS2S(String encrypted, String password) throws Exception {
        // The input is the Base64 text produced by encryptS2S, so the whole stream, header
        // included, is decoded before decrypt() parses it.
        try (InputStream in = new ByteArrayInputStream(CryptoNevel.fromBase64(encrypted));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            EncrypterMy.decrypt(password, in, out);
            // UTF-8 here matches the "UTF8" charset alias that encryptS2S encodes with, so text
            // round-trips unchanged.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static String encryptS2S(String decrypted, String password) throws Exception {
        try (InputStream in = new ByteArrayInputStream(decrypted.getBytes(Charset.forName("UTF8")));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            EncrypterMy.encrypt(password, in, out);
            // The header is already Base64 text but the ciphertext is raw bytes, so the whole
            // output is encoded again to give a printable string.
            return CryptoNevel.toBase64(out.toByteArray());
        }
    }

    public static void encryptS2F(String decryptedText, String password, File encrypted, File tmpDecryptedDirForEachusage) throws Exception {
        final File tempDecryptedFile = new File(tmpDecryptedDirForEachusage, getNewUUID());
        XFile.writeString(tempDecryptedFile, decryptedText);
        try {
            encryptF2F(password, tempDecryptedFile, encrypted);
        } finally {
            XFile.delete(tempDecryptedFile);
        }
    }

    public static void encryptB2F(byte[] decryptedBytes, String password, File encrypted, File tmpDecryptedDirForEachusage) throws Exception {
        final File tempDecryptedFile = new File(tmpDecryptedDirForEachusage, getNewUUID());
        XFile.write(tempDecryptedFile, decryptedBytes);
        try {
            encryptF2F(password, tempDecryptedFile, encrypted);
        } finally {
            XFile.delete(tempDecryptedFile);
        }
    }

    /**
     * Despite the name, decrypts the file and returns its text, the same as decryptF2S.
     */
    public static String encryptF2S(String password, File encrypted, File tmpDecryptedDirForEachusage) throws Exception {
        final File decryptedOnceFile = new File(tmpDecryptedDirForEachusage, getNewUUID());
        try {
            decryptF2F(password, encrypted, decryptedOnceFile);
            return XFile.readAllText(decryptedOnceFile);
        } finally {
            XFile.delete(decryptedOnceFile);
        }
    }

    /**
     * <p>
     * Encrypts In stream into out stream with AES using a PBKDF2 derived key and outputs:
     * salt | delimiter | iv | delimiter | AES encrypted in stream data
     * <p>
     * iv_byteArray is generated on each encryption cycle with the cipher's block size
     * salt_byteArray is generated on each encryption cycle
     *
     * @param password password
     * @param in       in which to read the content
     */
    private static void encrypt(final String password, final InputStream in,
                                final OutputStream out) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException, IOException {

        // A new salt and IV on every call give different output each time for the same password
        // and plaintext. Both go into the header because decrypt() needs them to rebuild the key
        // and the cipher.
        final byte[] salt_byteArray = CryptoNevel.generateSalt();
        final SecretKey derivedKey = CryptoNevel.deriveKeyPbkdf2(salt_byteArray, password);

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The IV length follows the cipher's block size, which is 16 bytes for AES, as CBC
        // requires.
        final byte[] iv_byteArray = CryptoNevel.generateIv(cipher.getBlockSize());

        byte[] b = CryptoNevel.toBase64(salt_byteArray).getBytes(StandardCharsets.UTF_8);

        // decrypt() splits the header on DELIMITER, so this layout relies on toBase64 output never
        // containing that character.
        out.write(b, 0, b.length);
        b = CryptoNevel.DELIMITER.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        b = CryptoNevel.toBase64(iv_byteArray).getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        b = CryptoNevel.DELIMITER.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);

        // Pushes the plain-text header to out before any cipher bytes follow it.
        out.flush();

        final IvParameterSpec iv = new IvParameterSpec(iv_byteArray);
        cipher.init(Cipher.ENCRYPT_MODE, derivedKey, iv);

        final CipherOutputStream cos = new CipherOutputStream(out, cipher);
        try {
            byte[] buf = new byte[DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE];
            int read;
            while ((read = in.read(buf)) >= 0) {
                cos.write(buf, 0, read);
                // Flushing forwards only the whole blocks already encrypted; the cipher holds back
                // a partial block until close.
                cos.flush();
            }
        } finally {
            cos.flush();
            // Closing runs the cipher's final step, which writes the last padded block, and also
            // closes out. Without it the tail of the data would be missing.
            cos.close();
        }
    }

    /**
     * Decrypts the in stream into out, reading the salt and iv_byteArray from its head.
     *
     * @param in in stream to read encrypted content
     */
    private static void decrypt(final String password, final InputStream in,
                                final OutputStream out) throws Exception {
        ByteArrayOutputStream baos = null;
        CipherOutputStream cos = null;
        Cipher cipher = null;
        // Stays true unless at least one byte follows the second delimiter, so input without a
        // complete header, or with a header but no body, is rejected below.
        boolean wrongEncrypterFileFormat = true;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1];//just one byte because this is is a meta data reading - with a delimiter thing
            int read;
            byte[] salt_byteArray = null;
            byte[] iv_byteArray = null;

            while ((read = in.read(buf)) != -1) {
                String s = new String(buf, StandardCharsets.UTF_8);
                // Once both header parts are in, bytes go straight to the cipher with no delimiter
                // check, so ciphertext bytes equal to DELIMITER are treated as data.
                if (salt_byteArray != null && iv_byteArray != null) {
                    wrongEncrypterFileFormat = false;
                    // Write in to cipher, and cipher to file
                    cos.write(buf, 0, read);
                    cos.flush();
                } else {
                    //read for salt and iv
                    boolean isDelimiter = s.equals(CryptoNevel.DELIMITER);

                    // Each byte is decoded on its own, so a match needs DELIMITER to be one byte
                    // long. The first match ends the salt text and the second ends the IV text.
                    if (isDelimiter) {
                        if (salt_byteArray == null) {
                            // The collected bytes are still Base64 text; they are decoded only
                            // after the IV text is complete too.
                            salt_byteArray = baos.toByteArray();
                            baos.close();
                            baos = new ByteArrayOutputStream();
                        } else {
                            iv_byteArray = baos.toByteArray();
                            String saltBase64 = new String(salt_byteArray, StandardCharsets.UTF_8);
                            String ivBase64 = new String(iv_byteArray, StandardCharsets.UTF_8);
                            byte[] salt = CryptoNevel.fromBase64(saltBase64);
                            byte[] iv = CryptoNevel.fromBase64(ivBase64);

                            baos.close();

                            //// decrypter
                            final SecretKey key = CryptoNevel.deriveKeyPbkdf2(salt, password);
                            // Uses the same transformation and key derivation as encrypt(), so the
                            // salt and IV from the header rebuild the encrypting cipher's key and
                            // parameters.
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                            final IvParameterSpec ivspec = new IvParameterSpec(iv);

                            cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
                            cos = new CipherOutputStream(out, cipher);
                            // The header is finished, so the body is read in 1024-byte chunks
                            // instead of single bytes.
                            buf = new byte[DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE];
                        }
                    }
                    else {
                        // Reading salt and iv
                        baos.write(buf, 0, read);
                        baos.flush();
                    }
                }
            }
        } finally {
            // cos exists only if both delimiters were seen, so a stream without a complete header
            // skips the final cipher step.
            if (cos != null) {
                cos.flush();
                // Not cos.close(): the JDK's drops a failed padding check, so a wrong password
                // would pass. The callers close out.
                out.write(cipher.doFinal());
            }
        }
        if (wrongEncrypterFileFormat) {
            throw new Exception("Wrong encrypted file format.");
        }
    }
}
