package app.geocoding;

import static org.junit.Assert.*;

import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.PlayingRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import app.backup.ScanResult;
import model.Client;

/** Delivery at a stop: the stop panel (DeliveryTracker) and the mailbox-position list (GeocodingListHelper). */
@RunWith(RobolectricTestRunner.class)
public class GeocodingPanelTest {

    /**
     * Stored as a string, the form this preference holds. commit() writes at once, so the next
     * PlayingRound.start() reads the new bound.
     */
    private static void setFixDistance(String metres) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_fixgeocoding_key), metres).commit();
    }

    private static String text(PlayingRound round, int id) {
        return ((TextView) round.activity.findViewById(id)).getText().toString();
    }

    private static ListView list(PlayingRound round) {
        return round.activity.findViewById(R.id.delivery_listview);
    }

    @Test
    public void nextDeliveryConfirmsTheStopAndGoesToTheNextGroup() throws Exception {
        PlayingRound round = PlayingRound.start();
        round.click(R.id.next_delivery_button);

        assertEquals(View.VISIBLE, round.activity.findViewById(R.id.delivery_view).getVisibility());
        ListView list = list(round);
        // The stop's two clients ticked, the loose client offered unticked; no distance bound, no forced option.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("DUPONT Marie"));
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1) && !list.isItemChecked(2));
        assertEquals(View.GONE, round.activity.findViewById(R.id.force_fixing_geocoding).getVisibility());

        round.click(R.id.delivery_confirm_btn);

        Map<Long, ScanResult> scans = round.scans();
        // Only the ticked clients get a scan. The unticked third row produces none.
        assertEquals(2, scans.size());
        assertTrue(scans.get(1L).isServed() && scans.get(2L).isServed());
        // No mailbox position was recorded: each delivery keeps the client's own position as its fix.
        assertNotNull(scans.get(1L).getGeocoding());
        // With nothing recorded, the second client's fix is its own position, node(0, 2).
        assertEquals(TestData.node(0, 2).getLongitude(), scans.get(2L).getLongitude(), 1e-9);
        assertEquals(View.GONE, round.activity.findViewById(R.id.delivery_view).getVisibility());
        // The indicator has moved on to the next group.
        assertEquals("BERNARD Luc", text(round, R.id.actionIndicatorName));
    }

    @Test
    public void aFarStopOpensTheMailboxListWhoseRecordedRowsAreKept() throws Exception {
        // A 50 m bound. node(0, 0) is about 290 m from the stop, beyond it, so the forced option
        // starts ticked.
        setFixDistance("50");
        PlayingRound round = PlayingRound.start();
        round.click(R.id.next_delivery_button);
        // node(0,0) is about 290 m from the stop: the option shows, ticked.
        assertTrue(((CheckBox) round.activity.findViewById(R.id.force_fixing_geocoding)).isChecked());
        // Also serve the loose client, so three scans are expected.
        list(round).setItemChecked(2, true);
        round.click(R.id.delivery_confirm_btn);

        assertEquals(round.activity.getString(R.string.fixing_geocoding), text(round, R.id.delivery_title));
        // Cancel is hidden in the mailbox list, so confirm is the only way out.
        assertEquals(View.GONE, round.activity.findViewById(R.id.delivery_cancel_btn).getVisibility());
        ListView list = list(round);
        assertEquals(3, list.getAdapter().getCount());
        // The loose client's mailbox is recorded at node(0,1); the others are left unrecorded.
        round.fix(TestData.node(0, 1));
        // A row built with a null convertView carries the status button whose click opens the
        // popup.
        list.getAdapter().getView(2, null, list).findViewById(R.id.fixedGeocodingStatus).performClick();
        PlayingRound.pickPopup(R.id.popup_fixing_geocoding_status_recorded);
        Location here = TestData.node(1, 0);
        // Moving after the recording must not change the recorded row. Unrecorded rows keep the
        // client's own position, not this fix.
        round.fix(here);
        round.click(R.id.delivery_confirm_btn);

        Map<Long, ScanResult> scans = round.scans();
        assertEquals(3, scans.size());
        // The loose client is id 5. Its mailbox info and longitude come from the recording at
        // node(0, 1).
        assertNotNull(scans.get(5L).getGeocoding());
        assertEquals("Boîte 5", scans.get(5L).getGeocoding().getInfo());
        assertEquals(TestData.node(0, 1).getLongitude(), scans.get(5L).getLongitude(), 1e-9);
        assertEquals(TestData.node(0, 2).getLatitude(), scans.get(1L).getLatitude(), 1e-9);
        assertEquals("BERNARD Luc", text(round, R.id.actionIndicatorName));
    }

    /** Before a first position the mailbox rows show no distance, then the distance to it. */
    @Test
    public void mailboxRowsShowADistanceOnceAPositionIsKnown() {
        Client client = new Client(1);
        client.setLocation(TestData.node(0, 2));
        GeocodingAdapter adapter = new GeocodingAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(client), null);
        View row = adapter.getView(0, null, null);
        // With no position yet, the distance text is empty rather than a number.
        assertEquals("", ((TextView) row.findViewById(R.id.distance)).getText().toString());

        adapter.setLocation(TestData.node(0, 1));
        adapter.getView(0, row, null);
        // The distance is rounded to whole metres and suffixed with " m".
        assertEquals(Math.round(TestData.node(0, 2).distanceTo(TestData.node(0, 1))) + " m",
                ((TextView) row.findViewById(R.id.distance)).getText().toString());
    }

    @Test
    public void nearTheStopTheForcedOptionOpensTheList() throws Exception {
        // A 500 m bound takes in the roughly 290 m to the stop, so the option shows but starts
        // unticked.
        setFixDistance("500");
        PlayingRound round = PlayingRound.start();
        round.click(R.id.next_delivery_button);
        CheckBox force = round.activity.findViewById(R.id.force_fixing_geocoding);
        assertEquals(View.VISIBLE, force.getVisibility());
        assertFalse(force.isChecked());
        force.setChecked(true);
        round.click(R.id.delivery_confirm_btn);
        assertEquals(round.activity.getString(R.string.fixing_geocoding), text(round, R.id.delivery_title));
        // Only the two ticked clients are listed; the unticked loose client is left out.
        assertEquals(2, list(round).getAdapter().getCount());
    }

    @Test
    public void anUnservedClientLeavesTheStopPending() throws Exception {
        PlayingRound round = PlayingRound.start();
        round.click(R.id.next_delivery_button);
        // Untick the stop's second client.
        list(round).setItemChecked(1, false);
        round.click(R.id.delivery_confirm_btn);

        // The stop stays current: one scan, and the indicator still names its first client.
        assertEquals(1, round.scans().size());
        assertEquals(View.GONE, round.activity.findViewById(R.id.delivery_view).getVisibility());
        assertEquals("DUPONT Marie", text(round, R.id.actionIndicatorName));
        // The stop opens again; cancel leaves it pending.
        round.click(R.id.next_delivery_button);
        // Reopening offers all three rows again.
        assertEquals(3, list(round).getAdapter().getCount());
        round.click(R.id.delivery_cancel_btn);
        assertEquals(View.GONE, round.activity.findViewById(R.id.delivery_view).getVisibility());
        assertTrue(round.activity.findViewById(R.id.next_delivery_button).isEnabled());
        // Cancel adds no scan.
        assertEquals(1, round.scans().size());
    }
}
