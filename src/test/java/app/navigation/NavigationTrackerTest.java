package app.navigation;

import static app.task.RoundLoadingTaskTest.at;
import static app.task.RoundLoadingTaskTest.fix;
import static app.task.RoundLoadingTaskTest.openRouted;
import static app.task.RoundLoadingTaskTest.text;
import static app.task.RoundLoadingTaskTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import com.sollafen.maplibrary.mapview.MapView;
import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.RoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import model.Client;
import model.RoundGroup;
import ui.navigation.ActionIndicator;

/** Guidance on GPS fixes, from RoundActivity on the routed test round (first stop: east along Rue 1). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTrackerTest {

    /**
     * Every test begins with a fix at node(0, 0), the start of the route east along Rue 1.
     */
    private RoundActivity start() throws Exception {
        RoundActivity activity = openRouted();
        fix(activity, TestData.node(0, 0));
        return activity;
    }

    @Test
    public void fixesAlongTheRouteShowTheDistanceToTheNextManeuverUntilArrival() throws Exception {
        RoundActivity activity = start();
        fix(activity, at(0, 0, 0, 60));
        // Kept to show the distance text changes between fixes.
        String first = text(activity, R.id.distanceinfoview);
        fix(activity, at(0, 0, 0, 120));
        assertEquals("160 m", text(activity, R.id.distanceinfoview));
        assertNotEquals(first, text(activity, R.id.distanceinfoview));
        fix(activity, at(0, 0, 0, 240));
        // node(0, 2) is the first stop.
        fix(activity, TestData.node(0, 2));
        // arrived at the stop: guidance gives way to the delivery
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.directionpanel).getVisibility());
    }

    @Test
    public void offTheRouteShowsTheTrace() throws Exception {
        RoundActivity activity = start();
        fix(activity, at(0, 0, 0, 60));
        // This fix leaves the route, so the trace view appears.
        fix(activity, at(0, 0, 30, 70));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.traceinfoview).getVisibility());
    }

    @Test
    public void drivingBackReportsTheUturnOnTheSecondReading() throws Exception {
        RoundActivity activity = start();
        fix(activity, at(0, 0, 0, 60));
        fix(activity, at(0, 0, 0, 90));
        // The first reading back toward the start is not enough to report a U-turn.
        fix(activity, at(0, 0, 0, 86));
        assertNotEquals(activity.getString(R.string.reverse), text(activity, R.id.distanceinfoview));
        fix(activity, at(0, 0, 0, 82));
        // The second consecutive backward reading is.
        assertEquals(activity.getString(R.string.reverse), text(activity, R.id.distanceinfoview));
    }

    @Test
    public void farOffTheRouteOnTheRoadNetworkReroutes() throws Exception {
        RoundActivity activity = start();
        fix(activity, at(0, 0, 0, 30));
        // node(1, 0) is far from the route but on the road network, so the route is recomputed.
        fix(activity, TestData.node(1, 0));
        assertEquals(activity.getString(R.string.reroute_toast_msg), toast());
    }

    /** After the way back to the depot, the next stop shows its city again. */
    @Test
    public void aStopAfterTheWayBackShowsItsCity() {
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.main_round_activity, null);
        ActionIndicator indicator = new ActionIndicator(layout.getContext(), layout.findViewById(R.id.actionIndicatorLayout), 0);
        RoundGroup stop = new RoundGroup(new ArrayList<>(List.of(new Client(3, "BERNARD Luc", "3 Rue 3", "75001", "Paris",
                "Le Matin", new ArrayList<>(), "", "", "", TestData.node(2, 2), false))), new ArrayList<>());
        // The stop is bound twice, the second time with a delivery point set. The city's
        // visibility must follow that last bind.
        indicator.bindStop(stop);
        stop.setHasDeliveryPoint(true);
        indicator.bindStop(stop);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.actionIndicatorCity).getVisibility());
    }

    @Test
    public void theMapFollowsOnlyWhileTheMainViewShows() throws Exception {
        RoundActivity activity = start();
        MapView map = activity.findViewById(R.id.mapView);
        fix(activity, at(0, 0, 0, 60));
        // the map centres on the position snapped to the route
        assertEquals(TestData.node(0, 0).getLongitude() + 60 / 73200.0, map.getLongitude(), 5e-4);
        ((ViewFlipper) activity.findViewById(R.id.main_round_screen)).setDisplayedChild(2);
        double longitude = map.getLongitude();
        fix(activity, at(0, 0, 0, 120));
        assertEquals(longitude, map.getLongitude(), 1e-9);
    }
}
