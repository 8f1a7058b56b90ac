package model;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * One stop of a round: the clients served there and the track leading to it from the round
 * file (locations), then the route computed on the map (points and maneuvers).
 */
public class RoundGroup {
    private final List<Client> clients;
    private List<Location> locations;
    private List<Location> points;
    private List<Maneuver> maneuvers;
    private boolean hasDeliveryPoint;

    /**
     * The clients list is kept as given. Points and maneuvers stay empty until the route is
     * computed.
     */
    public RoundGroup(List<Client> clients, List<Location> locations) {
        this.clients = clients;
        this.locations = locations;
        this.points = new ArrayList<>();
        this.maneuvers = new ArrayList<>();
    }

    public List<Client> getClients() {
        return clients;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getPoints() {
        return points;
    }

    public void setPoints(List<Location> points) {
        this.points = points;
    }

    public List<Maneuver> getManeuvers() {
        return maneuvers;
    }

    public void setManeuvers(List<Maneuver> maneuvers) {
        this.maneuvers = maneuvers;
    }

    public void setHasDeliveryPoint(boolean hasDeliveryPoint) {
        this.hasDeliveryPoint = hasDeliveryPoint;
    }

    /**
     * @return true for a stop with a delivery point, false for a track without one (the way
     * back to the depot).
     */
    public boolean isActive() {
        return hasDeliveryPoint;
    }

    /**
     * @return true once the stop has been served, at least in part: a client of it has a
     * delivery state. A stop without clients is never done.
     */
    public boolean isDone() {
        // Stops at the first client with a delivery state; a null state means the client is not
        // served yet.
        for (Client client : clients) {
            if (client.getDeliveryStatus() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true while a client of the stop has no geocoding fix yet.
     */
    public boolean needsGeocodingFix() {
        // A stop without clients needs no fix.
        for (Client client : clients) {
            if (client.getGeocodingFix() == null) {
                return true;
            }
        }
        return false;
    }
}
