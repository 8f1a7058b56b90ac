package com.sollafen.roundnavigation.bean.serializable;

import java.io.Serializable;

/**
 * This class is used for storing and save a GPS point of a deliver track
 *
 */
public class SLocation implements Serializable{

    /**
     * Changing this value makes saved tracks unreadable. The fields use default serialization.
     */
    private static final long serialVersionUID = 3140592653589793238L;
    /**
     * Default serialization matches fields by name and type, so renaming or retyping any of these
     * breaks reading saved tracks.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private float speed;
    private long time;
    private float bearing;
    private float accuracy;

    /**
     * The fields are set only here, so an instance never changes after it is built.
     */
    public SLocation(double latitude, double longitude, double altitude, float speed, long time, float bearing, float accuracy){
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.time = time;
        this.bearing = bearing;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public float getBearing() {
        return bearing;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
