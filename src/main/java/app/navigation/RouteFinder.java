/*
 * Answers routing questions from an offline GraphHopper graph kept in a folder derived from the
 * stored map file path. The constructor picks weighting and vehicle from two selection indexes and
 * loads the graph when that folder exists. updateRoute asks for a path with instructions,
 * densifies it, gives each point the bearing to the next, and writes points and maneuvers into the
 * given RoundGroup. The path's instructions pass through a field: routePoints fills it and
 * buildInstructions reads it, so they must run in that order.
 */
package app.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.Instruction;
import com.graphhopper.util.InstructionList;
import com.graphhopper.util.PointList;
import com.sollafen.rncmobile.R;

import app.util.PathUtils;
import app.util.RouteInterpolator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.Client;
import model.Maneuver;
import model.RoundGroup;

/**
 * Wrapper around GraphHopper offline routing with CH disabled.
 * By default, car vehicle routing is used.
 */
public class RouteFinder {
    private final Context context;
    private GraphHopper graphHopper;
    private boolean routeLoaded;
    /**
     * Metres a heading-constrained path may exceed the free path before routeBest prefers the free
     * one.
     */
    private final int minTolerance = 100;
    private final int mediumTolerance = 500;
    private final int maxTolerance = 1000;
    private final String fastestWeighting = "fastest";
    private final String shortestWeighting = "shortest";
    private final String carVehicle = "car";
    private final String superCarVehicle = "super_car";
    private final String superFootVehicle = "super_foot";
    private final String truckVehicle = "truck";
    private final String bikeVehicle = "bike";
    private final String vulVehicle = "vul";
    private String weighting;
    private String vehicle;

    /**
     * Weighting index 0 means fastest and any other means shortest. Vehicle indexes 1 to 5 pick a
     * named profile, and anything else means car.
     */
    public RouteFinder(Context ctx, int weightingSelectedIndex, int motTypeSelectedIndex) {
        this.context = ctx;

        routeLoaded = false;
        weighting = weightingSelectedIndex == 0 ? fastestWeighting : shortestWeighting;

        vehicle = carVehicle;
        if (motTypeSelectedIndex == 1) {
            vehicle = superCarVehicle;
        } else if (motTypeSelectedIndex == 2) {
            vehicle = superFootVehicle;
        } else if (motTypeSelectedIndex == 3) {
            vehicle = truckVehicle;
        } else if (motTypeSelectedIndex == 4) {
            vehicle = bikeVehicle;
        } else if (motTypeSelectedIndex == 5) {
            vehicle = vulVehicle;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String mapFilePathLast = preferences.getString(ctx.getString(R.string.pref_map_file_path_key), "");
        File graphLocation = new File(PathUtils.replaceSuffix(mapFilePathLast, ".map", "-gh"));

        // If the folder is missing, graphHopper stays null and isLoaded reports false.
        if (graphLocation.exists()) {
            graphHopper = new GraphHopper().forMobile();

            graphHopper.setCHEnabled(false);
            try {
                // An IllegalStateException from loading is treated like a missing graph.
                routeLoaded = graphHopper.load(graphLocation.getPath());
            } catch (IllegalStateException e) {
                routeLoaded = false;
            }
            if (routeLoaded) {
                try {
                    // fall back to car if the graph has no encoder for the selected vehicle
                    graphHopper.getEncodingManager().getEncoder(vehicle);
                } catch (IllegalArgumentException e) {
                    vehicle = carVehicle;
                }
            }
        }
    }

    /**
     * Turns the chosen path into Locations with latitude and longitude but no bearing. An empty
     * list means no path or an IllegalStateException. With directions, the path's instructions are
     * stored for buildInstructions.
     */
    private List<Location> routePoints(Location start, Location end, boolean directions, float bearing, boolean shortest) {
        List<Location> points = new ArrayList<>();
        try {
            PathWrapper path = routeBest(start, end, normalizeBearing(bearing), directions, shortest);
            if (path != null) {
                PointList pointList = path.getPoints();
                for (int i = 0; i < pointList.getSize(); i++) {
                    Location loc = new Location("gps");
                    loc.setLatitude(pointList.getLatitude(i));
                    loc.setLongitude(pointList.getLongitude(i));
                    points.add(loc);
                }
                if (directions) {
                    instructions = path.getInstructions();
                }
            }
        } catch (IllegalStateException e) {

        }
        return points;
    }

    /**
     * With a heading, both a heading-constrained and a free request run, and the headed path wins
     * unless it is longer than the free one by more than the tolerance. That tolerance is 1000 m
     * for trucks, 500 m when shortest is asked, and 100 m otherwise. For a car, headed 2600 m
     * against free 2400 m exceeds 2500, so the free path is returned. If only one succeeds, its
     * path is used.
     */
    private PathWrapper routeBest(Location from, Location to, double bearing, boolean directions, boolean shortest) {
        PathWrapper bearingResponsePath = null;
        PathWrapper responsePath = null;

        if (!Double.valueOf(bearing).isNaN()) {
            // The end heading is NaN, so only the start heading is constrained.
            GHRequest req = new GHRequest(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), bearing, Double.NaN).
                    setWeighting(weighting).
                    setVehicle(vehicle);

            req.getHints().put("instructions", directions ? "true" : "false");
            GHResponse resp = graphHopper.route(req);
            if (!resp.hasErrors()) {
                bearingResponsePath = resp.getBest();
            }

            req = new GHRequest(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), Double.NaN, Double.NaN).
                    setWeighting(weighting).
                    setVehicle(vehicle);

            req.getHints().put("instructions", directions ? "true" : "false");
            resp = graphHopper.route(req);
            if (!resp.hasErrors()) {
                responsePath = resp.getBest();
            }

            if (bearingResponsePath != null && responsePath != null) {
                int tolerance;

                if (vehicle.equals(truckVehicle))
                    tolerance = maxTolerance;
                else if (shortest)
                    tolerance = mediumTolerance;
                else
                    tolerance = minTolerance;

                if (bearingResponsePath.getDistance() > responsePath.getDistance() + tolerance) {
                    return responsePath;
                }
            } else if (responsePath != null) {
                return responsePath;
            } else if (bearingResponsePath != null) {
                return bearingResponsePath;
            } else return null;

            return bearingResponsePath;
        } else {
            // bearing is NaN here, so this is a single unconstrained request.
            GHRequest req = new GHRequest(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), bearing, Double.NaN).
                    setWeighting(weighting).
                    setVehicle(vehicle);
            req.getHints().put("instructions", directions ? "true" : "false");

            GHResponse resp = graphHopper.route(req);

            if (!resp.hasErrors()) {
                return resp.getBest();
            }
            return null;
        }
    }

    /**
     * Null until routePoints runs with directions and finds a path.
     */
    private InstructionList instructions;

    /**
     * Gives each instruction the index of the route point where it starts. It walks the segments
     * and sums their lengths, keeping the last point whose walked total stays below the earlier
     * instructions' distance plus 1 m. If earlier instructions cover 250 m, that is the last point
     * reached under 251 m. The final instruction is pinned to the last point.
     */
    private List<Maneuver> buildInstructions(List<Location> route) {
        List<Maneuver> maneuvers = new ArrayList<>();

        Location p1, p2;
        Location start = route.get(0);
        Location end = route.get(route.size() - 1);
        boolean started = false;
        float cumulativeDistance = 0;
        for (Instruction instruction : instructions) {
            int maneuverPointIndex = 0;
            float partialDistance = 0;
            for (int i = 1; i < route.size(); i++) {
                p1 = route.get(i - 1);
                p2 = route.get(i);
                if (p1.distanceTo(start) == 0) {
                    started = true;
                    maneuverPointIndex = i - 1;
                }
                if (started) {
                    partialDistance += p1.distanceTo(p2);
                    if (cumulativeDistance + 1 > partialDistance) {
                        maneuverPointIndex = i;
                    }
                }
                if (p2.distanceTo(end) == 0) {
                    started = false;
                    if (instructions.size() == maneuvers.size() + 1) {
                        maneuverPointIndex = i;
                    }
                }
            }
            maneuvers.add(new Maneuver(instruction, maneuverPointIndex));
            cumulativeDistance += instruction.getDistance();
        }

        return maneuvers;
    }

    /**
     * Time of the best path in milliseconds, with no heading or instructions. Returns 0 when
     * routing reports errors or throws IllegalStateException.
     */
    public long getTravelTime(Location start, Location end) {
        try {

            GHRequest req = new GHRequest(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude()).
                    setWeighting(weighting).
                    setVehicle(vehicle);
            req.getHints().put("instructions", "false");

            GHResponse resp = graphHopper.route(req);

            if (!resp.hasErrors()) {
                return resp.getBest().getTime();
            }
        } catch (IllegalStateException e) {

        }

        return 0;

    }

    /**
     * Routes from the location to itself. The location counts as on a road when the first returned
     * point lies within 20 m of it.
     */
    public boolean isOnRoute(Location loc) {
        List<Location> newPoints = routePoints(loc, loc, false, Float.NaN, false);

        return newPoints.size() > 0 && loc.distanceTo(newPoints.get(0)) < 20;
    }

    /**
     * Returns false and leaves routeResult untouched when no path came back. For a multi-point
     * path, each densified point gets the bearing to its successor, and the last point repeats the
     * final segment's bearing. Every client is then given that final segment. A one-point path is
     * used as is.
     */
    public boolean updateRoute(RoundGroup routeResult, Location start, Location end, float bearing, boolean shortest) {
        List<Location> newRoute = routePoints(start, end, true, bearing, shortest);
        boolean success = newRoute.size() > 0;
        if (success) {
            List<Location> densified = new ArrayList<>();
            if (newRoute.size() > 1) {
                RouteInterpolator.densifyRoute(densified, newRoute);
                for (int i = 0; i < densified.size() - 1; i++)
                    densified.get(i).setBearing(densified.get(i).bearingTo(densified.get(i + 1)));
                Location l1 = densified.get(densified.size() - 2);
                Location l2 = densified.get(densified.size() - 1);
                l2.setBearing(l1.bearingTo(l2));
                for (Client client : routeResult.getClients())
                    client.updateEndSegment(l1, l2);

            } else
                densified.addAll(newRoute);

            routeResult.setManeuvers(buildInstructions(densified));
            routeResult.setPoints(densified);
        }

        return success;
    }

    /**
     * NaN stays NaN, and foot routing always drops the heading. Negative bearings move into 0–360,
     * e.g. -90 becomes 270.
     */
    private double normalizeBearing(float bearing) {
        return
                Float.valueOf(bearing).isNaN() ||
                        vehicle.equals(superFootVehicle) ? Double.NaN : (bearing < 0 ? (bearing + 360.0f) : bearing);
    }

    public boolean isLoaded() {
        return routeLoaded;
    }
}
