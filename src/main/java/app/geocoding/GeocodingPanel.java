/*
 * Runs the position-correction step for a route. loadStops gathers the route's clients plus extra
 * clients still lacking a fix, swaps the map controls for the panel and hands the stops to a
 * DeliveryTracker. The tracker reports back through onDataChanged or onTrackerRefresh, and the
 * distance rules then either open the correction list or end the step. Ending, also reached when
 * the list is confirmed, saves the fixed stops with the current location and tells the Listener
 * whether any route client still lacks a fix. setRoute and setData must be called first, and
 * setLocation keeps the position current.
 */
package app.geocoding;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.sollafen.maplibrary.mapview.CompassView;
import com.sollafen.maplibrary.mapview.RulerView;

import model.Client;
import model.RoundGroup;
import tracking.TrackingController;
import app.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

public class GeocodingPanel implements DeliveryTracker.Callback, GeocodingListHelper.Confirmable {
    private final Context context;
    private final ZoomControls zoomControls;
    private final CompassView compassView;
    private final RulerView rulerView;
    private final VoiceManager voiceManager;
    private final Listener listener;
    private final LinearLayout listContainer;
    /**
     * In metres. A value of 0 always opens the correction list; a negative value disables the
     * distance checks.
     */
    private final int maxDistance;
    private final RelativeLayout panel;
    private final DeliveryTracker tracker;
    private final GeocodingListHelper listHelper;

    private RoundGroup route;
    private List<Client> stops;
    /**
     * Set by setData. Only the clients in it without a fix join the stops list.
     */
    private List<Client> extraStops;

    private TrackingController trackingController;
    private Location location;

    public GeocodingPanel(Context context,
                          VoiceManager voiceManager, RelativeLayout geocodingContainer,
                          LinearLayout listContainer, ZoomControls zoomControls,
                          CompassView compassView, RulerView rulerView,
                          int maxDistance, Listener listener) {
        this.context = context;
        this.voiceManager = voiceManager;
        this.maxDistance = maxDistance;

        this.panel = geocodingContainer;
        this.listContainer = listContainer;
        this.zoomControls = zoomControls;
        this.compassView = compassView;
        this.rulerView = rulerView;

        this.tracker = new DeliveryTracker(context, this);
        this.listHelper = new GeocodingListHelper(context, this);
        this.stops = new ArrayList<>();

        this.listener = listener;
    }

    public interface Listener {
        void onAllFixed();
        void onPending();
    }

    /**
     * Shows the map controls again, saves the fixed stops, then reports pending if any route
     * client still has no fix. Extra stops are saved when fixed but never counted as pending.
     */
    private void refreshState() {
        setViewsVisible(false);
        trackingController.saveDeliveries(getFixedStops(), location);

        boolean anyPending = false;
        for (Client c : route.getClients()) {
            if (c.getGeocodingFix() == null) {
                anyPending = true;
                break;
            }
        }
        if (anyPending) {
            listener.onPending();
        } else {
            listener.onAllFixed();
        }
    }

    /**
     * A stop counts as fixed when it carries a non-null fix, whether set now or earlier.
     */
    private List<Client> getFixedStops() {
        List<Client> result = new ArrayList<>();
        for (Client c : stops) {
            if (c.getGeocodingFix() != null) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Decides whether the correction list must open. Example with maxDistance 50: a fixed stop 80
     * m from the current location gives true, while one at 30 m alone gives false. A negative
     * value or no location yet gives false.
     */
    private boolean hasDistantStops() {
        if (maxDistance == 0) return true;

        if (maxDistance > 0 && location != null) {
            boolean anyFar = false;
            for (Client c : getFixedStops()) {
                if (c.getLocation().distanceTo(location) > maxDistance) {
                    anyFar = true;
                }
            }
            return anyFar;
        }
        return false;
    }

    /**
     * True switches to editing: the panel shows, the list container leaves the layout, and the map
     * controls turn invisible but keep their space. False reverses this.
     */
    private void setViewsVisible(boolean editing) {
        listContainer.setVisibility(editing ? View.GONE : View.VISIBLE);
        zoomControls.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
        compassView.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
        rulerView.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
        panel.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTrackerRefresh() {
        setViewsVisible(false);
        listener.onPending();
    }

    @Override
    public void onDataChanged(boolean reset) {
        if (reset || hasDistantStops()) {
            voiceManager.playGeocoding();
            listHelper.show(getFixedStops(), location, panel);
        } else {
            refreshState();
        }
    }

    public void loadStops() {
        // When the route needs no correction, the step ends without showing anything.
        if (route.needsGeocodingFix()) {
            setViewsVisible(true);

            // A negative maxDistance disables the distance bound, so farFromLastStop stays false.
            boolean hasBounds = maxDistance >= 0;
            boolean farFromLastStop = false;
            if (location != null && route.getLocations().size() > 0 && hasBounds) {
                Location lastStop = route.getLocations().get(route.getLocations().size() - 1);
                // True when the current location lies more than maxDistance metres from the last
                // route location.
                farFromLastStop = location.distanceTo(lastStop) > maxDistance;
            }

            // stops is cleared and refilled in place, so route clients are included whether fixed
            // or not.
            stops.clear();
            stops.addAll(route.getClients());

            // збираємо додаткові стопи для фікуса гео
            List<Client> additional = new ArrayList<>();
            for (Client c : extraStops) {
                if (c.getGeocodingFix() == null) additional.add(c);
            }
            stops.addAll(additional);

            tracker.show(stops, hasBounds, farFromLastStop, panel);

            // Announces only the route's own clients, not the extra stops.
            voiceManager.playClients(route.getClients());
        } else {
            listener.onAllFixed();
        }
    }

    /**
     * The list helper ignores the position unless its list is open.
     */
    public void setLocation(Location location) {
        this.location = location;
        listHelper.onLocationChanged(location);
    }

    /**
     * Must be called before loadStops or a refresh, since both trackingController and extraStops are used
     * without null checks.
     */
    public void setData(TrackingController trackingController, List<Client> clients) {
        this.trackingController = trackingController;
        this.extraStops = clients;
    }

    @Override
    public void onConfirm() {
        refreshState();
    }

    public boolean isPanelVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void setRoute(RoundGroup route) {
        this.route = route;
    }
}
