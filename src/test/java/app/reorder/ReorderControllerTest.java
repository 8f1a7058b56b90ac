package app.reorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobeta.android.dslv.DragSortListView;
import com.sollafen.maplibrary.mapview.MapView;
import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.PlayingRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import model.Client;

/** The reorder screen of a playing round (ReorderController, SaveOrderTask, DifferedPositionTask). */
@RunWith(RobolectricTestRunner.class)
public class ReorderControllerTest {

    /**
     * The reorder screen is child 1 of the flipper. Idling lets the list lay out before rows are
     * touched.
     */
    private static PlayingRound openReorder() throws Exception {
        PlayingRound round = PlayingRound.start();
        round.click(R.id.reorder_list_button);
        assertEquals(1, displayed(round));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return round;
    }

    private static int displayed(PlayingRound round) {
        return ((ViewFlipper) round.activity.findViewById(R.id.main_round_screen)).getDisplayedChild();
    }

    private static DragSortListView list(PlayingRound round) {
        return round.activity.findViewById(R.id.reorder_listview);
    }

    /**
     * Joins client ids in list order, e.g. "1234". Groups are {1,2}, {3} and {4}.
     */
    private static String names(PlayingRound round) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(round).getAdapter().getCount(); i++)
            names.append(((Client) list(round).getAdapter().getItem(i)).getId());
        return names.toString();
    }

    private static String nextClient(PlayingRound round) {
        return ((TextView) round.activity.findViewById(R.id.actionIndicatorName)).getText().toString();
    }

    /** The row's button: priority after the first group, postponed delivery within it. */
    private static void move(PlayingRound round, int position) {
        ListView list = list(round);
        // A fresh row is built for the position. Only its button's click handler is exercised.
        list.getAdapter().getView(position, null, list).findViewById(R.id.directMoveBtn).performClick();
        PlayingRound.idle();
    }

    private static void drag(PlayingRound round, int from, int to) {
        DragSortListView list = list(round);
        // Presses 5 px below the top of row `from` and releases over row `to`. Both rows must be
        // laid-out children.
        float x = list.getWidth() / 2f;
        float y1 = list.getChildAt(from).getTop() + 5, y2 = list.getChildAt(to).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
        PlayingRound.idle();
    }

    @Test
    public void aDraggedGroupIsSavedRoutedAndGuidanceRestarts() throws Exception {
        PlayingRound round = openReorder();
        assertEquals("1234", names(round));
        // Moving row 2 (client 3) to the top gives "3124".
        drag(round, 2, 0);
        assertEquals("3124", names(round));

        round.click(R.id.reorder_confirm_btn);
        // Saving and routing finish asynchronously. Wait until the main view (child 0) returns.
        PlayingRound.await(() -> displayed(round) == 0);
        // Guidance restarts at client 3, now first.
        assertEquals("BERNARD Luc", nextClient(round));
    }

    private static void longPressAt(PlayingRound round, android.location.Location at) {
        MapView map = round.activity.findViewById(R.id.mapView);
        // The location is turned into screen coordinates so the press lands on it.
        map.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                map.longitudeToScreenX(at.getLongitude()), map.latitudeToScreenY(at.getLatitude()), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void leavingUnchangedOrCancelledKeepsTheOrder() throws Exception {
        PlayingRound round = openReorder();
        // Unchanged: back at once, nothing to save.
        round.click(R.id.reorder_confirm_btn);
        assertEquals(0, displayed(round));
        // A long press near node(2, 3), a later client, reopens the reorder screen.
        longPressAt(round, TestData.node(2, 3));
        drag(round, 2, 0);
        // Cancel drops the drag.
        round.click(R.id.reorder_cancel_btn);
        assertEquals(0, displayed(round));
        assertEquals("DUPONT Marie", nextClient(round));
        longPressAt(round, TestData.node(2, 3));
        // The reopened list still has the original order.
        assertEquals("1234", names(round));
    }

    @Test
    public void priorityMovesOrRotatesAndSearchFinds() throws Exception {
        PlayingRound round = openReorder();
        move(round, 3);
        // The default option puts client 4 first: "1234" becomes "4123".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayingRound.idle();
        assertEquals("4123", names(round));

        // The other option rotates: the groups before the client's go to the end.
        move(round, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The radio group is reached through the first option's parent. Child 1 is the rotate
        // option.
        RadioGroup options = (RadioGroup) ((RadioButton) dialog.findViewById(R.id.start_from_client_option1)).getParent();
        ((RadioButton) options.getChildAt(1)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayingRound.idle();
        // Rotating at client 3 sends {4} and {1,2} to the end: "4123" becomes "3412".
        assertEquals("3412", names(round));

        SearchView search = round.activity.findViewById(R.id.reorder_view).findViewById(R.id.clientSearchView);
        search.setQuery("dupont", true);
        // The search ignores case: "dupont" finds DUPONT Marie.
        assertEquals("3 DUPONT Marie", ShadowToast.getTextOfLatestToast());
        search.setQuery("zzz", true);
        assertEquals(round.activity.getString(R.string.search_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postponedDeliveryOffersTheLaterPositions() throws Exception {
        PlayingRound round = openReorder();
        // Row 0 is in the first group, so the button offers postponed delivery. Its dialog fills
        // in asynchronously.
        move(round, 0);
        PlayingRound.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner_date_differed) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner_date_differed);
        // After the second group or after the last one.
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayingRound.idle();
        // Choosing "after the last group" moves {1,2} to the end, giving "3412".
        assertEquals("3412", names(round));
    }

    @Test
    public void aLongPressNearALaterClientOpensItInReorder() throws Exception {
        PlayingRound round = PlayingRound.start();
        // Near the current stop's clients: nothing opens.
        longPressAt(round, TestData.node(0, 2));
        assertEquals(0, displayed(round));
        longPressAt(round, TestData.node(2, 3));
        assertEquals(1, displayed(round));
        assertEquals("1234", names(round));
    }
}
