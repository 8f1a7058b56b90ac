/*
 * Links one Round to the scans and locations that LocationStore keeps under that round's id. Reads
 * come back sorted by time. assignRounds applies stored scans to the round's clients, moves groups
 * with scanned clients to the front and cuts the locations of the remaining groups down to linked
 * start and end points. stopScanning, clearAll and flush all end by closing the store, and
 * stopScanning first wipes every round.
 */
package tracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.backup.LocationStore;
import app.backup.ScanResult;
import model.Client;
import model.GeoPoint;
import model.Round;
import model.RoundGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Controls location scanning for rounds.<br>
 * Besides scanning it also computes rounds and tracking locations.
 */
public class TrackingController {
	private final LocationStore scanner;
	private final Round round;
	
	/**
	 * Leaves round null, so every method that reads round.getId() or its groups throws on an
	 * instance built this way.
	 */
	public TrackingController(final Context context) {
		scanner = new LocationStore(context);
		round = null;
	}
	
	public TrackingController(final Context context, final Round round) {
		scanner = new LocationStore(context);
		this.round = round;
	}
	
	/**
	 * Walks the groups in order and stops after the first group holding a client whose id equals
	 * the scan id. Every matching client in that group gets the scan's position and state. Returns
	 * null when no group matches.
	 */
	private RoundGroup matchGroup(final ScanResult result, final List<RoundGroup> groups) {
		RoundGroup matching = null;
		int i = 0;
		while (i < groups.size() && matching == null) {
			RoundGroup group = groups.get(i++);
			for (Client client: group.getClients()) {
				if (client.getId() == result.getId()) {
					client.setPosition(new GeoPoint(result.getLatitude(), result.getLongitude()));
					client.setState(result);
					matching = group;
				}
			}
		}
		
		return matching;
	}

	public void stopScanning() {
		scanner.clearAll();
		scanner.close();
	}
	
	/**
	 * Unlike stopScanning, this deletes only this round's stored data before closing.
	 */
	public void clearAll() {
		deleteRound();
		scanner.close();
	}

	public void deleteRound() {
		scanner.deleteRound(round.getId());
	}
	
	public void clearRound(final long roundId) {
		scanner.deleteRound(roundId);
	}
	
	public void flush() {
		scanner.close();
	}
	
	public boolean isActive() {
		return scanner.hasRecords(round.getId());
	}
	
	public List<ScanResult> getSortedScans() {
		final List<ScanResult> results = scanner.loadRecords(round.getId());
		// Oldest first. Collections.sort is stable, so scans with equal times keep their stored
		// order.
		Collections.sort(results, new Comparator<ScanResult>() {
			@Override
			public int compare(final ScanResult lhs, final ScanResult rhs) {
				if (lhs.getTime() == rhs.getTime()) {
					return 0;
				} else {
					return lhs.getTime() < rhs.getTime() ? -1 : 1;
				}
			}
		});
		
		return results;
	}
	
	public List<Location> getSortedLocations() {
		final List<Location> results = scanner.loadLocations(round.getId());
		// Location.getTime is a long; comparing it directly avoids turning a difference into an
		// int.
		Collections.sort(results, new Comparator<Location>() {
			@Override
			public int compare(final Location lhs, final Location rhs) {
				if (lhs.getTime() == rhs.getTime()) {
					return 0;
				} else {
					return lhs.getTime() < rhs.getTime() ? -1 : 1;
				}
			}
		});
		
		return results;
	}
	
	public void saveLocation(final double latitude, final double longitude) {
		scanner.saveLocation(round.getId(), latitude, longitude);
	}
	
	public int assignRounds() {
		final List<ScanResult> results = getSortedScans();
		final List<RoundGroup> groups = this.round.getGroups();
		final List<RoundGroup> used = new ArrayList<>();
		// Scans are taken oldest first, so used lists groups in the order their first scan came
		// in.
		for (ScanResult result: results) {
			RoundGroup matching = matchGroup(result, groups);
			if (matching != null) {
				if (!used.contains(matching)) {
					used.add(matching);
				}
			} else {
				// A scan with no group match updates any loose client of the round with that id,
				// and gives it a new, empty GPS Location.
				for (Client client: this.round.getClients()) {
					if (client.getId() == result.getId()) {
						client.setPosition(new GeoPoint(result.getLatitude(), result.getLongitude()));
						client.setState(result);
						client.setLocation(new Location(LocationManager.GPS_PROVIDER));
					}
				}
			}
		}
		
		if (used.size() > 0) {
			for (RoundGroup group: used) {
				// Used groups are taken out here and put back in front at the end, keeping their
				// first-scan order.
				groups.remove(group);
			}
			
			// The final location of the last used group becomes the start for the remaining
			// groups.
			final RoundGroup last = used.get(used.size() - 1);
			Location start = null;
			if (last != null) {
				start = last.getLocations().get(last.getLocations().size() -1);
			}
			
			// Each remaining group is cut to two points, chained. Say the used group ends at L: a
			// group [a,b,c] becomes [L,c], and the next group [d,e] becomes [c,e].
			for (RoundGroup group: groups) {
				if (start == null) {
					start = group.getLocations().get(0);
				}
				
				Location end = group.getLocations().get(group.getLocations().size() -1);
				final List<Location> list = new ArrayList<>();
				list.add(start);
				list.add(end);
				group.setLocations(list);
				start = end;
			}
			
			groups.addAll(0, used);
		}
		
		// The count of distinct groups that had scans. With zero, the groups are left untouched.
		return used.size();
	}
	
	public void saveDeliveries(final List<Client> clients, final Location location) {
		scanner.saveDeliveries(round.getId(), clients, location);
	}
	
	public void updateDelivery(final Client client) {
		scanner.updateDelivery(round, client);
	}
}
