/*
 * Holds a delivery track: an optional delivery point, a list of locations, an integer flag and a
 * boolean saying whether a delivery point is present. Custom serialization writes the point first,
 * then the flag, the boolean, the location count and each location, and readObject must read them
 * back in that order.
 */
package com.sollafen.roundnavigation.bean.serializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for storing and save data of a deliver track
 *
 */
public class SDeliveryTrack implements Serializable{

    private static final long serialVersionUID = 1775019149583098902L;

    private SDeliveryPoint deliveryPoint;
    private List<SLocation> locations;
    private int trackFlag;
    /**
     * Set independently of deliveryPoint; no method here keeps the two consistent.
     */
    private boolean hasDeliveryPoint;

    // Constructor
    public SDeliveryTrack(SDeliveryPoint deliveryPoint, List<SLocation> locations, int trackFlag, boolean hasDeliveryPoint){
        this.deliveryPoint = deliveryPoint;
        this.locations = locations;
        this.trackFlag = trackFlag;
        this.hasDeliveryPoint = hasDeliveryPoint;
    }

    // Methode to use when deserialiazing the object
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Field order mirrors writeObject; the point is read back through SDeliveryPoint's own
        // readObject.
        deliveryPoint = (SDeliveryPoint) in.readObject();
        trackFlag = in.readInt();
        hasDeliveryPoint = in.readBoolean();
        int nbLoc = in.readInt();
        // Rebuilt as a new ArrayList; a count of zero yields an empty list.
        locations = new ArrayList<SLocation>();
        while(nbLoc-- > 0){
            locations.add((SLocation) in.readObject());
        }
    }

    // Methode to use when serialiazing the object
    private void writeObject(ObjectOutputStream out) throws IOException{
        // A null deliveryPoint is written as a null reference and read back as null.
        out.writeObject(deliveryPoint);
        out.writeInt(trackFlag);
        out.writeBoolean(hasDeliveryPoint);
        // locations must be non-null, and each element goes through writeObject, so each one must
        // be serializable.
        out.writeInt(locations.size());
        for(SLocation loc : locations){
            out.writeObject(loc);
        }
    }

    public SDeliveryPoint getDeliveryPoint() {
        return deliveryPoint;
    }

    public List<SLocation> getLocations() {
        return locations;
    }

    public int getTrackFlag() {
        return trackFlag;
    }

    public boolean hasDeliveryPoint(){
        return hasDeliveryPoint;
    }

    public void setDeliveryPoint(SDeliveryPoint deliveryPoint) {
        this.deliveryPoint = deliveryPoint;
    }

    public void setHasDeliveryPoint(boolean hasDeliveryPoint){
        this.hasDeliveryPoint = hasDeliveryPoint;
    }

    public void setLocations(List<SLocation> locations) {
        this.locations = locations;
    }

    public void setTrackFlag(int trackFlag) {
        this.trackFlag = trackFlag;
    }
}
