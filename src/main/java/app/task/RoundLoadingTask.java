/*
 * Prepares a chosen round for driving. The round is saved as current, its clients are loaded,
 * products are saved, and a TrackingController is set up that supplies the starting stop index. A
 * RouteFinder then routes each group in order, and each group receives the heading of the previous
 * group's last segment. Only when the map is loaded and every group routes are the dominant-group
 * exclusion and the play counters applied. Otherwise routeFinder is set to null, and that is how
 * the listener sees the failure.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import loader.ClientLoader;
import app.util.AlertHelper;
import app.util.RoundPrefs;

import com.sollafen.rncmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.navigation.RouteFinder;
import tracking.ProductSaver;
import tracking.TrackingController;
import model.Client;
import model.Round;
import model.RoundGroup;

/**
 * Loads the round's CLI data, validates its route and, if valid,
 * excludes clients outside the dominant group.
 */
public class RoundLoadingTask extends AsyncTask<Void, Void, Round> {

    private final Context context;
    private final Round round;
    private final RoundLoadListener listener;

    private ProgressDialog progressDialog;
    private RouteFinder routeFinder;
    private TrackingController trackingController;
    /**
     * The stop to resume from: the value from assignRounds when tracking is active, otherwise 0.
     */
    private int pendingStopIndex;

    public RoundLoadingTask(Context context, Round round, RoundLoadListener listener) {
        this.context = context;
        this.round = round;
        this.listener = listener;
    }

    /**
     * Merges the given clients with the round's own clients, counts group memberships and picks
     * the group with the largest share, which must be strictly above 20%. Every client outside
     * that group is marked excluded. For example, counts A=6, B=3, C=1 give A 0.6, so B-only and
     * C-only clients are excluded. Five groups of 2 each give 0.2 apiece, so none wins and the
     * round's group counts are cleared.
     */
    private void filterDominantGroup(List<Client> allClients) {
        List<Client> all = new ArrayList<>();
        all.addAll(allClients);
        all.addAll(round.getClients());

        Map<String, Integer> groupCounter = round.countGroups(all);

        // An empty count map leaves every client and the group counts untouched.
        if (groupCounter.size() > 0) {
            int groupSum = 0;
            for (Map.Entry<String, Integer> grItem : groupCounter.entrySet()) {
                groupSum += grItem.getValue();
            }

            String dominantGroup = null;
            float maxPercent = 0.2F;
            for (Map.Entry<String, Integer> grItem : groupCounter.entrySet()) {
                float value = (float) grItem.getValue() / (float) groupSum;
                // The comparison is strict, so on a tie the group met first in the map's iteration
                // order stays dominant.
                if (value > maxPercent) {
                    maxPercent = value;
                    dominantGroup = grItem.getKey();
                }
            }

            if (dominantGroup != null) {
                for (Client client : all) {
                    if (!client.getGroups().contains(dominantGroup)) {
                        client.setExcluded(true);
                    }
                }
            } else {
                //clear assigned map selection
                round.getGroupCounts().clear();
            }
        }
    }

    /**
     * Adds one to both the all-time and the recent play counters, each written in its own commit.
     */
    private void recordPlayStats() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String playForeverKey = context.getString(R.string.pref_stats_play_forever_key);
        String playRecentKey = context.getString(R.string.pref_stats_play_recent_key);

        int playForever = prefs.getInt(playForeverKey, 0);
        int playRecent = prefs.getInt(playRecentKey, 0);
        prefs.edit().putInt(playForeverKey, ++playForever).commit();
        prefs.edit().putInt(playRecentKey, ++playRecent).commit();
    }

    @Override
    protected Round doInBackground(Void... params) {

        // The round is stored as current before any loading, so it is saved even when routing
        // fails later.
        RoundPrefs.saveCurrentRound(context, round);

        //Load clients of the round
        ClientLoader loader = new ClientLoader(context);
        List<Client> allClients = loader.loadClients(round, true);

        ProductSaver productSaver = new ProductSaver(context);
        productSaver.save(round, allClients);

        boolean validRound = true;
        trackingController = new TrackingController(context, round);
        if (trackingController.isActive())
            pendingStopIndex = trackingController.assignRounds();
        else
            pendingStopIndex = 0;

        //Load map for bearing validation
        routeFinder = new RouteFinder(context, round.getWeightingIndex(), round.getVehicleIndex());

        if (routeFinder.isLoaded()) {
            // The first group has no previous segment, so it is routed with no incoming heading
            // (NaN).
            float headingFrom = Float.NaN;
            // Stops at the first group that cannot be routed, leaving validRound false.
            for (int ix = 0; ix < round.getGroups().size() && validRound; ix += 1) {
                RoundGroup group = round.getGroups().get(ix);
                // Each group must have at least one location, since its first and last locations
                // are read here.
                validRound = routeFinder.updateRoute
                        (group,
                                group.getLocations().get(0),
                                group.getLocations().get(group.getLocations().size() - 1),
                                headingFrom,
                                false);
                // The heading passed on is the bearing from the second-to-last to the last
                // location. A group with a single location passes NaN instead.
                headingFrom = (group.getLocations().size() > 1) ?
                        group.getLocations().get(group.getLocations().size() - 2).bearingTo
                                (group.getLocations().get(group.getLocations().size() - 1)) : Float.NaN;
            }
        }

        if (routeFinder.isLoaded() && validRound) {
            filterDominantGroup(allClients);
            recordPlayStats();
        } else {
            // A null routeFinder tells the listener that the map was not loaded or a group could
            // not be routed.
            routeFinder = null;
        }

        return round;
    }

    @Override
    protected void onPostExecute(Round round) {
        AlertHelper.dismiss(progressDialog);
        listener.onRoundLoaded(round, routeFinder, trackingController, pendingStopIndex);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show
                (context,
                        context.getString(R.string.loading_round_dlg_tile),
                        context.getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
    }

    //------ LISTENER SECTION ------------------------------------------------------

    public interface RoundLoadListener {
        void onRoundLoaded
                (Round round, RouteFinder routeFinder, TrackingController trackingController, int pendingStopIndex);
    }
}
