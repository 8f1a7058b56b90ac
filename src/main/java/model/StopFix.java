package model;

import android.location.Location;

/**
 * A fixed geocoding of a client's stop: the mailbox position (0 right, 1 left, 2 front, 3 back),
 * where it was recorded and an info text.
 */
public class StopFix {
    private boolean recorded;
    private int balPosition;
    private Location location;
    private String info;

    /**
     * balPosition is not checked against the 0 to 3 range, and setBalPosition also stores any int.
     */
    public StopFix(boolean recorded, int balPosition, Location location, String info) {
        this.recorded = recorded;
        this.balPosition = balPosition;
        this.location = location;
        this.info = info;
    }

    public boolean isRecorded() {
        return recorded;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    public int getBalPosition() {
        return balPosition;
    }

    public void setBalPosition(int balPosition) {
        this.balPosition = balPosition;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The Location is kept as given, so changes made to that object show here.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
