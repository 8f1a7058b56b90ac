package com.sollafen.rncmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.util.TimeFormatter;
import stub.server.CompanyServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Maps listed, selected, deleted, downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class MapSelectorActivityTest {
    /**
     * Epoch milliseconds. OLD is earlier than NEW, so a server map dated NEW counts as an update
     * to an installed map dated OLD.
     */
    private static final long OLD = 1600000000000L, NEW = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final File ext = context.getExternalFilesDir(null);
    private final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        server = new CompanyServer(Files.createTempDirectory("rnc-server").toFile(), 0);
        server.start();
        prefs.edit().putString(context.getString(R.string.pref_main_server_url_key), server.getBaseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to about 10 seconds, idling the main looper after each 50 ms sleep. It fails if the
     * condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void mapUpdateIsListedQueuedAndInstalled() throws Exception {
        TestData.writeMap(ext, OLD);
        File work = Files.createTempDirectory("map").toFile();
        server.addMap(TestData.mapZip(new File(work, "m"), NEW));
        MapSelectorActivity activity = Robolectric.buildActivity(MapSelectorActivity.class).setup().get();
        ListView list = activity.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("town", ((TextView) row.findViewById(R.id.map_name)).getText().toString());
        assertEquals(TimeFormatter.formatDate(OLD), ((TextView) row.findViewById(R.id.map_date)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_download_map);
        // The remote list is ready when the latest dialog shows a ListView; a progress dialog does
        // not count.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView remote = (ListView) shadowOf(dialog).getView();
        assertEquals(1, remote.getAdapter().getCount());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        remote.performItemClick(null, 0, 0);
        // A local map of the same name exists, so the button reads "update" rather than a plain
        // download.
        assertEquals(context.getString(R.string.update), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The map's URL is the server's base URL plus the map name and ".zip".
        assertEquals(server.getBaseUrl() + "town.zip", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        File target = new File(Uri.parse(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        assertEquals(new File(ext, "Download/town.zip").getCanonicalPath(), target.getCanonicalPath());

        // The download finishes: the receiver hands the file to the installer.
        Files.copy(new File(work, "town.zip").toPath(), target.toPath());
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        shadowOf(Looper.getMainLooper()).idle();
        // The installer is looked up among the application's started activities, not the
        // selector's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapInstallerActivity.class.getName(), install.getComponent().getClassName());
        MapInstallerActivity installer = Robolectric.buildActivity(MapInstallerActivity.class, install).setup().get();
        waitFor(installer::isFinishing);
        // The count must match the graph files TestData.mapZip packs.
        assertEquals(7, new File(ext, "town-gh").list().length);
        assertEquals(new File(ext, "town.map").getPath(), prefs.getString(context.getString(R.string.pref_map_file_path_key), ""));
        assertEquals(TimeFormatter.formatDate(NEW), prefs.getString(context.getString(R.string.pref_map_file_date_key), ""));
    }

    /** The view described as the text, e.g. an action bar button. */
    static View find(View view, String description) {
        // String.valueOf turns a missing description into "null", so a search for "null" would
        // match views without one. The search is depth-first and returns the first match.
        if (description.equals(String.valueOf(view.getContentDescription())))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), description);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void tapSelectsMapAndDeleteRemovesMapWithGraph() throws Exception {
        File town = TestData.installMap(context);
        File village = new File(ext, "village.map");
        Files.copy(town.toPath(), village.toPath());
        MapSelectorActivity activity = Robolectric.buildActivity(MapSelectorActivity.class).setup().get();
        ListView list = activity.getListView();
        // Row 1 is the copied village map; row 0 is town.
        shadowOf(list).performItemClick(1);
        assertEquals(village.getPath(), prefs.getString(context.getString(R.string.pref_map_file_path_key), ""));

        // A long press on town's row must offer delete, which is found by its content description.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        find(activity.getWindow().getDecorView(), context.getString(R.string.menu_delete)).performClick();
        assertFalse(town.exists());
        assertFalse(new File(ext, "town-gh").exists());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(village.exists());
    }

    @Test
    public void downloadNeedsNetworkStorageAndNoRunningDownload() throws Exception {
        // The installed map has the same date as the server's, so no update is expected at the
        // end.
        TestData.writeMap(ext, NEW);
        File work = Files.createTempDirectory("map").toFile();
        server.addMap(TestData.mapZip(new File(work, "m"), NEW));
        MapSelectorActivity activity = Robolectric.buildActivity(MapSelectorActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_download_map);
        assertEquals(context.getString(R.string.no_network_msg), message(ShadowDialog.getLatestDialog()));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        File storage = android.os.Environment.getExternalStorageDirectory();
        // An external storage folder that does not exist leaves 0 free. The expected message
        // carries the free and needed sizes in the activity's format.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(work, "none").toPath());
        shadowOf(activity).clickMenuItem(R.id.menu_download_map);
        assertEquals(context.getString(R.string.download_missing_storage_msg, "0", "1000"), message(ShadowDialog.getLatestDialog()));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A download queued elsewhere makes one count as running.
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.getBaseUrl() + "other.zip")));
        shadowOf(activity).clickMenuItem(R.id.menu_download_map);
        AlertDialog ongoing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.download_ongoing_msg), message(ongoing));
        // Ignore lists the server's maps anyway: the one installed with the same date is dropped.
        ongoing.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits past both the progress dialog and the ongoing alert.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog() != ongoing);
        assertEquals(context.getString(R.string.no_map_update_msg), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void archiveWithoutValidMapEndsInErrorDialog() throws Exception {
        File work = Files.createTempDirectory("map").toFile();
        TestData.writeRoundFiles(work, 12);
        new File(ext, "Download").mkdirs();
        // The archive holds only round files, so no valid map can be installed from it.
        File archive = TestData.zip(new File(ext, "Download/town.zip"), new File(work, "12.cli"), new File(work, "12.rnt"));
        MapInstallerActivity installer = Robolectric.buildActivity(MapInstallerActivity.class,
                new Intent(context, MapInstallerActivity.class).putExtra("MAP_PATH_KEY", archive.getPath())).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.map_error_download_msg), message(error));
        // After the error the Download folder is emptied, the archive included.
        assertEquals(0, new File(ext, "Download").list().length);
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(installer.isFinishing());
    }
}
