package app.task;

import static com.sollafen.rncmobile.activity.PlayingRound.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.RoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.backup.LocationStore;
import app.voice.VoiceManager;
import loader.ClientLoader;
import model.Client;
import model.DeliveryState;
import model.Round;
import tracking.GpsLocationListener;
import tracking.ProductSaver;

/** Loading a round in RoundActivity, routing it and starting play. */
@RunWith(RobolectricTestRunner.class)
public class RoundLoadingTaskTest {
    /**
     * Never reset, so every fix fed through fix() is timed one second after the previous one, even
     * across tests, and times only rise.
     */
    private static long fixCount;

    /** Opens RoundActivity on the test round, with the test map if asked and the voice data installed. */
    public static RoundActivity open(boolean withMap) throws Exception {
        // The round files go into the app's files dir before the activity is built, because the
        // activity reads them while it is created.
        Context context = RuntimeEnvironment.getApplication();
        TestData.writeRoundFiles(context.getFilesDir(), TestData.ROUND_ID);
        if (withMap) TestData.installMap(context);
        new VoiceManager(context).installVoiceData();
        // The intent carries the round under "ROUND_KEY", naming the round's .cli and .rnt files.
        Intent intent = new Intent(context, RoundActivity.class)
                .putExtra("ROUND_KEY", new Round(TestData.ROUND_ID, TestData.ROUND_NAME, "12.cli", "12.rnt"));
        return Robolectric.buildActivity(RoundActivity.class, intent).setup().get();
    }

    /** Opens the round and waits until it is routed: the GPS search dialog then shows. */
    public static RoundActivity openRouted() throws Exception {
        RoundActivity activity = open(true);
        // The progress dialog titled search_first_fix appears only once routing is done, so
        // waiting on it waits for the loading task.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString().equals(activity.getString(R.string.search_first_fix)));
        return activity;
    }

    /** Feeds a GPS fix through the location service, one second after the previous one. */
    public static void fix(Context context, Location location) {
        fixCount++;
        // Both clocks come from one counter: the third fix has time 3000 ms and elapsed realtime
        // 3,000,000,000 ns.
        location.setTime(fixCount * 1000);
        location.setElapsedRealtimeNanos(fixCount * 1_000_000_000L);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the queued location callbacks, so the fix has been handled when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A location on the test grid, north/east of node(i,j) by the given metres. */
    public static Location at(int i, int j, double north, double east) {
        Location location = TestData.node(i, j);
        // About 111200 m per degree of latitude. The 73200 m per degree of longitude holds near
        // latitude 48.85: east 30 m adds 30 / 73200 ≈ 0.00041°.
        location.setLatitude(location.getLatitude() + north / 111200);
        location.setLongitude(location.getLongitude() + east / 73200);
        return location;
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet; otherwise the toast's view must be a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    public static String text(RoundActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void roundIsRoutedThenPlayStartsOnFirstFix() throws Exception {
        RoundActivity activity = openRouted();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // After one routed open, both play counters read 1.
        assertEquals(1, prefs.getInt(activity.getString(R.string.pref_stats_play_forever_key), 0));
        assertEquals(1, prefs.getInt(activity.getString(R.string.pref_stats_play_recent_key), 0));

        fix(activity, TestData.node(0, 0));
        assertEquals(activity.getString(R.string.start_playing), toast());
        // The first fix closes the search dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(activity, R.id.actionIndicatorName).startsWith("DUPONT Marie"));
    }

    @Test
    public void fixBeforeTheRouteStartsPlayOnceRouted() throws Exception {
        List<Runnable> held = new java.util.ArrayList<>();
        // Queues every AsyncTask instead of running it, so the loading task has not started when
        // the fix arrives.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        RoundActivity activity = open(true);
        // Reads the private field by name; renaming "locationProvider" breaks this test.
        GpsLocationListener listener = (GpsLocationListener) field(activity, "locationProvider");
        listener.onLocationChanged(TestData.node(0, 0));
        // A fix that comes before routing shows no start toast yet.
        assertEquals(null, toast());
        new Thread(held.get(0)).start(); // the loading task runs only now
        await(() -> activity.getString(R.string.start_playing).equals(toast()));
        assertTrue(text(activity, R.id.actionIndicatorName).startsWith("DUPONT Marie"));
    }

    @Test
    public void earlierScansResumeAtTheNextStop() throws Exception {
        Client served = new Client(1);
        // Client 1 is marked delivered and saved with node(0,2), the first stop's position.
        served.setDeliveryStatus(new DeliveryState(true));
        new LocationStore(RuntimeEnvironment.getApplication())
                .saveDeliveries(TestData.ROUND_ID, Collections.singletonList(served), TestData.node(0, 2));
        RoundActivity activity = openRouted();
        // A fix at the saved stop leads on to the next stop, node(2,2), client 3.
        fix(activity, TestData.node(0, 2));
        assertTrue(text(activity, R.id.actionIndicatorName).startsWith("BERNARD Luc"));
    }

    @Test
    public void gpsDisabledShowsItsDialogAndExitCloses() throws Exception {
        RoundActivity activity = openRouted();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling lets the provider change reach the activity, which then shows its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.gps_disabled_dlg_tile), shadowOf(dialog).getTitle().toString());
        // The positive button is the exit button; the activity must finish after it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void noGraphShowsTheRoutingToastAndCloses() throws Exception {
        // Without the map there is no graph, so routing fails and the search dialog must never
        // show.
        RoundActivity activity = open(false);
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.error_routing_toast), toast());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(shadowOf(dialog).getTitle().toString().equals(activity.getString(R.string.search_first_fix)));
    }

    @Test
    public void missingProductsAreLeftOutOfStopsAndSavedProducts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestData.writeRoundFiles(context.getFilesDir(), TestData.ROUND_ID);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.missing_products_key) + TestData.ROUND_ID, "Le Soir;").commit();
        Round round = new Round(TestData.ROUND_ID, TestData.ROUND_NAME);
        List<Client> clients = new ClientLoader(context).loadClients(round, true);
        new ProductSaver(context).save(round, clients);
        // Clients 2 and 5 take only "Le Soir". Ids 1, 3 and 4 remain, and 3 copies of "Le Matin"
        // are counted.
        assertEquals(3, round.getGroups().size());
        assertEquals(Arrays.asList(1L, 3L, 4L), Arrays.asList(clients.get(0).getId(), clients.get(1).getId(), clients.get(2).getId()));
        assertEquals(0, round.getClients().size());
        assertEquals(Collections.singletonMap("Le Matin", 3), round.getProducts());
    }

    @Test
    public void clientsOutsideTheDominantGroupShowTheirProductHighlighted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestData.installMap(context);
        TestData.writeRoundFiles(context.getFilesDir(), TestData.ROUND_ID);
        // Client 4 alone is in group SUD: NORD holds 4 of the 5 group counts and dominates.
        java.nio.file.Files.write(new java.io.File(context.getFilesDir(), TestData.ROUND_ID + ".cli").toPath(),
                TestData.cliText().replace(";NORD;Boîte 4", ";SUD;Boîte 4").getBytes("UTF-8"));
        Intent intent = new Intent(context, RoundActivity.class)
                .putExtra("ROUND_KEY", new Round(TestData.ROUND_ID, TestData.ROUND_NAME, "12.cli", "12.rnt"));
        RoundActivity activity = Robolectric.buildActivity(RoundActivity.class, intent).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString().equals(activity.getString(R.string.search_first_fix)));
        // The distribution list is built only once play has started.
        fix(activity, TestData.node(0, 0));
        activity.findViewById(R.id.distribution_list_button).performClick();

        android.widget.ListView list = activity.findViewById(R.id.distribution_listview);
        int highlighted = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.client_name)).getText().toString();
            boolean green = ((TextView) row.findViewById(R.id.product_name)).getCurrentTextColor() == context.getColor(R.color.green);
            // The client name is the failure message; only PETIT Anne, alone in group SUD, is
            // green.
            assertEquals(name, name.equals("PETIT Anne"), green);
            if (green) highlighted++;
        }
        // Exactly one highlighted row, so no other client is green.
        assertEquals(1, highlighted);
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
