package app.util;

import android.location.Location;

/**
 * Geometry helpers for route following.
 */
public class GeoUtils {

    /**
     * Mean earth radius, in metres.
     */
    private static final double EARTH_RADIUS = 6371000;

    /**
     * Distance in metres from loc to the segment p1-p2, on a flat projection around loc, which is
     * close enough over the few hundred metres of a route segment.
     */
    public static double distanceToSegment(Location loc, Location p1, Location p2) {
        // East-west distance shrinks with latitude: at 60° a 0.001° step is about 55.6 m east-west
        // against 111.2 m north-south.
        double cosLat = Math.cos(Math.toRadians(loc.getLatitude()));
        double x1 = Math.toRadians(p1.getLongitude() - loc.getLongitude()) * cosLat * EARTH_RADIUS;
        double y1 = Math.toRadians(p1.getLatitude() - loc.getLatitude()) * EARTH_RADIUS;
        double x2 = Math.toRadians(p2.getLongitude() - loc.getLongitude()) * cosLat * EARTH_RADIUS;
        double y2 = Math.toRadians(p2.getLatitude() - loc.getLatitude()) * EARTH_RADIUS;
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSquared = dx * dx + dy * dy;
        // Position of the foot of the perpendicular along the segment, kept within its ends.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(x1 * dx + y1 * dy) / lengthSquared));
        // With t clamped, the nearer end counts when the foot falls outside the segment; a
        // zero-length segment measures to p1.
        double x = x1 + t * dx;
        double y = y1 + t * dy;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Signed difference of two bearings in -180..180 degrees, e.g. 350 and 10 give -20.
     */
    public static double normalizeAngle(float bearing, float reference) {
        // The loops below also bring back differences of more than one turn, e.g. 700 gives -20.
        double diff = bearing - reference;
        while (diff > 180) diff -= 360;
        while (diff < -180) diff += 360;
        return diff;
    }
}
