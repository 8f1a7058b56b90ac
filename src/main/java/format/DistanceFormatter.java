package format;

import java.util.Locale;

/**
 * Web Mercator tile maths used by MapView (tile indexes are fractional, 2^zoom tiles per side)
 * and the distance texts shown by the navigation panels.
 */
public class DistanceFormatter {

	private static final double EARTH_RADIUS = 6371000;

	public static double lonToTileX(int zoom, double longitude) {
		// For example, zoom 1 and longitude 0 give 1.0, the edge between the two tiles of that
		// zoom.
		return (longitude + 180) / 360 * (1 << zoom);
	}

	public static double tileXToLon(int zoom, double tileX) {
		return tileX / (1 << zoom) * 360 - 180;
	}

	public static double latToTileY(int zoom, double latitude) {
		double rad = Math.toRadians(latitude);
		// This holds only inside the Mercator latitude range of about ±85.05°. At ±90 the tangent,
		// and so the result, is infinite. For example, latitude 0 gives 2^zoom / 2.
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << zoom);
	}

	public static double tileYToLat(int zoom, double tileY) {
		// This is the inverse of latToTileY.
		double n = Math.PI - 2 * Math.PI * tileY / (1 << zoom);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	/**
	 * Great-circle (haversine) distance in metres.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// The atan2 form stays accurate for very short and nearly antipodal distances.
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Distance to the next maneuver: metres rounded to 10 m, e.g. 143 gives "140 m"; from 1 km on,
	 * kilometres with one decimal, e.g. "1,2 km".
	 */
	public static String formatDirectionDistance(int meters) {
		if (meters < 1000) return (Math.round(meters / 10f) * 10) + " m";
		return formatKilometers(meters);
	}

	/**
	 * Distance to a stop: metres rounded to 50 m, e.g. 430 gives "450 m"; from 1 km on,
	 * kilometres with one decimal.
	 */
	public static String formatStopDistance(int meters) {
		if (meters < 1000) return (Math.round(meters / 50f) * 50) + " m";
		return formatKilometers(meters);
	}

	private static String formatKilometers(int meters) {
		// The locale is fixed, so the decimal separator is a comma whatever the device locale:
		// 1234 gives "1,2 km".
		return String.format(Locale.FRANCE, "%.1f km", meters / 1000f);
	}
}
