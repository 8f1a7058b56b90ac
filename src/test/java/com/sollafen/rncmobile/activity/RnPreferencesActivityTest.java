package com.sollafen.rncmobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sollafen.rncmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;

import stub.server.CompanyServer;
import tracking.CredentialStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RnPreferencesActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private static PreferenceFragment open() {
        RnPreferencesActivity activity = Robolectric.buildActivity(RnPreferencesActivity.class).setup().get();
        // The settings fragment sits in android.R.id.content.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference in the settings list, as the user does; returns the dialog it opens. */
    private static AlertDialog tap(PreferenceFragment fragment, Preference preference) {
        // Clicked through the list, so the preference opens its dialog as it does on a device.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference)
                list.performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(PreferenceFragment fragment, ListPreference preference, int entry) {
        // The list dialog's rows are the entries in order; entry 1 is the second.
        tap(fragment, preference).getListView().performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenFilterAndMonitoringShowAndConnectionUsesFilter() throws Exception {
        CompanyServer server = new CompanyServer(Files.createTempDirectory("rnc-server").toFile(), 0);
        server.start();
        try {
            server.addUser("jean", "secret");
            server.addRound("jean", 12, "Tournée Nord");
            server.addRound("jean", 13, "Tournée Sud");
            prefs.edit().putString(context.getString(R.string.pref_main_server_url_key), server.getBaseUrl()).commit();
            new CredentialStore(context).save("jean", "secret");

            PreferenceFragment fragment = open();
            for (int key : new int[]{R.string.pref_round_filter_key, R.string.pref_fixgeocoding_key, R.string.pref_maptheme_key,
                    R.string.pref_key_realtime_monitoring, R.string.pref_key_gps_tracker,
                    R.string.pref_main_server_url_key, R.string.pref_backup_server_url_key})
                assertNotNull(fragment.findPreference(context.getString(key)));
            ListPreference monitoring = (ListPreference) fragment.findPreference(context.getString(R.string.pref_key_realtime_monitoring));
            choose(fragment, monitoring, 1);
            assertEquals("Toutes les 5 minutes", monitoring.getSummary().toString());
            // The default "0" applies only when unset, so "5" proves the choice was written.
            assertEquals("5", prefs.getString(context.getString(R.string.pref_key_realtime_monitoring), "0"));

            EditTextPreference filter = (EditTextPreference) fragment.findPreference(context.getString(R.string.pref_round_filter_key));
            AlertDialog dialog = tap(fragment, filter);
            // Text set while the dialog is open; OK then stores it.
            filter.getEditText().setText("nord");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("nord", filter.getSummary().toString());

            // The connection screen logs in with the stored credentials and lists the server's
            // rounds.
            Robolectric.buildActivity(ConnectionActivity.class).setup();
            // Up to 200 tries of 50 ms, about 10 s, until the round list dialog shows.
            for (int i = 0; i < 200 && !(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ListView rounds = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            // Of "Tournée Nord" and "Tournée Sud", only one is listed for "nord", whatever the
            // letter case.
            assertEquals(1, rounds.getAdapter().getCount());
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("nord"));
        } finally {
            server.stop();
        }
    }

    /** The filter's summary shows the stored text from the start. */
    @Test
    public void filterSummaryShowsStoredText() {
        // Stored before the screen opens.
        prefs.edit().putString(context.getString(R.string.pref_round_filter_key), "sud").commit();
        assertEquals("sud", open().findPreference(context.getString(R.string.pref_round_filter_key)).getSummary().toString());
    }
}
