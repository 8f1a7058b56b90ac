package network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollafen.rncmobile.R;

/**
 * Addresses of the company server. Every address derives from the base address of the server
 * chosen on the login screen (main or backup); both base addresses are settings that default to
 * this machine.
 */
public class ServerConfig {

    public static final String DEFAULT_MAIN_URL = "http://127.0.0.1:8080/";
    public static final String DEFAULT_BACKUP_URL = "http://127.0.0.1:8081/";

    private final String baseUrl;

    public ServerConfig(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The main server applies when the flag was never set. The address is read once, so a
        // settings change needs a new ServerConfig.
        if (prefs.getBoolean(context.getString(R.string.pref_is_main_server_key), true))
            baseUrl = prefs.getString(context.getString(R.string.pref_main_server_url_key), DEFAULT_MAIN_URL);
        else
            baseUrl = prefs.getString(context.getString(R.string.pref_backup_server_url_key), DEFAULT_BACKUP_URL);
    }

    /**
     * @return the chosen server's base address, ending with '/'; round files and maps lie under it
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public String getRoundsUrl() {
        return baseUrl + "getRounds.php";
    }

    public String getUploadUrl() {
        return baseUrl + "upload.php";
    }

    public String getLicenseUrl() {
        return baseUrl + "requestLicense.php";
    }
}
