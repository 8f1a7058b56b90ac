package com.sollafen.rncmobile.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.backup.ScanResult;
import model.Round;
import tracking.TrackingController;

/**
 * RoundActivity playing the test round on the test map: opened with the round files, routed,
 * and started by a first GPS fix at the depot, node(0,0).
 */
public final class PlayingRound {
    /**
     * The activity under test; tests read its views, files and started services directly.
     */
    public final RoundActivity activity;

    private PlayingRound(ActivityController<RoundActivity> controller) {
        this.activity = controller.get();
    }

    /** Opens the round and starts play with a first fix at node(0,0). */
    public static PlayingRound start() throws Exception {
        // A round is only started by a fix after the search dialog shows, so open() must return
        // first.
        PlayingRound round = open();
        round.fix(TestData.node(0, 0));
        return round;
    }

    /** Opens the round and waits until it is loaded and routed, before any GPS fix. */
    public static PlayingRound open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The round files and map must exist before the activity is built, as setup runs its whole
        // start-up.
        TestData.writeRoundFiles(context.getFilesDir(), TestData.ROUND_ID);
        TestData.installMap(context);
        Intent intent = new Intent(context, RoundActivity.class)
                .putExtra("ROUND_KEY", new Round(TestData.ROUND_ID, TestData.ROUND_NAME, "12.cli", "12.rnt"));
        PlayingRound round = new PlayingRound(Robolectric.buildActivity(RoundActivity.class, intent).setup());
        // Once routed, play waits for a first fix with the GPS search dialog.
        String searching = context.getString(R.string.search_first_fix);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && searching.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return round;
    }

    /** A GPS fix through the activity's location listener. */
    public void fix(Location location) {
        // Updates are asked at most every 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A fresh fix carries current wall-clock and elapsed times, so both are stamped with now.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The shadow manager hands the location to the listeners registered with it.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    public void click(int id) {
        View view = activity.findViewById(id);
        // performClick runs the listener even on a disabled view, so this assert stands for a tap
        // the user could not make.
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
    }

    /** Picks an item of the popup menu last shown. */
    public static void pickPopup(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** The stored scans of the test round, by client id. */
    public Map<Long, ScanResult> scans() {
        Map<Long, ScanResult> scans = new HashMap<>();
        // A second controller over the stored scans of the same round, apart from the activity's
        // own, flushed once read.
        TrackingController store = new TrackingController(activity, new Round(TestData.ROUND_ID, TestData.ROUND_NAME));
        for (ScanResult scan : store.getSortedScans())
            scans.put(scan.getId(), scan);
        store.flush();
        return scans;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on a real executor). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 400 tries of 25 ms, about 10 s, before giving up.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Checked once more so a timeout fails here instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }
}
