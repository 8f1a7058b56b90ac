package app.task;

import static org.junit.Assert.*;

import android.app.Activity;
import android.location.Location;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.PlayingRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.navigation.RouteFinder;
import app.reorder.ReorderController;
import loader.ClientLoader;
import model.Round;
import model.RoundGroup;

/** Later positions for a postponed delivery, from RouteFinder's travel times on the test graph. */
@RunWith(RobolectricTestRunner.class)
public class DifferedPositionTaskTest {

    @Test
    public void laterPositionsWithTheirTimesAndNoneForTheLastGroup() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestData.writeRoundFiles(activity.getFilesDir(), TestData.ROUND_ID);
        TestData.installMap(activity);
        Round round = new Round(TestData.ROUND_ID, TestData.ROUND_NAME, "12.cli", "12.rnt");
        new ClientLoader(activity).loadClients(round, true);
        List<RoundGroup> groups = round.getGroups();
        RouteFinder finder = new RouteFinder(activity, 0, 0);
        Location here = TestData.node(0, 0);
        Location g1 = TestData.node(0, 2), g2 = TestData.node(2, 2), g3 = TestData.node(2, 3);

        List<DifferedPositionTask.DifferedOption> found = new ArrayList<>();
        // A one-element array, because the lambda cannot assign a local variable.
        long[] arrival = new long[1];
        new DifferedPositionTask(activity, groups, finder, groups.get(0).getClients().get(0), here,
                (offsets, client, arrivalTime) -> { found.addAll(offsets); arrival[0] = arrivalTime; }).execute();
        // The task reports asynchronously; wait for its callback.
        PlayingRound.await(() -> found.size() > 0);

        // The first of three groups can go after group 2 (position 1) or after the last (position
        // 2).
        assertEquals(2, found.size());
        assertEquals(1, found.get(0).getPosition());
        assertEquals(2, found.get(1).getPosition());
        // The usual arrival is the direct travel time from here to g1.
        assertEquals(finder.getTravelTime(here, g1), arrival[0]);
        // Last: here -> g2 -> g3 -> g1 instead of here -> g1 -> g2 -> g3.
        long last = finder.getTravelTime(here, g2) + finder.getTravelTime(g2, g3) + finder.getTravelTime(g3, g1);
        assertEquals(last, found.get(1).getArrivalOffset());
        // Extra duration is the postponed arrival minus the normal order's cost through g3: last -
        // (here→g1 + g1→g2 + g2→g3).
        assertEquals(last - arrival[0] - finder.getTravelTime(g1, g2) - finder.getTravelTime(g2, g3),
                found.get(1).getExtraDuration());
        // Postponing only past group 2 arrives sooner than postponing to the end.
        assertTrue(found.get(0).getArrivalOffset() < last);

        // The last group has no later position: the reorder screen warns.
        ReorderController controller = new ReorderController(activity, round, finder, here, 0, hasReordered -> { });
        // Group 2 is the last, so no later position exists.
        new DifferedPositionTask(activity, groups, finder, groups.get(2).getClients().get(0), here, controller).execute();
        PlayingRound.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.warning_text) != null);
        TextView warning = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.warning_text);
        assertEquals(activity.getString(R.string.differed_delivery_not_found), warning.getText().toString());
    }
}
