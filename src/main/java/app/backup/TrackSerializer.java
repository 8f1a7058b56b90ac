/*
 * Rebuilds RoundGroup objects from a serialized byte stream and applies the round-level settings
 * found in the same bytes to the Round given at construction. deserialize reads a header, the
 * track objects and an optional message, writing settings and message onto the round as it goes.
 * convertTracks then maps each track's points to Locations and its deliveries to Clients. Any read
 * failure yields null.
 */
package app.backup;

import android.location.Location;
import android.util.Log;

import com.sollafen.roundnavigation.bean.serializable.SClientDelivery;
import com.sollafen.roundnavigation.bean.serializable.SDeliveryTrack;
import com.sollafen.roundnavigation.bean.serializable.SLocation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import model.Client;
import model.Round;
import model.RoundGroup;

public class TrackSerializer {
    /**
     * Changed by deserialize; callers read the settings and message back from this round.
     */
    private final Round round;

    public TrackSerializer(Round round) {
        this.round = round;
    }

    /**
     * Each track becomes one group, in the same order. Every point is copied field by field into a
     * Location with provider "gps", and each delivery adds a Client holding only its id.
     */
    private List<RoundGroup> convertTracks(List<SDeliveryTrack> list) {
        List<RoundGroup> groups = new ArrayList<>();
        for (SDeliveryTrack track : list) {
            List<SLocation> trackPoints = track.getLocations();
            List<Location> locations = new ArrayList<>();
            for (SLocation trackPoint : trackPoints) {
                Location location = new Location("gps");
                location.setLatitude(trackPoint.getLatitude());
                location.setLongitude(trackPoint.getLongitude());
                location.setAltitude(trackPoint.getAltitude());
                location.setSpeed(trackPoint.getSpeed());
                location.setTime(trackPoint.getTime());
                location.setBearing(trackPoint.getBearing());
                location.setAccuracy(trackPoint.getAccuracy());
                locations.add(location);
            }
            List<SClientDelivery> clientDeliveries = track.getDeliveryPoint().getClientDeliveries();
            List<Client> clients = new ArrayList<>();
            for (SClientDelivery clientDelivery : clientDeliveries) {
                clients.add(new Client(clientDelivery.getClientId()));
            }
            RoundGroup roundGroup = new RoundGroup(clients, locations);
            roundGroup.setHasDeliveryPoint(track.hasDeliveryPoint());
            groups.add(roundGroup);
        }
        return groups;
    }

    public List<RoundGroup> deserialize(byte[] bytes) {
        List<SDeliveryTrack> tracks = new ArrayList<>();
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // header: number of tracks, then a word holding two packed round settings
            int trackCount = objectInputStream.readInt();
            int flags = objectInputStream.readInt();
            // The low two bits give the weighting index (0 to 3) and bits 2 to 4 the vehicle index
            // (0 to 7); for flags 13 (binary 1101) that gives weighting 1 and vehicle 3.
            this.round.setWeightingIndex(flags & 3);
            this.round.setVehicleIndex((flags & 28) >> 2);
            while (true) {
                // A zero or negative count reads no tracks and yields an empty list.
                if (trackCount <= 0) {
                    break;
                }
                tracks.add((SDeliveryTrack) objectInputStream.readObject());
                trackCount--;
            }
            // an optional text may follow the tracks
            int available = objectInputStream.available();
            // When no bytes are left, the round's message is set to null, replacing any earlier
            // one.
            this.round.setMessage(available > 0 ? objectInputStream.readUTF() : null);
            objectInputStream.close();
            return convertTracks(tracks);
        } catch (ClassNotFoundException e) {
            Log.e("Serializer", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("Serializer", e.getMessage(), e);
        }
        if (objectInputStream != null) {
            try {
                objectInputStream.close();
            } catch (IOException e) {
                Log.e("Serializer", e.getMessage(), e);
            }
        }
        return null;
    }
}
