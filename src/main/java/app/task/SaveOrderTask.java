package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;

import app.navigation.RouteFinder;
import app.util.AlertHelper;
import app.util.WarningDialogs;

import com.sollafen.rncmobile.R;

import java.util.List;

import model.RoundGroup;

/**
 * Re-routes the reordered groups one after the other, from the current location to the first
 * group's stop, then from each stop to the next, and reports back once every route is built.
 */
public class SaveOrderTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final List<RoundGroup> groups;
    private final RouteFinder routeFinder;
    private final Location location;
    private final OnSavedListener listener;

    private ProgressDialog progressDialog;

    public SaveOrderTask(Context context, List<RoundGroup> groups, RouteFinder routeFinder, Location location,
                         OnSavedListener listener) {
        this.context = context;
        this.groups = groups;
        this.routeFinder = routeFinder;
        this.location = location;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show
                (context,
                        context.getString(R.string.saving_order_dlg_title),
                        context.getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean validRoute = true;
        // The first group is reached from the current position, with its heading when known.
        Location start = location;
        // NaN stands for no heading, when the position or its bearing is unknown.
        float headingFrom = location != null && location.hasBearing() ? location.getBearing() : Float.NaN;
        // Stops at the first group whose route fails; groups after it are not re-routed.
        for (int ix = 0; ix < groups.size() && validRoute; ix++) {
            RoundGroup group = groups.get(ix);
            // A group's stop is the last of its locations; without a position, the first group
            // starts from its own first location, as RoundLoadingTask routes it.
            if (start == null) {
                start = group.getLocations().get(0);
            }
            Location end = group.getLocations().get(group.getLocations().size() - 1);
            validRoute = routeFinder.updateRoute(group, start, end, headingFrom, false);
            // The next group's incoming heading is the bearing of this route's last segment.
            List<Location> points = group.getPoints();
            // Needs at least two points; with fewer the next route gets no heading.
            headingFrom = points.size() > 1 ?
                    points.get(points.size() - 2).bearingTo(points.get(points.size() - 1)) : Float.NaN;
            // Each next group starts at this group's stop, so the routes follow the new order.
            start = end;
        }
        // True for an empty list, as there is nothing to route.
        return validRoute;
    }

    @Override
    protected void onPostExecute(Boolean validRoute) {
        AlertHelper.dismiss(progressDialog);
        // On a routing failure the new order is not applied, and the reorder screen stays open.
        if (validRoute) {
            listener.applyChanges();
        } else {
            WarningDialogs.showToast(R.string.error_routing_toast,
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), context, Gravity.CENTER);
        }
    }

    public interface OnSavedListener {
        void applyChanges();
    }
}
