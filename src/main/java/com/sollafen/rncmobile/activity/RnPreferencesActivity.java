/*
 * Shows the app's settings: the activity hosts a PreferenceFragment built from the preferences XML
 * and closes when the action bar's home arrow is pressed. The fragment attaches change listeners
 * to the geocoding, real-time monitoring and round filter preferences. Each listener stores the
 * new value and shows it at once as that preference's summary.
 */
package com.sollafen.rncmobile.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.sollafen.rncmobile.R;

public class RnPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        // Enable back navigation on action bar
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow, enabled in onCreate, simply closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Kept public and static so the framework can recreate the fragment on its own.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Load the preferences from an XML resource
                addPreferencesFromResource(R.xml.preferences);
                // The cast and the listener call require the XML to define this key as a
                // ListPreference; a missing key gives null and fails on the next line.
                final ListPreference geocodingPref = (ListPreference) findPreference(getString(R.string.pref_fixgeocoding_key));
                geocodingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The value is set before getEntry is read, so the summary shows the label
                        // of the new choice and not the old one; returning true also lets the
                        // framework store newValue.
                        geocodingPref.setValue(newValue.toString());
                        preference.setSummary(geocodingPref.getEntry());
                        return true;
                    }
                });

                // Same pattern as the geocoding preference: this key must exist in the XML as a
                // ListPreference.
                final ListPreference rtMonitoringPref = (ListPreference) findPreference(getString(R.string.pref_key_realtime_monitoring));
                rtMonitoringPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        rtMonitoringPref.setValue(newValue.toString());
                        preference.setSummary(rtMonitoringPref.getEntry());
                        return true;
                    }
                });

                final EditTextPreference filterPref = (EditTextPreference) findPreference(getString(R.string.pref_round_filter_key));
                // Only the filter preference gets its summary filled at startup; the two list
                // preferences get a summary only after their first change.
                filterPref.setSummary(filterPref.getText());
                filterPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The text is stored before it is read back, so the summary shows the new
                        // text.
                        filterPref.setText(newValue.toString());
                        preference.setSummary(filterPref.getText());
                        return true;
                    }
                });
            }
    }
}
