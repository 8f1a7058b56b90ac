package app.util;

import android.location.Location;

import java.util.List;

/**
 * Adds points along a route so that route following can match positions point by point.
 */
public class RouteInterpolator {

    /**
     * Largest gap, in metres, left between two consecutive points.
     */
    private static final float MAX_STEP = 10;

    /**
     * Appends to result copies of the route's points, with evenly spaced points added on every leg
     * longer than MAX_STEP, e.g. a 25 m leg gets two points, about 8.3 m apart.
     */
    public static void densifyRoute(List<Location> result, List<Location> route) {
        // An empty route throws on the last line; a single point gives a single copy.
        for (int i = 0; i < route.size() - 1; i++) {
            Location from = route.get(i);
            Location to = route.get(i + 1);
            result.add(new Location(from));
            // E.g. 25 m: ceil(2.5) = 3 parts. Legs up to 10 m give 1 part and no added point.
            int parts = (int) Math.ceil(from.distanceTo(to) / MAX_STEP);
            for (int k = 1; k < parts; k++) {
                double fraction = (double) k / parts;
                // Added points copy the other fields of from, such as time and bearing, and step
                // linearly in degrees.
                Location point = new Location(from);
                point.setLatitude(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * fraction);
                point.setLongitude(from.getLongitude() + (to.getLongitude() - from.getLongitude()) * fraction);
                result.add(point);
            }
        }
        // Each leg adds only its start, so the route's end is added here.
        result.add(new Location(route.get(route.size() - 1)));
    }
}
