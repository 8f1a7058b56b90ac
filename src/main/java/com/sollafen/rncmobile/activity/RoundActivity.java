/*
 * Drives the playing of a delivery round. onCreate builds the map, navigation, voice, geocoding,
 * distribution and tracking helpers, then starts a RoundLoadingTask. Guidance begins only once
 * onRoundLoaded has marked the route ready and the first GPS fix has arrived; both call
 * startIfReady, and whichever comes second starts the round. Stops are the round's groups, walked
 * by currentStopIndex: advanceToNextStop guides to the stop at that index, or ends the round once
 * the index passes the last group. Every fix feeds the navigation tracker, map, panels and
 * tracking recorder, a ViewFlipper swaps between the map, reorder and distribution screens, and
 * finishing hands the round to a RoundUploadTask.
 */
package com.sollafen.rncmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import android.widget.ZoomControls;

import tracking.GpsLocationListener;
import tracking.TrackingController;
import tracking.UploadScheduler;

import com.sollafen.maplibrary.mapview.CompassView;
import com.sollafen.maplibrary.mapview.MapView;
import com.sollafen.maplibrary.mapview.RulerView;
import com.sollafen.rncmobile.R;

import app.navigation.NavigationTracker;
import app.navigation.RouteFinder;
import app.navigation.TurnTracker;

import app.util.OrientationLock;
import app.util.WarningDialogs;

import ui.navigation.ActionIndicator;
import ui.navigation.DirectionPanel;
import ui.navigation.PositionArrowOverlay;
import ui.RoundInfoPanel;

import java.util.List;

import app.geocoding.GeocodingPanel;
import app.distribution.DistributionController;
import app.voice.VoiceManager;
import map.MapController;
import app.reorder.ReorderController;

import app.task.RoundLoadingTask;
import task.RoundUploadTask;

import model.Client;
import model.Maneuver;
import model.Round;
import model.RoundGroup;

public class RoundActivity extends Activity implements RoundLoadingTask.RoundLoadListener, NavigationTracker
        .NavigationListener, GpsLocationListener.GpsCallback, GeocodingPanel.Listener, RoundUploadTask.TileListener, DistributionController.ProgressListener, ReorderController.ReorderListener, MapController.MapListener {

    /**
     * Child indices passed to the ViewFlipper, so they must follow the order of its children in
     * the layout; onLocation moves the map only while VIEW_MAIN is shown.
     */
    private static int VIEW_MAIN = 0;
    private static int VIEW_REORDER = 1;
    private static int VIEW_DISTRIBUTION = 2;


    /**
     * ViewFlipper to toggle UI views
     */
    private ViewFlipper viewFlipper;
    /**
     * Distribution view layout, contains UI for distribution list.
     */
    private RelativeLayout distributionView;
    /**
     * Reorder view layout, contains reordering UI.
     */
    private RelativeLayout reorderView;
    /**
     * Button, proceed to next delivery
     */
    private ImageButton nextDeliveryButton;
    /**
     * Button, show distribution list UI
     */
    private ImageButton distributionListButton;
    /**
     * Button, show reorder list UI
     */
    private ImageButton reorderListButton;
    /**
     * Map layer showing round info
     */
    private RoundInfoPanel roundInfoPanel;
    /**
     * Map layer showing the current location
     */
    private PositionArrowOverlay positionArrow;
    /**
     * Determines if instruction panel is currently open
     */
    private boolean panelOpen;
    /**
     * Application Context
     */
    private Context context;
    /**
     * All round groups
     */
    private List<RoundGroup> stops;
    /**
     * Tracking controller of the loaded round
     */
    private TrackingController trackingController;
    /**
     * Tracks the index of the current stop in routing loop
     */
    private int currentStopIndex;
    /**
     * Handles round's geocoding panel
     */
    private GeocodingPanel stopPanelController;
    /**
     * Handles round's distribution list
     */
    private DistributionController deliveryListController;
    /**
     * Handles real-time monitoring of GPS locations
     */
    private UploadScheduler trackingRecorder;
    /**
     * A route builder to obtain turns along the trip-route.
     */
    private TurnTracker turnTracker;
    /**
     * GPS location listener
     */
    private GpsLocationListener locationProvider;
    /**
     * Holds current location object.
     */
    private Location currentLocation;
    /**
     * Holds previous location object.
     */
    private Location previousLocation;
    /**
     * Round-play navigation control
     */
    private NavigationTracker routeGuide;
    /**
     * Map control
     */
    private MapController mapController;
    /**
     * Route data of the round
     */
    private RouteFinder routeFinder;
    /**
     * Determines if a first location has been obtained
     */
    private boolean roundStarted;
    /**
     * Determines if Routing is ready
     */
    private boolean routeReady;
    /**
     * Selected round details
     */
    private Round round;
    /**
     * Turn instructions UI
     */
    private DirectionPanel instructionView;
    /**
     * Action indicator view
     */
    private ActionIndicator actionIndicator;
    /**
     * Voice manager for guidance announcements
     */
    private VoiceManager voiceAnnouncer;

    /**
     * The distribution button just follows enabled, but next and reorder pass enabled through only
     * when the current stop is already done and the round has not ended. With three stops, index 1
     * not done disables both, index 1 done passes enabled through, and index 3 disables both as
     * end of round.
     */
    private void updateNavButtons(boolean enabled) {
        distributionListButton.setEnabled(enabled);
        // The bounds test comes first, so get is never called with an index past the end.
        boolean currentStopPending = currentStopIndex < stops.size() && !stops.get(currentStopIndex).isDone();
        boolean isEndOfRound = currentStopIndex >= stops.size();
        nextDeliveryButton.setEnabled(!currentStopPending && !isEndOfRound ? enabled : false);
        reorderListButton.setEnabled(!currentStopPending && !isEndOfRound ? enabled : false);
    }

    /**
     * Shows the upcoming maneuver when close to the start of the current stop's route.
     * Plays the turn announcement if a turn is detected between the previous and current stop.
     */
    private void checkUpcomingInstruction() {
        // Skips the first stop, which has no previous stop to turn from, and acts only within 10
        // metres of the first point of the current stop's route; it is called only from
        // advanceToNextStop while the index is in range.
        if (currentStopIndex > 0 && currentLocation != null) {
            if (stops.get(currentStopIndex).getPoints().get(0).distanceTo(currentLocation) < 10) {
                Maneuver turn = turnTracker.detectTurn(stops.get(currentStopIndex - 1).getPoints(), stops
                        .get(currentStopIndex).getPoints());

                // Turn types 0 and 6 are not announced; for them, or when no turn is found, the
                // navigation tracker's next maneuver is shown without voice.
                if (turn != null && turn.getType() != 0 && turn.getType() != 6) {
                    instructionView.showManeuver(turn, (int) stops.get(currentStopIndex).getPoints().get(0).distanceTo
                            (currentLocation));
                    voiceAnnouncer.playTurn(turn);
                } else {
                    Maneuver m = routeGuide.getNextTurn();
                    if (m != null) {
                        instructionView.showManeuver(m, routeGuide.getDistanceToNextTurn());
                    }
                }
            }
        }
    }

    /**
     * Must run before initComponents, which adds these two overlays to the map and hands context
     * to several helpers.
     */
    private void initState() {
        context = RoundActivity.this;
        roundInfoPanel = new RoundInfoPanel();
        positionArrow = new PositionArrowOverlay();
        // route the audio on media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Initializes views references
     */
    private void initViews() {
        viewFlipper = findViewById(R.id.main_round_screen);
        distributionView = findViewById(R.id.distribution_view);
        reorderView = findViewById(R.id.reorder_view);

        viewFlipper.setDisplayedChild(VIEW_MAIN);
        // Distribution view button listener
        distributionListButton = findViewById(R.id.distribution_list_button);
        // Closes the guidance panel and locks the navigation buttons while the list is shown;
        // onNavigationRequested re-enables them when the map returns.
        distributionListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPanelOpen(false);
                updateNavButtons(false);
                deliveryListController.reload(currentStopIndex);
                viewFlipper.setDisplayedChild(VIEW_DISTRIBUTION);
            }
        });

        // Reorder view button listener
        reorderListButton = findViewById(R.id.reorder_list_button);
        reorderListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPanelOpen(false);
                updateNavButtons(false);
                // A new controller is built on each opening from the current location and stop
                // index, with this activity as its listener.
                ReorderController reorderController = new ReorderController(context, round, routeFinder,
                        currentLocation, currentStopIndex,
                        RoundActivity.this);
                reorderController.bindLayout(reorderView);
                viewFlipper.setDisplayedChild(VIEW_REORDER);
            }
        });

        // Next delivery
        nextDeliveryButton = findViewById(R.id.next_delivery_button);
        nextDeliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextDelivery();
            }
        });
    }

    /**
     * Initialize all delegate components
     */
    private void initComponents() {
        // Every setting is stored as a string and parsed with Integer.valueOf, which throws
        // NumberFormatException on non-numeric text. The defaults are an empty map path, geocoding
        // -1, monitoring 0 and theme 0.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RoundActivity.this);
        String mapFilePath = preferences.getString(getString(R.string.pref_map_file_path_key), "");
        int fixGeocoding = Integer.valueOf(preferences.getString(getString(R.string.pref_fixgeocoding_key), "-1"));
        // The monitoring value is multiplied by 60 before it reaches UploadScheduler, so a stored
        // 5 becomes 300 and the default 0 stays 0.
        int realTimeMonitoring = Integer.valueOf(preferences.getString(getString(R.string.pref_key_realtime_monitoring), "0")) * 60;
        int mapTheme = Integer.valueOf(preferences.getString(getString(R.string.pref_maptheme_key), "0"));

        trackingRecorder = new UploadScheduler(context, realTimeMonitoring);

        // Map Controller
        ZoomControls zoomControls = findViewById(R.id.zoomControl);
        Button backToLocationButton = findViewById(R.id.backToLocationButton);
        CompassView compassView = findViewById(R.id.compassView);
        RulerView rulerView = findViewById(R.id.rulerView);
        MapView mapView = findViewById(R.id.mapView);
        mapController = new MapController(mapView, zoomControls, backToLocationButton, compassView,
                rulerView, mapFilePath, mapTheme);
        mapController.addLayer(positionArrow);
        mapController.addLayer(roundInfoPanel);
        mapController.setMapListener(this);

        voiceAnnouncer = new VoiceManager(context);

        // initializes maneuver instructions control
        turnTracker = new TurnTracker();
        instructionView = new DirectionPanel(this);
        // The tracker shares the TurnTracker used by checkUpcomingInstruction; its RouteFinder is
        // supplied only later, in onRoundLoaded.
        routeGuide = new NavigationTracker(this, turnTracker, this);
        LinearLayout layout = findViewById(R.id.actionIndicatorLayout);
        actionIndicator = new ActionIndicator(this, layout, mapTheme);
        RelativeLayout deliveryPanel = findViewById(R.id.delivery_view);
        LinearLayout gpsControlsLayout = findViewById(R.id.actionBarControl);
        stopPanelController = new GeocodingPanel(this, voiceAnnouncer, deliveryPanel, gpsControlsLayout,
                zoomControls, compassView, rulerView, fixGeocoding, this);
        deliveryListController = new DistributionController(this, distributionView, this);
        // Created here but not started; GPS updates begin in onResume and stop in onPause.
        locationProvider = new GpsLocationListener(context, this, "location");
    }

    /**
     * Close Round confirmation dialog
     */
    private void showExitDialog() {
        // OK finishes and uploads the round; cancel only dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishRound();
            }
        });

        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setTitle(R.string.exiting_play_round_dlg_tile);
        // The extra message appears only when a stop after the first is current and already done;
        // otherwise the dialog shows just its title.
        if (currentStopIndex > 0 && currentStopIndex < stops.size()
                && stops.get(currentStopIndex).isDone()) {
            dialog.setMessage(R.string.exiting_play_round_dlg_msg);
        }

        dialog.show();
    }

    private void showEndOfRoundIndicator() {
        actionIndicator.setVisibility(View.VISIBLE);
        actionIndicator.showEndOfRound();
    }

    /**
     * The action indicator is removed from the layout, while the instruction view only becomes
     * invisible. panelOpen decides whether onLocation passes fixes to the navigation tracker.
     */
    private void setPanelOpen(boolean visible) {
        actionIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        instructionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        panelOpen = visible;
    }

    /**
     * Within range, this binds the current stop to the geocoding panel, action indicator and round
     * info layer, opens the panel, resets voice state, starts the route and checks for a turn to
     * announce. Past the last stop it clears the round info layer and shows the end indicator and
     * the exit dialog. The map recenters in both cases.
     */
    private void advanceToNextStop() {
        if (currentStopIndex < stops.size()) {
            RoundGroup rGroup = stops.get(currentStopIndex);
            stopPanelController.setRoute(rGroup);
            actionIndicator.bindStop(rGroup);
            roundInfoPanel.setCurrentStop(currentStopIndex);
            setPanelOpen(true);
            voiceAnnouncer.resetGuidance();
            routeGuide.startRoute(rGroup);
            checkUpcomingInstruction();
        } else {
            roundInfoPanel.setStops(null);
            showEndOfRoundIndicator();
            showExitDialog();
        }
        mapController.recenter();
    }

    /**
     * Closes the panel and locks navigation while the geocoding panel loads stops. The index moves
     * forward only in onAllFixed, while onPending reopens the panel on the same stop.
     */
    public void nextDelivery() {
        setPanelOpen(false);
        updateNavButtons(false);
        stopPanelController.loadStops();
    }

    /**
     * Runs both when the route loads and on the first fix, so the later of the two starts play.
     * With a route but no fix yet it shows the GPS search dialog; without a route it does nothing
     * until onRoundLoaded calls again.
     */
    protected void startIfReady() {
        if (routeReady) {
            if (roundStarted) {
                locationProvider.hideProgress();
                WarningDialogs.showToast(R.string.start_playing, getLayoutInflater(), context, Gravity.CENTER);
                advanceToNextStop();
            } else {
                locationProvider.showSearchDialog();
            }
        }
    }

    protected void finishRound() {
        roundInfoPanel.setStops(null);
        setPanelOpen(false);
        // If no fix was ever received, the upload task gets a null round; the map and tracking
        // controllers are passed either way.
        if (currentLocation == null)
            round = null;
        new RoundUploadTask(this, mapController, round, trackingController, this).execute();
    }

    /**
     * Returns to the map and re-enables navigation. true restarts guidance on the current stop;
     * false only reopens the panel, or shows the end indicator when the index is past the last
     * stop.
     */
    @Override
    public void onNavigationRequested(boolean startWithPanelOpen) {
        viewFlipper.setDisplayedChild(VIEW_MAIN);
        updateNavButtons(true);

        if (startWithPanelOpen) {
            advanceToNextStop();
        } else if (currentStopIndex < stops.size()) {
            setPanelOpen(true);
        } else {
            showEndOfRoundIndicator();
        }
    }

    /**
     * Back from the reorder view. A saved order changes the stops ahead, so the round info layer
     * gets them again and guidance restarts on the current stop.
     */
    @Override
    public void onFinished(boolean hasReordered) {
        if (hasReordered) {
            roundInfoPanel.setStops(stops);
        }
        onNavigationRequested(hasReordered);
    }

    /**
     * Takes the stop index from the distribution list and asks to exit when the round is over.
     * With four stops, index 4 triggers the dialog, and so does index 3 while that stop is not
     * done.
     */
    @Override
    public void onProgressChanged(int currentStopIndex) {
        this.currentStopIndex = currentStopIndex;
        // round finished, confirm exit
        if (this.currentStopIndex >= stops.size()
                || this.currentStopIndex == (stops.size() - 1) && !stops.get(currentStopIndex).isDone()) {
            // Last stop; confirm exit
            showExitDialog();
        }
    }

    @Override
    public void onLocation(Location currentLocation) {
        // keeps a reference for previous obtained location
        previousLocation = this.currentLocation;
        this.currentLocation = currentLocation;

        // The first fix marks the round as started, and if the route is already loaded, guidance
        // begins.
        if (!roundStarted) {
            roundStarted = true;
            startIfReady();
        }
        Location gpsLocation = null;
        // With the panel open, the navigation tracker consumes the fix: true moves on through
        // nextDelivery, otherwise its snapped location is displayed instead of the raw fix. With
        // the panel closed, or on arrival, the raw fix is displayed.
        if (panelOpen) {
            if (routeGuide.onLocationUpdate(this.currentLocation)) {
                nextDelivery();
            } else {
                gpsLocation = routeGuide.getSnapLocation();
            }
        }

        // The map and arrow follow only while the map screen is shown.
        if (viewFlipper.getDisplayedChild() == VIEW_MAIN) {
            mapController.followLocation(gpsLocation == null ? this.currentLocation : gpsLocation);
            positionArrow.setLocation(gpsLocation == null ? this.currentLocation : gpsLocation);
        }

        // The helpers and the tracking store always get the raw fix, never the snapped one.
        stopPanelController.setLocation(this.currentLocation);
        deliveryListController.setLocation(this.currentLocation);
        // trackingController is null before a round loads and after onRoundAborted; saving is
        // skipped then.
        if (trackingController != null) {
            trackingController.saveLocation(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
        }

        trackingRecorder.maybeUpload(this.currentLocation);
    }

    @Override
    public void onRoundAborted() {
        trackingController = null;
        finish();
    }

    @Override
    public void onUturnDetected() {
        instructionView.showUturn();
        voiceAnnouncer.playUTurn();
    }

    @Override
    public void onRouteReady() {
        // Done rerouting
        WarningDialogs.showToast(R.string.reroute_toast_msg, getLayoutInflater(), context, Gravity.CENTER);
        voiceAnnouncer.playNewRoute();
        // After a reroute, the round info layer's point index starts again at 0.
        roundInfoPanel.setPointIndex(0);
    }

    @Override
    public void onBackOnRoute() {
        instructionView.showArrived();
    }

    /**
     * Updates the distance indicator of the current stop.
     * Uses the current bearing, or the bearing from the previous location, to determine the turn angle
     * towards the point {@code locationIndex} of the current stop's route and draws the turn arrow.
     *
     * @param distance      distance to the next turn
     * @param locationIndex next turn point index
     */
    @Override
    public void onProgress(int distance, int locationIndex) {
        // The distance indicator gets 0 here; the remaining distance itself comes from
        // onRouteUpdated.
        int stopIndex = currentStopIndex;
        if (stopIndex < stops.size()) {
            actionIndicator.updateDistance(stops.get(stopIndex), 0);
        }

        // Needs currentLocation to be set, and a point index inside the current stop's route.
        if (stopIndex < stops.size() && locationIndex < stops.get(stopIndex).getPoints().size()) {
            Location nextTrip = stops.get(stopIndex).getPoints().get(locationIndex);

            float userBearing;
            // The fix's own bearing is used when it has one or when there is no earlier fix;
            // otherwise the heading is taken from the previous fix toward the current one.
            if (currentLocation.hasBearing() || previousLocation == null) {
                userBearing = currentLocation.getBearing();
            } else {
                userBearing = previousLocation.bearingTo(currentLocation);
            }

            // The relative angle is not normalised: bearing to the point 90 and heading 30 give
            // 60, while bearing -170 and heading 170 give -340.
            float tripAngle = currentLocation.bearingTo(nextTrip) - userBearing;
            instructionView.showTrace(distance, tripAngle);
            roundInfoPanel.setPointIndex(locationIndex);
        }
    }


    @Override
    public void onRouteUpdated(int routeIndex, int maneuverIndex, Maneuver nextTurn, int distanceToNextTurn, Maneuver
            turnAfterNext, int remainingDistance) {
        instructionView.showManeuver(nextTurn, distanceToNextTurn);
        // The layer gets the route index plus one, so routeIndex 4 sets point index 5.
        roundInfoPanel.setPointIndex(routeIndex + 1);
        voiceAnnouncer.updateDistance(maneuverIndex, nextTurn, distanceToNextTurn, turnAfterNext);

        if (currentStopIndex < stops.size()) {
            actionIndicator.updateDistance(stops.get(currentStopIndex), remainingDistance);
        }

    }

    @Override
    public void onAllFixed() {
        // Moves to the next stop and starts it; if that passes the last stop, advanceToNextStop
        // ends the round instead.
        currentStopIndex++;
        updateNavButtons(true);
        advanceToNextStop();
    }

    @Override
    public void onPending() {
        // Re-enables navigation and reopens the panel without changing the stop.
        updateNavButtons(true);
        setPanelOpen(true);
    }

    @Override
    public void onNearbyStopCheck(double latitude, double longitude) {
        // Acts only while the geocoding panel is hidden. It searches groups after the current one
        // for a client within 20 metres of the given point. The outer loop stops after the first
        // group with a match, but inside that group the last matching client wins. A match opens
        // the reorder screen rebuilt around that client.
        boolean isPanelVisible = stopPanelController.isPanelVisible();
        if (!isPanelVisible) {
            Location pressLocation = new Location(LocationManager.GPS_PROVIDER);
            pressLocation.setLatitude(latitude);
            pressLocation.setLongitude(longitude);
            Client reachedStop = null;
            for (int i = currentStopIndex + 1; i < round.getGroups().size() && reachedStop == null; i++) {
                RoundGroup group = round.getGroups().get(i);
                for (Client client : group.getClients()) {
                    if (client.getLocation().distanceTo(pressLocation) < 20) {
                        reachedStop = client;
                    }
                }
            }
            if (reachedStop != null) {
                ReorderController reorderController = new ReorderController(context, round, routeFinder,
                        currentLocation, currentStopIndex,
                        RoundActivity.this);
                reorderController.bindLayout(reorderView);
                viewFlipper.setDisplayedChild(VIEW_REORDER);

                reorderController.rebuildList(reachedStop);
            }
        }
    }

    @Override
    public void onRoundLoaded(Round round, RouteFinder routeFinder, TrackingController trackingController,
                              int pendingStopIndex) {
        // A null routeFinder means routing failed: a toast is shown and the upload task runs with
        // a null round. Otherwise the round, its groups as stops and the tracking controller are
        // shared with the helpers, the index resumes at pendingStopIndex, and startIfReady begins
        // guidance if a fix has already arrived.
        if (routeFinder != null) {
            this.round = round;
            stops = round.getGroups();
            roundInfoPanel.setStops(stops);
            roundInfoPanel.setRoundInfo(round.getTotalCount());
            routeReady = true;
            currentStopIndex = pendingStopIndex;
            routeGuide.setRouteFinder(routeFinder);
            this.trackingController = trackingController;
            this.routeFinder = routeFinder;
            stopPanelController.setData(trackingController, round.getClients());
            deliveryListController.bind(round, trackingController);
            trackingRecorder.setRound(round);
            startIfReady();
        } else {
            WarningDialogs.showToast(R.string.error_routing_toast, getLayoutInflater(), context, Gravity.CENTER);
            new RoundUploadTask(this, mapController, null, trackingController, this).execute();
        }
    }

    @Override
    public void onLastKnownLocation(Location location) {
        // Only the map and arrow move; currentLocation and roundStarted stay unchanged, so a last
        // known location never starts guidance.
        mapController.moveToLocation(location);
        positionArrow.setLocation(location);
    }

    @Override
    public void onExit() {
        finishRound();
    }

    @Override
    public void onArrived() {
        voiceAnnouncer.playNotify();
    }

    @Override
    public void onMapTap(double latitude, double longitude) {
        // nothing here yet ...
    }

    @Override
    public void onBackPressed() {
        // back navigation closes reorder view if it's opened
        if (viewFlipper.getDisplayedChild() == VIEW_REORDER) {
            onNavigationRequested(false);
        } else {
            // or either trigger round close dialog
            showExitDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.main_round_activity);
        // The intent extras must hold a Round under ROUND_KEY; onRoundLoaded later replaces it
        // with the loaded round. The init methods run in this order because initComponents needs
        // the views from initViews and the overlays and context from initState.
        round = getIntent().getExtras().getParcelable("ROUND_KEY");
        initState();
        initViews();
        initComponents();
        // Loading starts only after every helper exists, since onRoundLoaded uses them.
        new RoundLoadingTask(this, round, this).execute();
        OrientationLock.lockCurrentOrientation(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map and GPS pause together, and onResume restarts them; that is also where GPS
        // updates first start.
        mapController.pause();
        locationProvider.stopUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapController.resume();
        locationProvider.startUpdates();
    }


}
