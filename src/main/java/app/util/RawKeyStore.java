package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Keeps the device's secret key for {@link CryptoUtils}: 16 random bytes made on first use and
 * kept in the app's private preferences, apart from the data files that are wiped at login.
 */
public final class RawKeyStore {

    private static final String PREFS_NAME = "raw_key_store";
    private static final String KEY_NAME = "raw_key";

    private RawKeyStore() {}

    /**
     * Returns the stored key, making and storing a new one the first time.
     */
    public static synchronized byte[] getRawKey(Context context) {
        // Synchronized so two first calls in this process cannot each make and return a different
        // key.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        // commit writes before returning, so the key is on disk before it is used; NO_WRAP stores
        // the 16 bytes as one 24-character line.
        prefs.edit().putString(KEY_NAME, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }
}
