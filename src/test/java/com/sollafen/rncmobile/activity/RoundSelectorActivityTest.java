package com.sollafen.rncmobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.TimeFormatter;
import model.Round;

/**
 * The round list: names and file dates, pick checks for storage and map, and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundSelectorActivityTest {

    private Context context;
    private long oldTime;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Robolectric's default storage state is "removed"; a device has its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File files = context.getFilesDir();
        TestData.writeRoundFiles(files, 12);
        TestData.writeRoundFiles(files, 13);
        // Three days back: 3 × 24 × 3600 × 1000 = 259 200 000 ms, so round 13's file is not from
        // today.
        oldTime = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
        // The listed date comes from the .cli file, so only that one is aged.
        new File(files, "13.cli").setLastModified(oldTime);
        // Rows are "id";"name", with 13 first; the list shows Nord first, sorted by name.
        Files.write(new File(files, "desc").toPath(), "\"13\";\"Tournée Sud\"\n\"12\";\"Tournée Nord\"".getBytes(StandardCharsets.UTF_8));
    }

    /** Picks the row (none if -1) and returns the screen it opened. */
    private static String picked(RoundSelectorActivity activity, int position) {
        // With -1, nothing is picked; only the looper is drained and the next started screen read.
        if (position >= 0)
            activity.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Rounds listed by name with their file dates; with a valid map, a pick opens its products. */
    @Test
    public void pickedRoundOpensProducts() throws Exception {
        TestData.installMap(context);
        RoundSelectorActivity activity = Robolectric.buildActivity(RoundSelectorActivity.class).setup().get();
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        String[][] expected = {{"Tournée Nord", TimeFormatter.formatDateTime(new File(context.getFilesDir(), "12.cli").lastModified())},
                {"Tournée Sud", TimeFormatter.formatDateTime(oldTime)}};
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.roundName)).getText().toString());
            TextView date = row.findViewById(R.id.update_date);
            assertEquals(expected[i][1], date.getText().toString());
            // Files not from today in red.
            assertEquals(i == 1, date.getCurrentTextColor() == context.getColor(R.color.red));
        }

        // Row 1 is Tournée Sud, round 13.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductManagementActivity.class.getName(), intent.getComponent().getClassName());
        Round round = intent.getParcelableExtra("ROUND_KEY");
        assertEquals(13, round.getId());
        assertEquals("13.rnt", round.getRntFile());
    }

    /** No storage: its alert; no map: the map screen; a bad map: its alert, then the map screen. */
    @Test
    public void pickWithoutStorageOrMapStops() throws Exception {
        RoundSelectorActivity activity = Robolectric.buildActivity(RoundSelectorActivity.class).setup().get();
        // Set after setup, so the screen opens and the missing storage is caught at the pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(picked(activity, 0));
        assertEquals(context.getString(R.string.checker_title_no_sd), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No map installed in this test: the pick opens the map screen.
        assertEquals(MapSelectorActivity.class.getName(), picked(activity, 0));

        File bad = new File(context.getFilesDir(), "bad.map");
        // 64 zero bytes: a map file that exists but is no valid map.
        Files.write(bad.toPath(), new byte[64]);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_map_file_path_key), bad.getPath()).commit();
        assertNull(picked(activity, 0));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.map_checker_error_title), shadowOf(alert).getTitle().toString());
        // OK on the map error opens the map screen, read below without a new pick.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MapSelectorActivity.class.getName(), picked(activity, -1));
    }

    @Test
    public void menuOpensItsScreens() {
        RoundSelectorActivity activity = Robolectric.buildActivity(RoundSelectorActivity.class).setup().get();
        int[] items = {R.id.menu_settings, R.id.menu_maps, R.id.menu_request_license, R.id.menu_new_connection};
        Class<?>[] screens = {RnPreferencesActivity.class, MapSelectorActivity.class, RequestLicenseActivity.class, LoginActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each getNextStartedActivity call takes one started intent, so each item is read
            // against its own screen.
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
