/*
 * Holds one client's entry at a delivery point: a client id, a position number and a note, all
 * freely settable. It relies on default Java serialization of its three fields.
 */
package com.sollafen.roundnavigation.bean.serializable;

import java.io.Serializable;

/**
 * This class is used for storing and save data of a real client in a deliver point
 *
 */
public class SClientDelivery implements Serializable{

    /**
     * Keep this value fixed so that streams written earlier can still be read back.
     */
    private static final long serialVersionUID = 4547556439865542381L;
    private long clientId;
    private int balPos;
    private String miniBlocNote;

    public SClientDelivery(long clientId, int balPos, String miniBlocNote){
        this.clientId = clientId;
        this.balPos = balPos;
        this.miniBlocNote = miniBlocNote;
    }

    public int getBalPos() {
        return balPos;
    }

    public long getClientId() {
        return clientId;
    }

    public String getMiniBlocNote() {
        return miniBlocNote;
    }

    public void setBalPos(int balPos) {
        this.balPos = balPos;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setMiniBlocNote(String miniBlocNote) {
        this.miniBlocNote = miniBlocNote;
    }
}
