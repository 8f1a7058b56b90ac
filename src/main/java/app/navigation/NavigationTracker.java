/*
 * Follows a device along a planned route of points and tells a listener about progress, index
 * changes, U-turns, rerouting and arrival. It tracks the index of the route point the device has
 * reached. startRoute must come first: it stores the points and gives them, with the maneuvers, to
 * TurnTracker, whose maneuver list and distance-to-end array are read back. Each onLocationUpdate
 * either advances the index or, off route, may have the RouteFinder rebuild the route, which then
 * replaces the current one in place.
 */
package app.navigation;

import android.content.Context;
import android.location.Location;

import app.util.GeoUtils;

import java.util.List;

import model.Maneuver;
import model.RoundGroup;

public class NavigationTracker {
    private List<Location> route;
    private List<Maneuver> maneuvers;
    private float[] cumulativeDistances;
    /**
     * Only moves forward, except that a new route resets it to 0.
     */
    private int routeIndex;
    private Location lastLocation;
    private boolean finished;
    private Location snapLocation;
    private RouteFinder routeFinder;
    private RoundGroup routeResult;
    private int uturnCount;
    /**
     * Maneuver whose point the device has passed; the next turn is the one after it.
     */
    private int maneuverIndex;

    private final TurnTracker turnTracker;
    private final NavigationListener listener;

    public interface NavigationListener {
        void onRouteReady();

        void onUturnDetected();

        void onArrived();

        void onProgress(int distanceToRoute, int routeIndex);

        void onBackOnRoute();

        void onRouteUpdated(int routeIndex, int maneuverIndex, Maneuver nextTurn, int distanceToNextTurn, Maneuver turnAfterNext, int remainingDistance);
    }

    public NavigationTracker(Context context, TurnTracker turnTracker, NavigationListener listener) {
        this.turnTracker = turnTracker;
        this.listener = listener;
    }

    /**
     * Precondition: route must already be set, since TurnTracker builds the distances from it. The
     * maneuver list kept here is TurnTracker's own list.
     */
    private void setManeuvers(List<Maneuver> maneuvers) {
        turnTracker.setRoute(route, maneuvers);
        maneuverIndex = 0;
        this.maneuvers = turnTracker.getManeuvers();
        cumulativeDistances = turnTracker.getCumulativeDistances();
    }

    /**
     * Runs only within the last 20 points, and arrival is reported just once. The radius is 35 m,
     * widened above 25 km/h: at 54 km/h it is (5.4² + 10) × 2.2 ≈ 86 m, capped at 250 m.
     */
    private void checkArrival(Location loc) {
        final int endingLookahead = 20;
        if (routeIndex > route.size() - endingLookahead && !finished) {
            Location destination = route.get(route.size() - 1);
            float maxArrivalDistance = 35;
            if (loc.hasSpeed()) {
                float speedKmH = loc.getSpeed() * 3.6f;
                if (speedKmH > 25) {
                    maxArrivalDistance = (speedKmH / 10) * (speedKmH / 10) + 10;
                    maxArrivalDistance = Math.min(maxArrivalDistance * 2.2f, 250);

                }
            }
            if (loc.distanceTo(destination) < maxArrivalDistance) {
                finished = true;
                listener.onArrived();
            }
        }
    }

    /**
     * Returns true when the device is off route. Within 20 m of the current point nothing changes.
     * Farther away, it scans forward for the first segment within 20 m, moves the index there
     * without calling onRouteUpdated, and reports onBackOnRoute.
     */
    private boolean advanceAlongRoute(Location loc, float distToRoute) {
        int matchedIndex = -1;
        final float maxPointDistance = 20;
        if (distToRoute > maxPointDistance) {
            for (int routeIndexLookahead = routeIndex; routeIndexLookahead < route.size() - 1 && matchedIndex == -1; routeIndexLookahead++) {
                Location p1 = route.get(routeIndexLookahead);
                Location p2 = route.get(routeIndexLookahead + 1);
                if (GeoUtils.distanceToSegment(loc, p1, p2) <= maxPointDistance)
                    matchedIndex = routeIndexLookahead;
            }
            if (matchedIndex >= 0) {
                routeIndex = matchedIndex;
                listener.onBackOnRoute();
            } else
                return true;
        }

        return false;
    }

    /**
     * On a 100-point route, index 98 or 99 uses a 10 m radius and index 96 or lower uses 6 m.
     * Index 97 never counts.
     */
    public boolean isNearDestination(Location loc) {
        final int endingLookahead = 1;
        Location destination = route.get(route.size() - 1);
        return (routeIndex >= route.size() - endingLookahead - 1 && loc.distanceTo(destination) < 10)
                || (routeIndex < route.size() - endingLookahead - 2 && loc.distanceTo(destination) < 6);
    }

    /**
     * Speeds are in m/s. Under 10 the device must be over 40 m off, under 20 over 60 m, and faster
     * over 120 m. With no speed reading, 60 m applies.
     */
    private boolean shouldReroute(float distToRoute, Location loc) {
        if (loc.hasSpeed()) {
            if (loc.getSpeed() < 10)
                return distToRoute > 40;
            else {
                if (loc.getSpeed() < 20)
                    return distToRoute > 60;
                else
                    return distToRoute > 120;
            }
        } else
            return distToRoute > 60;
    }

    /**
     * Compares the fix's heading, or else the bearing from the previous fix, with the current
     * point's stored bearing. A heading of 10 against 200 gives 170, inside the 165–195 window.
     * With no heading source the result is false.
     */
    private boolean isUturn(Location loc) {
        if (loc.hasBearing() || lastLocation != null) {
            float bearingDifference = (loc.hasBearing() ? loc.getBearing() : lastLocation.bearingTo(loc)) - route.get(routeIndex).getBearing();
            while (bearingDifference < 0) bearingDifference += 360;
            while (bearingDifference > 360) bearingDifference -= 360;

            if (bearingDifference > 180 - 15 && bearingDifference < 180 + 15)
                return true;
        }

        return false;
    }

    /**
     * Steps forward while two things hold. The device must be nearer the next segment than the
     * current one, or within 10 m of it. Its heading must also match the next segment better than
     * the direction toward the current point. Each step goes through setRouteIndex, so every
     * intermediate index is reported. Without a heading source the index stays put.
     */
    private void advanceRouteIndex(Location loc) {
        boolean indexChanged = true;
        while (routeIndex < route.size() - 1
                && indexChanged) {
            indexChanged = false;
            Location p = route.get(routeIndex);
            Location next = route.get(routeIndex + 1);
            double distanceToCurrent = routeIndex > 0 ? GeoUtils.distanceToSegment(loc, route.get(routeIndex - 1), p) : loc.distanceTo(p);
            double distanceToNext = GeoUtils.distanceToSegment(loc, p, next);
            if (distanceToNext < distanceToCurrent || distanceToNext < 10) {
                if (loc.hasBearing() || lastLocation != null) {
                    float bearingToPrevious = loc.bearingTo(p);
                    float bearingToNext = p.bearingTo(next);
                    double currentBearingDiff = GeoUtils.normalizeAngle(loc.hasBearing() ? loc.getBearing() : lastLocation.bearingTo(loc), bearingToPrevious);
                    double nextBearingDiff = GeoUtils.normalizeAngle(loc.hasBearing() ? loc.getBearing() : lastLocation.bearingTo(loc), bearingToNext);
                    if (Math.abs(currentBearingDiff) > Math.abs(nextBearingDiff))
                        indexChanged = true;
                }
            }
            if (indexChanged)
                setRouteIndex(routeIndex + 1);
        }
    }

    /**
     * Refills the existing route list rather than swapping the reference, then resets progress
     * before rebuilding maneuvers.
     */
    private void replaceRoute(List<Location> newPoints, List<Maneuver> newManeuvers) {
        route.clear();
        route.addAll(newPoints);
        routeIndex = 0;
        finished = false;
        uturnCount = 0;
        maneuvers = null;
        cumulativeDistances = null;
        setManeuvers(newManeuvers);
        listener.onRouteReady();

    }

    /**
     * With maneuver points 0, 40 and 90 and index 50, only 40 is strictly passed. maneuverIndex is
     * then 1, and the next turn is the one at 90.
     */
    private void setRouteIndex(int index) {
        routeIndex = index;

        if (maneuvers != null) {
            maneuverIndex = 0;
            for (int i = 0; i < maneuvers.size() - 1; i++) {
                if (routeIndex > maneuvers.get(i + 1).getPointIndex())
                    maneuverIndex++;
            }
        }

        listener.onRouteUpdated(routeIndex, maneuverIndex, getNextTurn(), getDistanceToNextTurn(), getTurnAfterNext(), getRemainingDistance());
    }

    /**
     * Returns true only when the device is on route and near the destination. Off route, a reroute
     * is tried when the device is far enough away and the router matches it to a road within 20 m.
     * Otherwise progress is reported, or a U-turn is counted when within 30 m of the current
     * point. On route, a U-turn holds the index; otherwise arrival is checked and the index
     * advanced.
     */
    public boolean onLocationUpdate(Location loc) {
        boolean arrived = false;
        List<Location> newPath = null;
        float distFromRoute;
        snapLocation = null;
        distFromRoute = route.get(routeIndex).distanceTo(loc);
        if (advanceAlongRoute(loc, distFromRoute)) {
            if (shouldReroute(distFromRoute, loc) && routeFinder.isOnRoute(loc)) {
                float bearing = Float.NaN;
                if (loc.hasBearing() || lastLocation != null)
                    bearing = (loc.hasBearing() ? loc.getBearing() : lastLocation.bearingTo(loc));

                // updateRoute rewrites routeResult in place, and a one-point result is not used.
                if (routeFinder.updateRoute(routeResult, loc, route.get(route.size() - 1), bearing, true) && routeResult.getPoints().size() > 1) {
                    newPath = routeResult.getPoints();
                    replaceRoute(newPath, routeResult.getManeuvers());

                }
            }
            if (newPath == null || newPath.size() < 2) {
                if (distFromRoute >= 30 || !isUturn(loc)) {
                    uturnCount = 0;
                    listener.onProgress((int) distFromRoute, routeIndex);
                } else {
                    uturnCount++;
                    if (uturnCount > 1)
                        listener.onUturnDetected();
                }
            }
        } else {
            arrived = isNearDestination(loc);
            if (!arrived) {
                if (isUturn(loc)) {
                    uturnCount++;
                    if (uturnCount > 1) {
                        listener.onUturnDetected();
                    }
                } else {
                    uturnCount = 0;
                    checkArrival(loc);
                    advanceRouteIndex(loc);
                    snapLocation = routeIndex < route.size() ? route.get(routeIndex) : null;
                }
            }
        }

        lastLocation = loc;
        return arrived;
    }

    /**
     * Must run before location updates and the distance getters, which index route and
     * cumulativeDistances.
     */
    public void startRoute(RoundGroup result) {

        route = result.getPoints();
        routeResult = result;
        routeIndex = 0;
        finished = false;
        uturnCount = 0;
        maneuvers = null;
        cumulativeDistances = null;

        setManeuvers(result.getManeuvers());

    }

    public int getRemainingDistance() {
        return (int) cumulativeDistances[routeIndex];
    }

    /**
     * Remaining distance here minus that at the next maneuver's point, e.g. 1200 − 900 = 300 m. On
     * the last maneuver it is the whole remaining distance.
     */
    public int getDistanceToNextTurn() {
        int distance = 0;
        if (maneuvers != null && maneuverIndex < maneuvers.size()) {
            distance = (int) cumulativeDistances[routeIndex];
            if (maneuverIndex < maneuvers.size() - 1)
                distance -= cumulativeDistances[maneuvers.get(maneuverIndex + 1).getPointIndex()];
            distance = Math.abs(distance);
        }
        return distance;
    }

    public Maneuver getTurnAfterNext() {
        Maneuver m = null;
        if (maneuvers != null && maneuverIndex < maneuvers.size() - 2) {
            m = maneuvers.get(maneuverIndex + 2);
        }
        return m;
    }


    public Maneuver getNextTurn() {
        Maneuver m = null;
        if (maneuvers != null && maneuverIndex < maneuvers.size() - 1) {
            m = maneuvers.get(maneuverIndex + 1);
        }
        return m;
    }

    public Location getSnapLocation() {
        return snapLocation;
    }

    public void setRouteFinder(RouteFinder routeFinder) {
        this.routeFinder = routeFinder;
    }
}
