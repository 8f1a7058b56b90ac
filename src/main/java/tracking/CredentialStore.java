/*
 * Keeps a login and password in the default shared preferences, passed through CryptoUtils with a
 * key from RawKeyStore, and hands them out in plain form. The constructor reads and decrypts both
 * once. save encrypts and writes both, then updates the cached fields, so the getters return the
 * last saved values without reading the preferences again.
 */
package tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollafen.rncmobile.R;

import app.util.CryptoUtils;
import app.util.RawKeyStore;

public class CredentialStore {
	private final byte[] key;
	private final Context context;

	private String login;
	private String password;
	
	public CredentialStore(final Context context) {
		this.context = context;
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		key = RawKeyStore.getRawKey(context);
		// A missing preference falls back to an empty string, which is still passed to
		// decryptToString.
		final String login = preferences.getString(context.getString(R.string.pref_login_key), "");
		final String password = preferences.getString(context.getString(R.string.pref_pwd_key), "");
		this.login = CryptoUtils.decryptToString(key, login);
		// A null from decryption becomes an empty string, so the constructor never leaves either
		// field null.
		if (this.login == null) {
			this.login = "";
		}
		
		this.password = CryptoUtils.decryptToString(key, password);
		if (this.password == null) {
			this.password = "";
		}
	}
	
	public void save(final String login, final String password) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		preferences.edit().putString(context.getString(R.string.pref_login_key), CryptoUtils.encryptToHex(key, login)).commit();
		preferences.edit().putString(context.getString(R.string.pref_pwd_key),  CryptoUtils.encryptToHex(key, password)).commit();
		this.login = login;
		this.password = password;
	}
	
	public String getLogin() {
		return login;
	}
	
	public String getPassword() {
		return password;
	}
}
