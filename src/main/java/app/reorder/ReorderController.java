/*
 * Drives a screen where the user reorders the pending deliveries of a round by moving whole groups
 * of clients. The constructor numbers pending clients and splits the round's groups into empty and
 * non-empty lists; nonEmptyGroups is the working order, and orders is the flat client list shown
 * through ReorderAdapter, rebuilt from it by rebuildList after each drag, priority jump or
 * deferred placement. Confirming saves through SaveOrderTask only when the order numbers are no
 * longer consecutive, and applyChanges writes the new group order back into the round's group list
 * and tells the ReorderListener.
 */
package app.reorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.sollafen.rncmobile.R;

import app.navigation.RouteFinder;
import app.task.DifferedPositionTask;
import app.task.SaveOrderTask;
import app.util.ListScroller;
import app.util.PathUtils;
import app.util.TimeFormatter;
import app.util.WarningDialogs;
import ui.navigation.ClientDetailsDialog;

import model.Client;
import model.Round;
import model.RoundGroup;

import java.util.ArrayList;
import java.util.List;

public class ReorderController implements SaveOrderTask.OnSavedListener, ReorderAdapter.ItemActionListener, DifferedPositionTask.OnPositionsFoundListener {

	private DragSortListView listView;
	private ReorderAdapter adapter;
	private final Context context;
	/**
	 * The list returned by round.getGroups(); within this class only applyChanges writes to it.
	 */
	private final List<RoundGroup> groups;
	/**
	 * The working group order that every move edits; orders is regenerated from it by rebuildList
	 * after each move.
	 */
	private final List<RoundGroup> nonEmptyGroups;
	/**
	 * Groups met before any pending client; they are kept aside and put back first by
	 * applyChanges.
	 */
	private final List<RoundGroup> emptyGroups;
	private final ReorderListener listener;
	private final Location location;
	private final List<Client> orders;
	private final RouteFinder routeFinder;
	private final int index;

	/**
	 * Client count of the first group reached, minus one (3 clients give 2), or Integer.MAX_VALUE
	 * while none has been reached; passed to the adapter to choose priority or deferral per row.
	 */
	private int priorityBoundary;

	public ReorderController(Context context, Round round, RouteFinder routeFinder, Location location, int index, ReorderListener listener) {
		this.context = context;
		this.routeFinder = routeFinder;
		this.location = location;
		this.index = index;
		this.groups = round .getGroups();
		this.nonEmptyGroups = new ArrayList<RoundGroup>();
		this.emptyGroups = new ArrayList<RoundGroup>();
		this.listener = listener;
		this.orders = new ArrayList<Client>();
		this.priorityBoundary = Integer.MAX_VALUE;

		// Get the current next delivery and count client with already order for a round
		int nextNumber = 0;
		// Numbering starts after the clients that already have a delivery status, so pending
		// clients get orders above them.
		for (Client c : round.getClients()) {
			if (c.getDeliveryStatus() != null) nextNumber++;
		}

		// Build a list with client orders (excluding Next delivery)
		for (RoundGroup rg : groups) {
			// Delivered clients still take a number, so a pending client after one skips it: with
			// one delivered client in the round and a group of pending X, delivered Y, pending Z,
			// X gets 1, Y uses 2 and Z gets 3.
			for (Client c : rg.getClients()) {
				if (c.getDeliveryStatus() == null) {
					// Only the first group holding a pending client sets the boundary, using its
					// full client count including delivered ones.
					if (this.priorityBoundary == Integer.MAX_VALUE) {
						this.priorityBoundary = rg.getClients().size() - 1;
					}
					c.setOrder(nextNumber++);
					orders.add(c);
				} else {
					nextNumber++;
					continue;
				}
			}
			// orders accumulates over all groups, so a group lands in emptyGroups only while no
			// pending client has been met in it or any earlier group; every later group goes to
			// nonEmptyGroups.
			if (orders .size() == 0) {
				emptyGroups.add(rg);
			} else {
				nonEmptyGroups.add(rg);
			}
		}
	}

	private void saveOrder() {
		// Hands the current non-empty group order to the task, with this controller as its
		// listener.
		new SaveOrderTask(context, nonEmptyGroups, routeFinder, location, this).execute();
	}

	/**
	 * Order numbers are only assigned in the constructor, so a moved group breaks the run of
	 * consecutive numbers; a gap anywhere, e.g. 3 followed by 7, makes this true.
	 */
	private boolean hasGaps() {
		Client prev = null;
		boolean hasGaps = false;
		for (Client c : orders) {
			if (prev != null && prev.getOrder() + 1 != c.getOrder()) {
				hasGaps = true;
			}
			prev = c;
		}
		return hasGaps;
	}

	/**
	 * Rebuild the flat list of deliveries from the groups and scroll to the group of the given client
	 */
	public void rebuildList(Client client) {
		this.orders.clear();
		this.priorityBoundary = Integer.MAX_VALUE;
		int pos = 0;
		int posInGroup = 0;
		int moveTo = 0;
		for (RoundGroup rg : nonEmptyGroups) {
			posInGroup = 0;
			for (Client c : rg.getClients()) {
				if (this.priorityBoundary == Integer.MAX_VALUE) {
					this.priorityBoundary = rg.getClients().size() - 1;
				}
				if (client.getId() == c.getId()) {
					// This is the index of the first client of that group. With groups of 2 and 3
					// clients and the target second in the latter, pos 3 minus posInGroup 1 gives 2.
					moveTo = pos - posInGroup;
				}
				orders.add(c);
				pos++;
				posInGroup++;
			}
		}

		adapter.setPriorityBoundary(priorityBoundary);

		adapter .notifyDataSetChanged();

		// Scrolls to the first row of the client's group; if the client is not found, moveTo stays
		// 0 and the list goes to the top.
		ListScroller.scrollToPosition(listView, moveTo);
	}

	/**
	 * Move the group of a client to the index of the group holding the given list position
	 */
	private void moveItem(Client client, int moveTo) {
		// moveTo is a flat row position, mapped to the index of the group holding that row: with
		// groups of 2 and 3 clients, moveTo 3 falls in the second group, so targetGroup is 1.
		int pos = 0;
		int groupPos = 0;
		int targetGroup = 0;
		RoundGroup select = null;
		for (RoundGroup rg : nonEmptyGroups) {
			for (Client c : rg.getClients()) {
				if (client.getId() == c.getId()) {
					select = rg;
				}
				if (moveTo == pos) {
					targetGroup = groupPos;
				}
				pos++;
			}
			groupPos++;
		}
		// The group is removed before inserting, so targetGroup applies to the shortened list; if
		// moveTo matches no row, targetGroup stays 0 and the group goes to the front.
		nonEmptyGroups.remove(select);
		nonEmptyGroups.add(targetGroup, select);
	}

	/**
	 * pos is used directly as an index into nonEmptyGroups, not as a flat row position as in
	 * moveItem.
	 */
	private void placeItemAt(Client client, int pos) {
		RoundGroup select = null;
		for (RoundGroup rg : nonEmptyGroups) {
			for (Client c : rg.getClients()) {
				if (client.getId() == c.getId()) {
					select = rg;
				}
			}
		}
		nonEmptyGroups.remove(select);
		nonEmptyGroups.add(pos, select);
	}

	/**
	 * Rotate the groups so that the group of the client comes first, the previous groups going to the end
	 */
	private void rotateToItem(Client client) {
		int pos = 0, rotatePos = 0;
		for (RoundGroup rg : nonEmptyGroups) {
			for (Client c : rg.getClients()) {
				if (client.getId() == c.getId()) {
					rotatePos = pos;
				}
			}
			pos++;
		}

		// Copies are taken before clearing because subList returns views backed by nonEmptyGroups.
		// Example: groups A, B, C with the client in B become B, C, A.
		List<RoundGroup> fromClientGroups = new ArrayList<RoundGroup>(nonEmptyGroups .subList(rotatePos, nonEmptyGroups .size()));
		List<RoundGroup> beforeClientGroups = new ArrayList<RoundGroup>(nonEmptyGroups .subList(0, rotatePos));
		nonEmptyGroups .clear();
		nonEmptyGroups .addAll(fromClientGroups);
		nonEmptyGroups .addAll(beforeClientGroups);
	}

	@Override
	public void onPriorityRequested(final Client client) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		final View view = builder.create().getLayoutInflater().inflate(R.layout.change_next_delivery_dialog, null);
		final RadioButton startFromClient = view.findViewById(R.id.start_from_client_option1);
		startFromClient.setChecked(true);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The first option moves the client's group to the front and keeps the others in
				// order; the second rotates the list so the skipped groups go to the end.
				if (startFromClient.isChecked()) {
					moveItem(client, 0);
				} else {
					rotateToItem(client);
				}
				rebuildList(client);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setTitle(R.string.jump_delivery_title);
		builder.setView(view);
		builder.show();
	}

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				// moveItem changes only the groups, and the argument is evaluated before
				// rebuildList clears orders, so getItem(from) still yields the dragged client.
				moveItem(adapter.getItem(from), to);
				rebuildList(adapter.getItem(from));
			}
		}
	};

	private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			final float max = 2.0f;
			// Once w exceeds 0.8 the speed jumps to item count times 1000, e.g. 50000 for 50
			// items; below that it grows linearly to at most 1.6, e.g. 1.0 at w 0.5.
			if (w > 0.8f) {
				return (adapter.getCount()) / 0.001f;
			} else {
				return max * w;
			}
		}
	};

	@Override
	public void showDifferedDialog(final List<DifferedPositionTask.DifferedOption> options, final Client client, long arrivalTime) {
		// Build the alert
		if (options.size() > 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);

			View view = builder.create().getLayoutInflater().inflate(R.layout.differed_delivery_dialog, null);

			// Set the message
			final TextView message = view.findViewById(R.id.differed_message);
			message.setText(context.getString(R.string.differed_delivery_msg, TimeFormatter.formatTime(System.currentTimeMillis() + arrivalTime)));
			final Spinner spinner = view.findViewById(R.id.spinner_date_differed);

	        List<String> list = new ArrayList<String>();
	        for (DifferedPositionTask.DifferedOption option : options) {
	        	// The duration becomes whole minutes rounded half up: 150000 ms gives 150 / 60 =
	        	// 2.5, shown as 3 extra minutes.
	        	int extraMinutes = Math.round(option.getExtraDuration() / 1000 / 60f);
	        	String h = TimeFormatter.formatTime(System.currentTimeMillis() + option.getArrivalOffset());
	        	// Zero minutes keeps the no-extra text; a negative value uses the gain text with
	        	// the minutes made positive.
	        	String duration = context.getString(R.string.differed_delivery_no_extra_duration);
	        	if (extraMinutes > 0) {
	        		duration = context.getString(R.string.differed_delivery_extra_duration, String.valueOf(extraMinutes));
	        	} else if (extraMinutes < 0) {
	        		duration = context.getString(R.string.differed_delivery_gain_duration, String.valueOf(-extraMinutes));
	        	}
	            list.add(h + " - " + duration);
	        }

	        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
	                android.R.layout.simple_spinner_item, list);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(dataAdapter);

	        // Add buttons
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Spinner items were built in the order of options, so the selected index
					// picks the matching option.
					placeItemAt(client, options .get(spinner .getSelectedItemPosition()) .getPosition());
					rebuildList(client);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setView(view);
			builder.setTitle(R.string.jump_delivery_title);
			builder.show();
		} else {
			WarningDialogs.showWarning(R.string.differed_delivery_not_found, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), context, Gravity.CENTER);
		}
	}

	@Override
	public void applyChanges() {
		// Empty groups go back first, followed by the reordered ones, replacing the previous group
		// order.
		this.groups.clear();
		this.groups.addAll(emptyGroups);
		this.groups.addAll(nonEmptyGroups);
		listener.onFinished(true);
	}

	@Override
	public void onDifferedRequested(final Client client) {
		// Calculate the possible positions for moving the client
		new DifferedPositionTask(context, this.nonEmptyGroups, routeFinder, client, location, this).execute();
	}

	public void search(String input) {
		// Matching is a substring test on normalized text, so the same normalization is applied to
		// the query and to each name and street.
		String filter = PathUtils.normalize(input);
		List<Integer> found = new ArrayList<Integer>();
		// Search on name and street
		for (int i = 0; i < orders.size(); i++) {
			String str = PathUtils.normalize(orders.get(i).getName());
			if (str != null && str.indexOf(filter) != -1) {
				// A client matching by both name and street is added only once.
				if (!found.contains(i)) {
					found.add(i);
				}
			}
			str = PathUtils.normalize(orders.get(i).getStreet());
			if (str != null && str.indexOf(filter) != -1) {
				if (!found.contains(i)) {
					found.add(i);
				}
			}
		}
		// More than 15 hits only reports the count; 1 to 15 hits scroll to the first and list each
		// as its 1-based row and name, e.g. index 4 shows as "5 Name".
		if (found.size() > 15) {
			Toast.makeText(context, context.getString(R.string.search_too_many, found.size()), Toast.LENGTH_LONG).show();
		} else if (found.size() > 0) {
			int pos = Integer.MAX_VALUE;
			String msg = "";
			for (int i = 0; i < found.size(); i++) {
				Integer foundPos = found.get(i);
				if (msg.length() > 0) msg += "\n";
				msg+= (foundPos + 1) + " " + orders .get(foundPos).getName();
				if (pos == Integer.MAX_VALUE) {
					pos = foundPos;
				}
			}
			if (pos == Integer.MAX_VALUE) {
				pos = found.get(0);
			}
			ListScroller.scrollToPosition(listView, pos);
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, R.string.search_not_found, Toast.LENGTH_LONG).show();
		}
	}

	public void bindLayout(RelativeLayout containerView) {
		((TextView) containerView.findViewById(R.id.title_reorder_view)).setText(context.getString(R.string.reorder_title, orders.size()));

		final SearchView searchView = containerView.findViewById(R.id.clientSearchView);
		// Search is hidden when there is at most one client to find.
		searchView.setVisibility(orders.size() <= 1 ? View.GONE : View.VISIBLE);
		searchView.setQueryHint(context.getString(R.string.search_hint));
		searchView.setMaxWidth(Integer.MAX_VALUE);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				search(query);
				// Clear the query, the current focus, and iconify the view.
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

		ImageButton button = containerView.findViewById(R.id.reorder_confirm_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With consecutive numbers nothing is saved and the listener is told no reorder
				// took place.
				if (hasGaps()) {
					saveOrder();
				} else {
					listener.onFinished(false);
				}
			}
		});
		button = containerView.findViewById(R.id.reorder_cancel_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFinished(false);
			}
		});
		// The adapter and list view are created here, so rebuildList, the drop listener and search
		// need bindLayout to have run first.
		adapter = new ReorderAdapter(context, orders, this);
		adapter.setPriorityBoundary(priorityBoundary);
		listView = containerView.findViewById(R.id.reorder_listview);
		listView.setAdapter(adapter);
		listView.setDropListener(dropListener);
		listView.setDragScrollProfile(dragScrollProfile);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				new ClientDetailsDialog(context).showDetails(orders .get(position));
				return true;
			}
		});
	}

	public static interface ReorderListener {
		void onFinished(boolean hasReordered);
	}
}
