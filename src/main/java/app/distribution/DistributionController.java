/*
 * Drives the distribution screen for one Round. bind() wires the views and creates a
 * DistributionAdapter over the controller's own items and highlighted lists, and must run before
 * reload() or serveEntries(). reload() rebuilds the order: served clients first, then the open
 * clients of the first group that has any, then open round-level clients, then the remaining open
 * group clients. serveEntries() marks clients, saves them through TrackingController, recomputes
 * highlighted, reorders and refreshes the title and scroll.
 */
package app.distribution;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollafen.rncmobile.R;

import app.util.ListScroller;
import app.util.PathUtils;

import app.backup.ScanResult;

import tracking.TrackingController;

import ui.navigation.ClientDetailsDialog;
import ui.navigation.RoundDetailsDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Client;
import model.DeliveryState;
import model.Round;
import model.RoundGroup;

public class DistributionController implements DistributionAdapter.AdapterListener {
	private final Context context;
	private final RelativeLayout rootLayout;
	/**
	 * Told when navigation is tapped and when a serve moves the group index.
	 */
	private final ProgressListener listener;

	/**
	 * Set by bind(); every other method assumes bind() ran first, or round, groups, adapter and
	 * views are null.
	 */
	private List<RoundGroup> groups;
	private int groupIndex;
	/**
	 * True once a serve advanced the group since the last reload; passed on navigation taps.
	 */
	private boolean advanced;
	private final List<Client> items;
	/**
	 * Open clients of the first group that still has one; the adapter shows the serve button only
	 * for these, and serving sends the whole list at once.
	 */
	private final List<Client> highlighted;
	/**
	 * Rows before this index in items are served; highlighted rows follow directly after them.
	 */
	private int servedCount;
	private DistributionAdapter adapter;
	private ListView listView;
	private ImageButton navigationButton;
	private TextView titleView;
	private Round round;
	/**
	 * Last position from setLocation, passed with each batch of saved deliveries; it stays null
	 * until set.
	 */
	private Location location;
	private TrackingController dataStore;

	public interface ProgressListener {
		void onNavigationRequested(boolean advanced);
		void onProgressChanged(int groupIndex);
	}

	public DistributionController(Context context, RelativeLayout rootLayout,
			ProgressListener listener) {
		this.context = context;
		this.rootLayout = rootLayout;
		this.listener = listener;
		items = new ArrayList<Client>();
		highlighted = new ArrayList<Client>();
	}

	/**
	 * Maps client id to Client over the round's clients and then every group's clients, so a group
	 * entry replaces a round entry with the same id.
	 */
	private Map<Long, Client> indexById() {
		Map<Long, Client> map = new HashMap<Long, Client>();
		for (Client client : round.getClients()) {
			map.put(client.getId(), client);
		}
		for (RoundGroup group : groups) {
			for (Client client : group.getClients()) {
				map.put(client.getId(), client);
			}
		}
		return map;
	}

	/**
	 * Title example: 3 of 8 served gives 300/8 = 37.5, "(3/8 - 37.5%)"; 1 of 3 gives "33.3". An
	 * empty list shows "100". Scrolls to the last served row, or row 0 when none are served.
	 */
	private void refreshSummary() {
		final DecimalFormat decimalFormat = new DecimalFormat("#.#");
		String perc = "100";
		if (items.size() > 0) {
			Float percentage = (servedCount * 100f) / items.size();
			perc = decimalFormat.format(percentage);
		}
		titleView.setText(round.getName() + " (" + servedCount + "/" + items.size() + " - " + perc + "%)");
		adapter.notifyDataSetChanged();
		ListScroller.scrollToPosition(listView, servedCount > 0 ? servedCount-1 : servedCount);
	}

	@Override
	public void requestFixDeletion(final Client client) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						client.setGeocodingFix(null);
						dataStore.updateDelivery(client);
						adapter.notifyDataSetChanged();
					}
				});
		builder.setTitle(R.string.deletion_fixing_geocoding_title);
		builder.setMessage(R.string.deletion_fixing_geocoding_msg);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	@Override
	public void markLocated(Client client) {
		// A fresh Location makes it non-null, which is what the adapter tests for "located". The
		// client then moves to the first unserved row and is served alone without advancing, so
		// with servedCount 4 it lands at index 4 and servedCount becomes 5.
		client.setLocation(new Location("gps"));
		items.remove(client);
		items.add(servedCount, client);
		List<Client> updates = new ArrayList<Client>();
		updates.add(client);
		serveEntries(updates, false);
	}

	@Override
	public void serveEntries(List<Client> updates, boolean advance) {
		// Each client gets a new DeliveryState, so it no longer counts as open.
		for (Client client : updates) {
			client.setDeliveryStatus(new DeliveryState(true));
		}
		dataStore.saveDeliveries(updates, location);
		// Advancing disables navigation once groupIndex reaches the number of groups.
		if (advance) {
			advanced = true;
			groupIndex++;
			listener.onProgressChanged(groupIndex);
			navigationButton.setEnabled(groupIndex < groups.size());
		}
		// Assumes the served clients sit right after the served block. The size is read before
		// highlighted is cleared, which matters when updates is the highlighted list itself, as
		// the adapter passes it.
		servedCount += updates.size();
		highlighted.clear();
		// Picks the clients with no status of the first group holding any; once filled, later
		// groups are skipped.
		for (RoundGroup group : groups) {
			if (highlighted.size() == 0) {
				for (Client client : group.getClients()) {
					if (client.getDeliveryStatus() == null) {
						highlighted.add(client);
					}
				}
			}
		}
		// Open round-level clients move to just after the served and highlighted rows: with
		// servedCount 5 and 3 highlighted they are inserted from index 8.
		List<Client> toBeLocated = new ArrayList<Client>();
		for (Client client : round.getClients()) {
			if (client.getDeliveryStatus() == null) {
				toBeLocated.add(client);
			}
		}
		if (toBeLocated.size() > 0) {
			items.removeAll(toBeLocated);
			items.addAll(servedCount + highlighted.size(), toBeLocated);
		}

		refreshSummary();
	}
	
	/**
	 * Normalizes the term and each row's name and street, and collects each matching row index
	 * once. More than 15 matches only toasts the count. Otherwise it toasts 1-based "number name"
	 * lines and scrolls to the first unserved match, or the first match if all are served. For
	 * matches at 2 and 7 with servedCount 5, it scrolls to 7 and shows "3 …" and "8 …".
	 */
	public void search(String name) {
	    final String termToSearch = PathUtils.normalize(name);
	    List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            String itemName = PathUtils.normalize(items.get(i).getName());
            if (itemName != null && itemName.indexOf(termToSearch) != -1) {
                if (!positions.contains(i)) {
                    positions.add(i);
                }
            }
            String street = PathUtils.normalize(items.get(i).getStreet());
            if (street != null && street.indexOf(termToSearch) != -1) {
                if (!positions.contains(i)) {
                    positions.add(i);
                }
            }
        }
        if (positions.size() > 15) {
            Toast.makeText(context, context.getString(R.string.search_too_many, positions.size()), Toast.LENGTH_LONG).show();
        } else if (positions.size() > 0) {
            String names = "";
            int indexToScroll = Integer.MAX_VALUE;
            for (int i = 0; i < positions.size(); i++) {
                Integer index = positions.get(i);
                if (names.length() > 0) {
                    names += "\n";
                }
                names += (index + 1) + " " + items.get(index).getName();
                if (index >= servedCount && indexToScroll == Integer.MAX_VALUE) {
                    indexToScroll = index;
                }
            }
            if (indexToScroll == Integer.MAX_VALUE) {
                indexToScroll = positions.get(0);
            }
            ListScroller.scrollToPosition(listView, indexToScroll);
            Toast.makeText(context, names, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.search_not_found, Toast.LENGTH_LONG).show();
        }

	}

	public void bind(Round round, TrackingController dataStore) {
		this.groups = round.getGroups();
		this.round = round;
		this.dataStore = dataStore;

		final SearchView searchView = rootLayout.findViewById(R.id.clientSearchView);
		searchView.setQueryHint(this.context.getString(R.string.search_hint));
		searchView.setMaxWidth(Integer.MAX_VALUE);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // We clean the query for a new search.
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

		this.titleView = this.rootLayout.findViewById(R.id.title_distribution_view);
        titleView.setTextColor(context.getResources().getColor(R.color.holo_blue_bright));
        navigationButton = rootLayout.findViewById(R.id.navigation_btn);
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNavigationRequested(advanced);
            }
        });
        ImageButton roundInfoButton = rootLayout.findViewById(R.id.round_info_btn);
        boolean roundInfoVisible = false;
        // The info button shows when the round has a non-empty message or a non-empty product
        // list.
        if(this.round != null && this.round.getMessage() != null && this.round.getMessage().length() > 0) {
        	roundInfoVisible = true;
        } else {
        	if(this.round != null && this.round.getProducts() != null && this.round.getProducts().size() > 0) {
            	roundInfoVisible = true;
            }
        }
        
        roundInfoButton.setVisibility(roundInfoVisible ? View.VISIBLE : View.GONE);
        roundInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoundDetailsDialog roundDialog = new RoundDetailsDialog(context);
                roundDialog.showRoundDetails(DistributionController.this.round);
            }
        });
        adapter = new DistributionAdapter(context, items, highlighted, this);
        listView = this.rootLayout.findViewById(R.id.distribution_listview);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        // A long press shows details for the client at that row of items.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				ClientDetailsDialog clientDialog = new ClientDetailsDialog(context);
				clientDialog.showDetails(items.get(position));
				return true;
			}

		});
	}

	/**
	 * Resets progress and rebuilds items. Each sorted scan adds its client by id and counts as
	 * served; an unknown id adds null. Then every open group client is added in order, and only
	 * the first group with any open client fills highlighted. Example: 2 scans, groups A [a1, a2]
	 * and B [b1], round [r1] gives [s1, s2, a1, a2, r1, b1], servedCount 2, highlighted [a1, a2].
	 */
	public void reload(int groupIndex) {
		this.groupIndex = groupIndex;
		this.advanced = false;
		items.clear();
		this.servedCount = 0;
		navigationButton.setEnabled(this.groupIndex < groups.size());
		Map<Long, Client> map = indexById();
		for (ScanResult scan : dataStore.getSortedScans()) {
			items.add(map.get(scan.getId()));
			servedCount++;
		}
		highlighted.clear();
		for (RoundGroup group : groups) {
			boolean first = highlighted.size() == 0;
			for (Client client : group.getClients()) {
				if (client.getDeliveryStatus() == null) {
					if (first) {
						highlighted.add(client);
					}
					items.add(client);
				}
			}
		}
		List<Client> toBeLocated = new ArrayList<Client>();
		for (Client client : round.getClients()) {
			if (client.getDeliveryStatus() == null) {
				toBeLocated.add(client);
			}
		}
		if (toBeLocated.size() > 0) {
			items.addAll(servedCount + highlighted.size(), toBeLocated);
		}
		refreshSummary();
	}

	@Override
	public void saveEntry(Client updatedClient) {
		// Only persists; the adapter redraws the row itself.
		dataStore.updateDelivery(updatedClient);
	}

	/**
	 * Used by the next serveEntries call.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
}
