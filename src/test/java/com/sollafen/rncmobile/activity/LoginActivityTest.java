package com.sollafen.rncmobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import tracking.CredentialStore;
import tracking.RoundManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Idling runs whatever the click posted to the main looper before the test checks the result.
     */
    private void login(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login_edit)).setText(login);
        ((EditText) activity.findViewById(R.id.pwd_edit)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next activity started, the permission request left out. */
    private static String nextActivity(LoginActivity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The launcher opens with its login form. */
    @Test
    public void opensWithLoginForm() {
        LoginActivity activity = open();
        assertTrue(activity.findViewById(R.id.login_edit).isShown());
        assertTrue(activity.findViewById(R.id.pwd_edit).isShown());
        assertTrue(((RadioButton) activity.findViewById(R.id.main_server)).isChecked());
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
    }

    /** First online login after install: voice data, what's-new once, credentials kept encrypted, stale rounds gone. */
    @Test
    public void onlineLoginOpensConnection() throws Exception {
        File files = context.getFilesDir();
        TestData.writeRoundFiles(files, 12);
        TestData.writeRoundFiles(files, 13);
        // Round 12's .cli is made six days old (518,400,000 ms). After login it is expected to be
        // removed while the fresh round 13 stays.
        new File(files, "12.cli").setLastModified(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
        Files.write(new File(files, "desc").toPath(), "\"12\";\"Vieille\"\n\"13\";\"Récente\"".getBytes("UTF-8"));

        LoginActivity activity = open();
        // What's-new is started on opening, before any login.
        assertEquals(NewVersionInstalledActivity.class.getName(), nextActivity(activity));
        login(activity, "jean", "secret");

        assertEquals(ConnectionActivity.class.getName(), nextActivity(activity));
        String[] clips = new File(files, "voice").list();
        assertTrue(clips != null && clips.length > 0);
        // The preference must not hold the login in plain text; the stored values are only read
        // through CredentialStore.
        assertNotEquals("jean", prefs.getString(context.getString(R.string.pref_login_key), ""));
        CredentialStore store = new CredentialStore(context);
        assertEquals("jean", store.getLogin());
        assertEquals("secret", store.getPassword());
        assertEquals(13, new RoundManager(context).getRounds().get(0).getId());
        assertEquals(1, new RoundManager(context).getRounds().size());
        assertFalse(new File(files, "12.cli").exists());

        NewVersionInstalledActivity whatsNew = Robolectric.buildActivity(NewVersionInstalledActivity.class).setup().get();
        whatsNew.findViewById(R.id.whats_new_ok_btn).performClick();
        assertTrue(whatsNew.isFinishing());

        // Same version: no what's-new again, the stored credentials fill the form.
        LoginActivity again = open();
        // Null here proves what's-new is not shown again for the same version.
        assertNull(nextActivity(again));
        assertEquals("jean", ((EditText) again.findViewById(R.id.login_edit)).getText().toString());
    }

    @Test
    public void invalidLoginDisablesButton() {
        LoginActivity activity = open();
        EditText loginEdit = activity.findViewById(R.id.login_edit);
        Button button = activity.findViewById(R.id.login_btn);
        // A space, a slash and an empty login are each rejected; a dot is allowed, as checked
        // below.
        for (String bad : new String[]{"jean dupont", "jean/..", ""}) {
            loginEdit.setText(bad);
            assertFalse(bad, button.isEnabled());
            assertEquals(context.getString(R.string.text_error_hint), loginEdit.getError().toString());
        }
        loginEdit.setText("jean.dupont");
        assertTrue(button.isEnabled());
        assertNull(loginEdit.getError());
    }

    @Test
    public void changedCredentialsAskBeforeWiping() throws Exception {
        new CredentialStore(context).save("jean", "secret");
        TestData.writeRoundFiles(context.getFilesDir(), 12);
        LoginActivity activity = open();

        login(activity, "paul", "mdp");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.credentials_changed_dlg_title), shadowOf(dialog).getTitle().toString());
        // Cancelling keeps the old login in the form and the round files on disk.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("jean", ((EditText) activity.findViewById(R.id.login_edit)).getText().toString());
        assertTrue(new File(context.getFilesDir(), "12.cli").exists());

        login(activity, "paul", "mdp");
        // Confirming wipes the round files and stores the new login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(context.getFilesDir(), "12.cli").exists());
        assertEquals("paul", new CredentialStore(context).getLogin());
    }

    @Test
    public void offlineLoginNeedsLicence() {
        // No active network makes the login count as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity activity = open();
        // Drains the intents started on opening, so the check after login sees only what the login
        // started.
        nextActivity(activity);

        login(activity, "jean", "secret");
        assertEquals(context.getString(R.string.no_network_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(nextActivity(activity));

        // Once the licence is granted, an offline login goes straight to the round selector.
        prefs.edit().putBoolean(context.getString(R.string.pref_license_granted_key), true).commit();
        login(activity, "jean", "secret");
        assertEquals(RoundSelectorActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void backupServerChoiceIsStoredAndWarned() {
        LoginActivity activity = open();
        ((RadioButton) activity.findViewById(R.id.secondary_server)).setChecked(true);
        // A default of true is passed, so reading false proves the choice was stored.
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_is_main_server_key), true));

        // Reopening with the backup server stored must show the warning alert again.
        open();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_is_main_server_key), true));
    }

    /** The system's answer to the permission request: all granted keeps login, one refused disables it. */
    @Test
    public void refusedPermissionDisablesLogin() {
        // Pass 0 grants every permission; pass 1 denies the first one.
        for (int refused = 0; refused < 2; refused++) {
            LoginActivity activity = open();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // A new int array is all zeros, which is PERMISSION_GRANTED, so only results[0] can
            // differ.
            int[] results = new int[request.requestedPermissions.length];
            results[0] = refused == 1 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            assertEquals(refused == 0, activity.findViewById(R.id.login_btn).isEnabled());
            assertEquals(refused == 0 ? null : context.getString(R.string.toast_need_to_grant_permission), ShadowToast.getTextOfLatestToast());
        }
    }
}
