/*
 * List adapter for the delivery screen, where each row shows a client's order number, name,
 * address, product and a status button coloured by whether the client has a location and a
 * delivery status. It keeps the items and highlighted lists it is given, not copies, so the
 * owner's reordering shows after notifyDataSetChanged. Taps on the status button, the fix icon or
 * popup entries are forwarded to AdapterListener, which serves, locates, saves or clears fixes.
 */
package app.distribution;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import java.util.List;

import model.Client;

public class DistributionAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Client> items;
	/**
	 * Clients whose "to be served" button is shown; membership is tested with contains, so it
	 * relies on Client equality.
	 */
	private List<Client> highlighted;
	private final Context context;
	private final AdapterListener listener;

	/**
	 * Callbacks a row fires; the implementer persists changes and reorders the list.
	 */
	public static interface AdapterListener {
		void requestFixDeletion(Client client);
		void markLocated(Client client);
		void saveEntry(Client client);
		void serveEntries(List<Client> updates, boolean advance);
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		Button statusButton;
		TextView orderView;
		ImageView fixedIcon;
		TextView nameView;
		TextView streetView;
		TextView cityView;
		TextView productView;
	}

	public DistributionAdapter(Context context, List<Client> items,
			List<Client> highlighted, AdapterListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.items = items;
		this.highlighted = highlighted;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its holder stored as the view tag; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.distribution_list_item,
					null);
			holder = new ViewHolder();
			holder.orderView = (TextView) convertView
					.findViewById(R.id.clientOrder);
			holder.fixedIcon = (ImageView) convertView
					.findViewById(R.id.fixedGeocodingIcon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.client_name);
			holder.streetView = (TextView) convertView
					.findViewById(R.id.clientStreet);
			holder.cityView = (TextView) convertView
					.findViewById(R.id.clientCity);
			holder.productView = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.statusButton = (Button) convertView
					.findViewById(R.id.deliveryStatus);
			convertView.setTag(holder);
		} else {
			holder = ((ViewHolder) convertView.getTag());
		}
		final Client client = items.get(position);
		final Location location = client.getLocation();
		boolean entryLocated = location != null;
		// Order numbers are 1-based: row 0 shows "1".
		holder.orderView.setText(String.valueOf(position + 1));
		holder.orderView.setTextColor(entryLocated ? Color.WHITE : context
				.getResources().getColor(R.color.orange));
		holder.fixedIcon.setVisibility(client.getGeocodingFix() != null ? View.VISIBLE
				: View.GONE);
		// The listener is set on every bind because a recycled row would otherwise still point at
		// the client it showed before.
		holder.fixedIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.requestFixDeletion(client);
			}

		});
		holder.nameView.setText(client.getName());
		holder.streetView.setText(client.getStreet());
		String zip = client.getZipCode();
		String city = client.getCity();
		// The space is added only for a non-empty zip: "69001" and "Lyon" give "69001 Lyon", ""
		// and "Lyon" give "Lyon". The zip must not be null, since its length is read.
		holder.cityView.setText(zip + (zip.length() > 0 ? " " : "") + city);
		holder.productView.setText(client.getProductName());
		// Located rows use light grey text, with the product green when the client is excluded and
		// blue otherwise; unlocated rows are all orange.
		if (entryLocated) {
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.light_grey));
			holder.streetView.setTextColor(context.getResources().getColor(
					R.color.light_grey));
			holder.cityView.setTextColor(context.getResources().getColor(
					R.color.light_grey));
			holder.productView.setTextColor(client.isExcluded() ? context.getResources().getColor(
					R.color.green) : context.getResources().getColor(
							R.color.holo_blue_bright));
		} else {
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.orange));
			holder.streetView.setTextColor(context.getResources().getColor(
					R.color.orange));
			holder.cityView.setTextColor(context.getResources().getColor(
					R.color.orange));
			holder.productView.setTextColor(context.getResources().getColor(
					R.color.orange));
		}
		// Reset to visible each time because only one branch below hides the button, and a
		// recycled row could still be hidden.
		holder.statusButton.setVisibility(View.VISIBLE);
		// With no status, a located client shows "to be served" only if it is in highlighted, and
		// an unlocated one shows orange "to be located". A client with a status shows green
		// delivered or red not delivered.
		if (client.getDeliveryStatus() == null) {
			if (entryLocated) {
				holder.statusButton.setVisibility(highlighted.contains(client) ? View.VISIBLE
						: View.GONE);
				holder.statusButton.setText(context
						.getString(R.string.delivery_status_to_be_served));
				holder.statusButton.setTextColor(Color.WHITE);
			} else {
				holder.statusButton
						.setText(context
								.getString(R.string.delivery_status_to_be_located));
				holder.statusButton.setTextColor(context.getResources()
						.getColor(R.color.orange));
			}
		} else {
			if (client.getDeliveryStatus().isDelivered()) {
				holder.statusButton.setText(context
						.getString(R.string.delivery_status_delivered));
				holder.statusButton.setTextColor(Color.GREEN);
			} else {
				holder.statusButton.setText(context
						.getString(R.string.delivery_status_not_delivered));
				holder.statusButton.setTextColor(Color.RED);
			}
		}
		holder.statusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Status is re-read at click time, but entryLocated is the value from when the row
				// was bound.
				if (client.getDeliveryStatus() == null) {
					if (entryLocated) {
						// Serves the whole highlighted list at once and asks the controller to
						// advance to the next group.
						listener.serveEntries(highlighted, true);
					} else {
						PopupMenu popup = new PopupMenu(context, view);
						Menu popupMenu = popup.getMenu();
						popup.getMenuInflater().inflate(
								R.menu.popup_to_locate_menu, popupMenu);
						// Whichever entry of the locate menu is chosen, the client is marked
						// located.
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(
									MenuItem menuItemClicked) {
								listener.markLocated(client);
								return true;
							}
						});
						popup.show();
					}
				} else {
					PopupMenu popup = new PopupMenu(context, view);
					Menu popupMenu = popup.getMenu();
					popup.getMenuInflater().inflate(
							R.menu.popup_delivery_status_menu, popupMenu);
					// Removes the delivered entry for a delivered client; for any other client it
					// removes the six not-delivered reason entries.
					if (client.getDeliveryStatus().isDelivered()) {
						popupMenu
								.removeItem(R.id.popup_delivery_status_delivered);
					} else {
						popupMenu
								.removeItem(R.id.popup_delivery_status_not_delivered1);
						popupMenu
								.removeItem(R.id.popup_delivery_status_not_delivered2);
						popupMenu
								.removeItem(R.id.popup_delivery_status_not_delivered3);
						popupMenu
								.removeItem(R.id.popup_delivery_status_not_delivered4);
						popupMenu
								.removeItem(R.id.popup_delivery_status_not_delivered5);
						popupMenu
								.removeItem(R.id.popup_delivery_status_not_delivered6);
					}
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem menuItemClicked) {
							// Flips the state: a delivered client becomes not delivered, with the
							// reason index taken from the chosen entry, so not_delivered3 gives
							// reason 2. Any other client becomes delivered. An entry matching no
							// reason id leaves the reason unchanged.
							if (client.getDeliveryStatus().isDelivered()) {
								client.getDeliveryStatus().setDelivered(false);
								if (menuItemClicked.getItemId() == R.id.popup_delivery_status_not_delivered1) {
									items.get(position).getDeliveryStatus().setNotDeliveredReason(0);
								}
								if (menuItemClicked.getItemId() == R.id.popup_delivery_status_not_delivered2) {
									items.get(position).getDeliveryStatus().setNotDeliveredReason(1);
								}
								if (menuItemClicked.getItemId() == R.id.popup_delivery_status_not_delivered3) {
									items.get(position).getDeliveryStatus().setNotDeliveredReason(2);
								}
								if (menuItemClicked.getItemId() == R.id.popup_delivery_status_not_delivered4) {
									items.get(position).getDeliveryStatus().setNotDeliveredReason(3);
								}
								if (menuItemClicked.getItemId() == R.id.popup_delivery_status_not_delivered5) {
									items.get(position).getDeliveryStatus().setNotDeliveredReason(4);
								}
								if (menuItemClicked.getItemId() == R.id.popup_delivery_status_not_delivered6) {
									items.get(position).getDeliveryStatus().setNotDeliveredReason(5);
								}
							} else {
								client.getDeliveryStatus().setDelivered(true);
							}
							// Persists first, then redraws so the button label and colour follow
							// the new state.
							listener.saveEntry(client);
							notifyDataSetChanged();
							return true;
						}
					});
					popup.show();
				}
			}
		});
		return convertView;
	}
}
