/*
 * Decrypts a file in the salt, IV and ciphertext layout that EncrypterMy writes, in separate
 * stages over one shared input stream. decode() opens both files. salt() then reads up to the
 * first DELIMITER, iv() reads up to the second, and decodeData() streams the remainder through an
 * AES/CBC cipher built from the derived key. Each stage starts where the previous one left
 * inputStream, so they must run in that order, and decode() closes both streams whatever happens.
 */
package com.vs.crypt.after9;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FileDecoder{
    private static final String TAG = "FileDecoder";
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    private final File decoded;
    private final File encoded;
    /**
     * salt() and iv() fill these inside decode(); decodeData() needs both to be set first.
     */
    private byte[] mSalt = null;
    private byte[] mIv = null;
    private final String password;

    public FileDecoder(String password, File in, File out){
        this.password = password;
        encoded = in;
        decoded = out;
        inputStream = null;
        outputStream = null;
    }

    public void decode() throws Exception {
        Log.d(TAG, "decode: ");
        try {
            inputStream = new FileInputStream(encoded);
            outputStream = new FileOutputStream(decoded);

            // Each call consumes its own part of inputStream, so swapping salt() and iv() would
            // put the parts into the wrong fields.
            mSalt = salt();
            mIv = iv();
            decodeData();
        }
        finally {
            // Output is closed before input, and a failure while closing is only logged by
            // close(Closeable...).
            close(outputStream, inputStream);
        }
    }

    private byte[] salt() throws Exception {
        Log.d(TAG, "salt: ");
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1];//just one byte because this is is a meta data reading - with a delimiter thing
            int read;
            // Collects Base64 text byte by byte until the first byte that decodes to DELIMITER.
            // That delimiter byte is consumed, which leaves the stream at the start of the IV
            // text.
            while ((read = inputStream.read(buf)) != -1) {
                String s = new String(buf, StandardCharsets.UTF_8);
                boolean isDelimiter = s.equals(CryptoNevel.DELIMITER);

                if (isDelimiter) {
                    byte[] saltBase64Bytes = baos.toByteArray();
                    Log.d(TAG, "SALTBase64: " + CryptoNevel.toHex(saltBase64Bytes));
                    byte[] salt = CryptoNevel.fromBase64(new String(saltBase64Bytes, StandardCharsets.UTF_8));
                    Log.d(TAG, "SALT: " + CryptoNevel.toHex(salt));
                    return salt;
                }
                else {
                    // Reading salt_byteArray
                    baos.write(buf, 0, read);
                    baos.flush();
                }
            }
            // The input ended before any delimiter appeared, so there is no header to use.
            throw new Exception("No salt");
        }
        finally {
            close(baos);
        }
    }

    private byte[] iv() throws Exception {
        Log.d(TAG, "iv: ");
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1];//just one byte because this is is a meta data reading - with a delimiter thing
            int read;
            while ((read = inputStream.read(buf)) != -1) {
                String s = new String(buf, StandardCharsets.UTF_8);
                boolean isDelimiter = s.equals(CryptoNevel.DELIMITER);

                if (isDelimiter) {
                    byte[] ivBase64Bytes = baos.toByteArray();
                    Log.d(TAG, "IVBase64: " + CryptoNevel.toHex(ivBase64Bytes));
                    byte[] iv = CryptoNevel.fromBase64(new String(ivBase64Bytes, StandardCharsets.UTF_8));
                    Log.d(TAG, "IV: " + CryptoNevel.toHex(iv));
                    return iv;
                }
                else {
                    // Reading iv_byteArray
                    baos.write(buf, 0, read);
                    baos.flush();
                }
            }
            // The stream ended after the salt but before the second delimiter.
            throw new Exception("No iv");
        }
        finally {
            close(baos);
        }
    }

    private void decodeData() throws Exception {
        Log.d(TAG, "decodeData: ");
        // Uses the same key derivation and transformation as EncrypterMy.encrypt(), so the stored
        // salt and IV rebuild its key and parameters.
        final SecretKey key = CryptoNevel.deriveKeyPbkdf2(mSalt, password);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        final IvParameterSpec ivspec = new IvParameterSpec(mIv);

        cipher.init(Cipher.DECRYPT_MODE, key, ivspec);

        final CipherOutputStream cos = new CipherOutputStream(outputStream, cipher);
        try {
            byte[] buf = new byte[EncrypterMy.DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE];
            int read;
            // Everything after the second delimiter is ciphertext and is passed on without any
            // delimiter check.
            while ((read = inputStream.read(buf)) != -1) {
                cos.write(buf, 0, read);
                cos.flush();
            }
        }
        finally {
            if (cos != null) {
                // A failure on closing is logged and thrown. Not cos.close(): the JDK's drops a
                // failed padding check. decode() closes outputStream.
                try {
                    cos.flush();
                    outputStream.write(cipher.doFinal());
                }
                catch (IOException e) {
                    Log.e(TAG, "close: ", e);
                    throw e;
                }
            }
        }
    }

    /**
     * Closes each non-null item in turn. An IOException from one is logged and the rest are still
     * closed, so close failures never leave this method.
     */
    private void close(Closeable... c){
        Log.d(TAG, "close: ");
        for(Closeable cc : c){
            if(cc != null) try {
                cc.close();
            }
            catch(IOException e){
                Log.e(TAG, "close: ", e);
            }
        }
    }
}
