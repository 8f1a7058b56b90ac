package app.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of short texts under a raw key, stored as hexadecimal text: a random 12-byte
 * IV followed by the cipher text and its tag.
 */
public final class CryptoUtils {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * 12 bytes is the usual GCM IV size; decryptToString reads exactly this many back.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Full 16-byte tag, which doFinal appends to the cipher text.
     */
    private static final int TAG_BITS = 128;

    private CryptoUtils() {}

    /**
     * Encrypts the text with a fresh IV, so the same text gives a different result each time.
     */
    public static String encryptToHex(byte[] key, String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call; GCM must never reuse an IV under the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // E.g. a 5-byte text: 12 IV + 5 + 16 tag = 33 bytes, 66 hex characters.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return toHex(result);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts a text made by {@link #encryptToHex}. Returns null when the text is not such a value
     * or was made with another key, e.g. an empty stored value.
     */
    public static String decryptToString(byte[] key, String hex) {
        // A value needs at least 13 bytes, i.e. 26 hex characters; shorter or odd-length text
        // returns null before any decryption.
        if (hex.length() % 2 != 0 || hex.length() / 2 <= IV_LENGTH) {
            return null;
        }
        try {
            byte[] data = fromHex(hex);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes of data.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A wrong key or altered data fails the tag check and ends here.
            Log.w("CryptoUtils", "stored value cannot be decrypted", e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff keeps a negative byte to two digits: -1 gives "ff".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Throws IllegalArgumentException on a character that is not hexadecimal.
     */
    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hexadecimal value");
            }
            // E.g. "a7": 10 << 4 | 7 = 167, stored as the byte -89.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
