/*
 * Holds a delivery point's note, an immutable flag and its list of client entries. Its custom
 * serialization writes the note, the flag, the list size and then each entry in turn.
 */
package com.sollafen.roundnavigation.bean.serializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for storing and save data of a deliver point
 *
 */
public class SDeliveryPoint implements Serializable{

	private static final long serialVersionUID = -7422750023999813573L;
	
	private String blocNote;
	private boolean immutable;
	private List<SClientDelivery> clientDeliveries;
	
	// Constructor
	public SDeliveryPoint(List<SClientDelivery> clientDeliveries, String blocNote, boolean immutable){
        // The list is kept by reference, not copied, and getClientDeliveries returns that same
        // list.
        this.clientDeliveries = clientDeliveries;
        this.blocNote = blocNote;
        this.immutable = immutable;
	}
	
	// Methode to use when deserialiazing the object
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	// Reads must follow the order used in writeObject exactly; a mismatch corrupts every field
    	// after it.
    	blocNote = in.readUTF();
    	immutable = in.readBoolean();
    	int nb = in.readInt();
    	// Always a new ArrayList, which is empty when the count is zero.
    	clientDeliveries = new ArrayList<SClientDelivery>();
    	while(nb-- > 0){
    		clientDeliveries.add((SClientDelivery) in.readObject());
    	}
    }
    
    // Methode to use when serialiazing the object
    private void writeObject(ObjectOutputStream out) throws IOException {
    	// blocNote and clientDeliveries must be non-null, or writeUTF and size throw; writeUTF
    	// also fails on notes longer than 65535 encoded bytes.
    	out.writeUTF(blocNote);
    	out.writeBoolean(immutable);
    	out.writeInt(clientDeliveries.size());
    	for (SClientDelivery client : clientDeliveries)
			out.writeObject(client);
    }

	public String getBlocNote() {
		return blocNote;
	}
	
	public List<SClientDelivery> getClientDeliveries() {
		return clientDeliveries;
	}

	public boolean isImmutable() {
		return immutable;
	}

	public void setBlocNote(String blocNote) {
		this.blocNote = blocNote;
	}
	
	public void setClientDeliveries(List<SClientDelivery> clientDeliveries) {
		this.clientDeliveries = clientDeliveries;
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}
	
}
