/*
 * Immutable record of one stored delivery row, as built by LocationStore.loadRecords: client id,
 * served flag, not-served reason, save time in milliseconds, coordinates and an optional geocoding
 * fix.
 */
package app.backup;

import model.StopFix;

public class ScanResult {
    /**
     * Null when the stored row had no geocoding fix; otherwise its location matches latitude and
     * longitude.
     */
    private final StopFix geocoding;
    /**
     * Filled from the client_id column, not the row id.
     */
    private final long id;
    private final double latitude;
    private final double longitude;
    private final int reason;
    private final boolean served;
    private final long time;

    public ScanResult(long id, boolean served, int reason, long time, double latitude, double longitude, StopFix geocoding) {
        this.id = id;
        this.served = served;
        this.reason = reason;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.geocoding = geocoding;
    }

    public long getId() {
        return this.id;
    }

    public StopFix getGeocoding() {
        return this.geocoding;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public int getNotServedReason() {
        return this.reason;
    }

    public long getTime() {
        return this.time;
    }

    public boolean isServed() {
        return this.served;
    }
}
