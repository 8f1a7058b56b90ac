package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import app.navigation.RouteFinder;
import app.util.AlertHelper;

import com.sollafen.rncmobile.R;

import java.util.ArrayList;
import java.util.List;

import model.Client;
import model.RoundGroup;

/**
 * Finds the later positions the group of a client may be moved to. For each one it gives the
 * arrival time at the group and the change of the total travel time, both from the travel times
 * RouteFinder computes between the current location and the groups' stops.
 */
public class DifferedPositionTask extends AsyncTask<Void, Void, List<DifferedPositionTask.DifferedOption>> {

    private final Context context;
    private final List<RoundGroup> groups;
    private final RouteFinder routeFinder;
    private final Client client;
    private final Location location;
    private final OnPositionsFoundListener listener;

    private ProgressDialog progressDialog;
    /**
     * Milliseconds from now to the arrival at the client's group in the current order.
     */
    private long arrivalTime;

    public DifferedPositionTask(Context context, List<RoundGroup> groups, RouteFinder routeFinder, Client client,
                                Location location, OnPositionsFoundListener listener) {
        this.context = context;
        this.groups = groups;
        this.routeFinder = routeFinder;
        this.client = client;
        this.location = location;
        this.listener = listener;
    }

    /**
     * The stop of a group is the last of its locations.
     */
    private static Location stopOf(RoundGroup group) {
        // Each group needs at least one location; an empty group throws here.
        return group.getLocations().get(group.getLocations().size() - 1);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show
                (context,
                        context.getString(R.string.jump_delivery_title),
                        context.getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
    }

    @Override
    protected List<DifferedOption> doInBackground(Void... params) {
        List<DifferedOption> options = new ArrayList<>();

        RoundGroup selected = null;
        int selectedIndex = 0;
        // The client must be in one of the groups; the outer loop ends once it is found.
        for (int i = 0; i < groups.size() && selected == null; i++) {
            for (Client c : groups.get(i).getClients()) {
                if (c.getId() == client.getId()) {
                    selected = groups.get(i);
                    selectedIndex = i;
                }
            }
        }

        // The other groups in their order, as the list stands once the selected group is removed;
        // an option's position is an index in this list.
        List<RoundGroup> others = new ArrayList<>(groups);
        // Removes the first element equal to the selected group.
        others.remove(selected);

        // legs[i] is the travel time into others[i] from the previous stop, or from here for the
        // first one.
        long[] legs = new long[others.size()];
        long othersTotal = 0;
        Location previous = location;
        for (int i = 0; i < others.size(); i++) {
            legs[i] = routeFinder.getTravelTime(previous, stopOf(others.get(i)));
            othersTotal += legs[i];
            previous = stopOf(others.get(i));
        }

        Location stop = stopOf(selected);
        // Current order: the selected group sits at selectedIndex of others' order.
        Location before = selectedIndex > 0 ? stopOf(others.get(selectedIndex - 1)) : location;
        long elapsed = 0;
        for (int i = 0; i < selectedIndex; i++) {
            elapsed += legs[i];
        }
        long legIn = routeFinder.getTravelTime(before, stop);
        // E.g. legs 5, 7, 3 and selectedIndex 1: elapsed is 5, and the arrival adds the leg from
        // others[0]'s stop to the group's stop.
        arrivalTime = elapsed + legIn;
        // Baseline for every option's extraDuration.
        long currentTotal = totalWith(others, legs, othersTotal, stop, selectedIndex, legIn);

        // Each later position: inserted after others[position - 1].
        for (int position = selectedIndex + 1; position <= others.size(); position++) {
            // elapsed now reaches the stop of others[position - 1], which becomes the stop just
            // before the group.
            elapsed += legs[position - 1];
            legIn = routeFinder.getTravelTime(stopOf(others.get(position - 1)), stop);
            // E.g. current total 24, and 26 with the group last: that option costs 2.
            long extraDuration = totalWith(others, legs, othersTotal, stop, position, legIn) - currentTotal;
            options.add(new DifferedOption(position, elapsed + legIn, extraDuration));
        }
        return options;
    }

    /**
     * Total travel time of the others' order with the selected group's stop inserted at position,
     * reached with legIn: the leg into others[position] is replaced by the leg out of the stop.
     */
    private long totalWith(List<RoundGroup> others, long[] legs, long othersTotal, Location stop, int position,
                           long legIn) {
        long total = othersTotal + legIn;
        if (position < others.size()) {
            // E.g. legs[position] 4 replaced by a 3 from the stop: the total gains legIn minus 1.
            total += routeFinder.getTravelTime(stop, stopOf(others.get(position))) - legs[position];
        }
        return total;
    }

    @Override
    protected void onPostExecute(List<DifferedOption> options) {
        AlertHelper.dismiss(progressDialog);
        // arrivalTime was set in the background; options may be empty.
        listener.showDifferedDialog(options, client, arrivalTime);
    }

    public interface OnPositionsFoundListener {
        void showDifferedDialog(List<DifferedOption> options, Client client, long arrivalTime);
    }

    /**
     * A later position for the group: its index once the group is taken out of the list, the time
     * from now to the arrival there and the extra travel time of the round (negative for a gain),
     * both in milliseconds.
     */
    public static class DifferedOption {
        private final int position;
        private final long arrivalOffset;
        private final long extraDuration;

        public DifferedOption(int position, long arrivalOffset, long extraDuration) {
            this.position = position;
            this.arrivalOffset = arrivalOffset;
            this.extraDuration = extraDuration;
        }

        public int getPosition() {
            return position;
        }

        public long getArrivalOffset() {
            return arrivalOffset;
        }

        public long getExtraDuration() {
            return extraDuration;
        }
    }
}
