package model;

import android.location.Location;

import app.backup.ScanResult;
import app.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of a round, as read from the round's .cli file, with its delivery state.
 */
public class Client {
    private final long id;
    private final String name;
    private final String street;
    private final String zipCode;
    private final String city;
    private final String productName;
    private final List<String> groups;
    private final String info;
    private final String note;
    private final String timeWindow;
    private final boolean priority;
    private Location location;
    private GeoPoint position;
    /**
     * This stays 0 (right) until updateEndSegment runs with a known location.
     */
    private int balPosition;
    private int order;
    private boolean excluded;
    private DeliveryState deliveryStatus;
    private StopFix geocodingFix;

    /**
     * A client known by its id only, with empty texts and no location.
     */
    public Client(long id) {
        // Each id-only client gets its own groups list.
        this(id, "", "", "", "", "", new ArrayList<String>(), "", "", "", null, false);
    }

    public Client(long id, String name, String street, String zipCode, String city, String productName,
                  List<String> groups, String info, String note, String timeWindow, Location location,
                  boolean priority) {
        this.id = id;
        this.name = name;
        this.street = street;
        this.zipCode = zipCode;
        this.city = city;
        this.productName = productName;
        // The list is stored as given, and getGroups returns that same list.
        this.groups = groups;
        this.info = info;
        this.note = note;
        this.timeWindow = timeWindow;
        this.location = location;
        this.priority = priority;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getProductName() {
        return productName;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String getInfo() {
        return info;
    }

    public String getNote() {
        return note;
    }

    /**
     * @return the delivery time windows, separated by '|'.
     */
    public String getTimeWindow() {
        return timeWindow;
    }

    public boolean isPriority() {
        return priority;
    }

    /**
     * @return the client's position, or null while the client is not located.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Sets the position where the client was served.
     */
    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    /**
     * @return the side of the road where the client is, seen from the end of the route to its stop:
     * 0 right, 1 left, 2 ahead, 3 behind.
     */
    public int getBalPosition() {
        return balPosition;
    }

    /**
     * Works out the side of the client from the last segment of the route to its stop, l1 to l2.
     */
    public void updateEndSegment(Location l1, Location l2) {
        // Without a location the previous side is kept.
        if (location != null) {
            // This is the angle between the segment's direction and the direction from l2 to the
            // client. For example, a client straight on along the segment gives about 0, so 2
            // (ahead). A positive angle between 45 and 135 gives 0 (right).
            double angle = GeoUtils.normalizeAngle(l2.bearingTo(location), l1.bearingTo(l2));
            if (Math.abs(angle) < 45) {
                balPosition = 2;
            } else if (Math.abs(angle) > 135) {
                balPosition = 3;
            } else {
                balPosition = angle > 0 ? 0 : 1;
            }
        }
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return true when the client is outside the round's dominant group; its product is highlighted.
     */
    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    /**
     * @return the delivery state, or null while the client is not served.
     */
    public DeliveryState getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(DeliveryState deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    /**
     * Takes the delivery state and the geocoding fix of a stored scan.
     */
    public void setState(ScanResult result) {
        // This always builds a new state, so a state object obtained earlier is not changed.
        deliveryStatus = new DeliveryState(result.isServed());
        deliveryStatus.setNotDeliveredReason(result.getNotServedReason());
        geocodingFix = result.getGeocoding();
    }

    public StopFix getGeocodingFix() {
        return geocodingFix;
    }

    public void setGeocodingFix(StopFix geocodingFix) {
        this.geocodingFix = geocodingFix;
    }
}
