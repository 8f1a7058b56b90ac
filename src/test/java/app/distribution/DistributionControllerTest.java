package app.distribution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.PlayingRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.backup.LocationStore;
import model.Client;
import model.DeliveryState;
import model.StopFix;

/** The distribution list of a playing round (DistributionController, DistributionAdapter). */
@RunWith(RobolectricTestRunner.class)
public class DistributionControllerTest {

    /**
     * Child 2 of the flipper is the distribution list screen.
     */
    private static PlayingRound openList() throws Exception {
        PlayingRound round = PlayingRound.start();
        round.click(R.id.distribution_list_button);
        assertEquals(2, ((ViewFlipper) round.activity.findViewById(R.id.main_round_screen)).getDisplayedChild());
        return round;
    }

    private static ListView list(PlayingRound round) {
        return round.activity.findViewById(R.id.distribution_listview);
    }

    private static View row(PlayingRound round, int position) {
        // A new row view is built on each call, so it reflects the adapter's current data.
        return list(round).getAdapter().getView(position, null, list(round));
    }

    private static String names(PlayingRound round) {
        // Each name is followed by ';', the last one too: "A;B;".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(round).getAdapter().getCount(); i++)
            names.append(((TextView) row(round, i).findViewById(R.id.client_name)).getText()).append(';');
        return names.toString();
    }

    private static String title(PlayingRound round) {
        return ((TextView) round.activity.findViewById(R.id.title_distribution_view)).getText().toString();
    }

    private static void clickStatus(PlayingRound round, int position) {
        row(round, position).findViewById(R.id.deliveryStatus).performClick();
    }

    @Test
    public void servingTheHighlightedGroupAdvancesAndGoesBackToGuidance() throws Exception {
        PlayingRound round = openList();
        // Open clients in group order, the unlocated one right after the highlighted group.
        assertEquals("DUPONT Marie;MARTIN Paul;ROBERT Léa;BERNARD Luc;PETIT Anne;", names(round));
        // The title is "name (served/total - percent%)": 2 of 5 gives 40%.
        assertEquals("Tournée Nord (0/5 - 0%)", title(round));
        // Only the highlighted group offers serving.
        assertEquals(View.VISIBLE, row(round, 1).findViewById(R.id.deliveryStatus).getVisibility());
        assertEquals(View.GONE, row(round, 3).findViewById(R.id.deliveryStatus).getVisibility());

        // Serving the highlighted group's row serves both of its clients, so 2 scans are stored.
        clickStatus(round, 1);

        assertEquals("Tournée Nord (2/5 - 40%)", title(round));
        assertEquals(2, round.scans().size());
        // The next group becomes highlighted, so its row now offers serving.
        assertEquals(View.VISIBLE, row(round, 3).findViewById(R.id.deliveryStatus).getVisibility());
        round.click(R.id.navigation_btn);
        // Navigation returns to child 0, the guidance screen, on the next open client.
        assertEquals(0, ((ViewFlipper) round.activity.findViewById(R.id.main_round_screen)).getDisplayedChild());
        assertEquals("BERNARD Luc", ((TextView) round.activity.findViewById(R.id.actionIndicatorName)).getText().toString());
    }

    @Test
    public void locatingAClientAndChangingItsStatusAreStored() throws Exception {
        PlayingRound round = openList();
        // Row 2 is the unlocated client. The popup's first item locates and serves it.
        clickStatus(round, 2);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));

        // Located and served at once, it moves to the served rows at the top.
        assertEquals("ROBERT Léa;DUPONT Marie;MARTIN Paul;BERNARD Luc;PETIT Anne;", names(round));
        // Scans are keyed by the client id as a long.
        assertTrue(round.scans().get(5L).isServed());

        clickStatus(round, 0);
        // The third not-delivered item is stored as reason 2.
        PlayingRound.pickPopup(R.id.popup_delivery_status_not_delivered3);
        assertFalse(round.scans().get(5L).isServed());
        assertEquals(2, round.scans().get(5L).getNotServedReason());
        assertEquals(round.activity.getString(R.string.delivery_status_not_delivered),
                ((TextView) row(round, 0).findViewById(R.id.deliveryStatus)).getText().toString());

        clickStatus(round, 0);
        // Once the client is not delivered, the popup no longer has the not_delivered1 item.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.popup_delivery_status_not_delivered1));
        PlayingRound.pickPopup(R.id.popup_delivery_status_delivered);
        assertTrue(round.scans().get(5L).isServed());
    }

    @Test
    public void aResumedPositionFixCanBeRemoved() throws Exception {
        // An earlier session served client 1 with a recorded mailbox position.
        Client served = new Client(1);
        served.setDeliveryStatus(new DeliveryState(true));
        served.setGeocodingFix(new StopFix(true, 1, TestData.node(0, 2), "Portail"));
        new LocationStore(RuntimeEnvironment.getApplication())
                .saveDeliveries(TestData.ROUND_ID, Collections.singletonList(served), new Location("gps"));
        PlayingRound round = openList();
        assertEquals("Tournée Nord (1/5 - 20%)", title(round));
        // 25 is the length of "DUPONT Marie;MARTIN Paul;", the first two rows.
        assertEquals("DUPONT Marie;MARTIN Paul;", names(round).substring(0, 25));

        View icon = row(round, 0).findViewById(R.id.fixedGeocodingIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the removal's pending work finish before the state is checked.
        PlayingRound.idle();

        // Removing the fix keeps the client served.
        assertNull(round.scans().get(1L).getGeocoding());
        assertTrue(round.scans().get(1L).isServed());
        assertEquals(View.GONE, row(round, 0).findViewById(R.id.fixedGeocodingIcon).getVisibility());
    }

    @Test
    public void servingAResumedGroupKeepsItsRecordedClient() throws Exception {
        // An earlier session found client 1 absent; client 2 of the same stop is still open.
        Client absent = new Client(1);
        absent.setDeliveryStatus(new DeliveryState(false));
        absent.getDeliveryStatus().setNotDeliveredReason(2);
        new LocationStore(RuntimeEnvironment.getApplication())
                .saveDeliveries(TestData.ROUND_ID, Collections.singletonList(absent), TestData.node(0, 2));
        PlayingRound round = openList();
        // The unlocated client comes right after the open rest of the highlighted group.
        assertEquals("DUPONT Marie;MARTIN Paul;ROBERT Léa;BERNARD Luc;PETIT Anne;", names(round));

        clickStatus(round, 1);

        // 2 of 5: client 1 recorded earlier plus client 2, served now.
        assertEquals("Tournée Nord (2/5 - 40%)", title(round));
        // Serving the group leaves client 1's absent state and reason untouched.
        assertFalse(round.scans().get(1L).isServed());
        assertEquals(2, round.scans().get(1L).getNotServedReason());
    }

    @Test
    public void searchAndDetails() throws Exception {
        PlayingRound round = openList();
        SearchView search = round.activity.findViewById(R.id.distribution_view).findViewById(R.id.clientSearchView);
        search.setQuery("dupont", true);
        // A single match is shown as "id name".
        assertEquals("1 DUPONT Marie", ShadowToast.getTextOfLatestToast());
        // Street names: "1 Rue 1" ... "5 Rue 5" all match.
        search.setQuery("rue", true);
        // Several matches are shown one per line.
        assertEquals(5, ShadowToast.getTextOfLatestToast().split("\n").length);
        search.setQuery("zzz", true);
        assertEquals(round.activity.getString(R.string.search_not_found), ShadowToast.getTextOfLatestToast());

        ListView list = list(round);
        // A long press opens the details of the client in that row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(round, 3), 3, 3);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(round.activity.getString(R.string.detail_client_title), shadowOf(details).getTitle().toString());
        assertEquals("BERNARD Luc", ((TextView) details.findViewById(R.id.client_details_name)).getText().toString());
        details.dismiss();

        round.click(R.id.round_info_btn);
        AlertDialog roundDetails = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(roundDetails.isShowing());
        assertEquals(TestData.ROUND_NAME, ((TextView) roundDetails.findViewById(R.id.round_info)).getText().toString());
    }
}
