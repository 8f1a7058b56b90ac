/*
 * Binds a flat list of clients to rows of reorder_client_list_item, showing each row's current
 * 1-based place, the client's stored order, address and product, and a button that asks the
 * ItemActionListener to move the client forward or defer it. The drag handle turns red where a
 * stored order does not follow the previous row's, which is how a reordering shows up.
 * priorityBoundary, set by the owner, splits rows offering priority from rows offering deferral.
 */
package app.reorder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.view.DragHandleView;

import java.util.List;

import model.Client;

public class ReorderAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<Client> orders;
	private final ItemActionListener listener;

	private int startOffset;
	private int priorityBoundary;

	public ReorderAdapter(Context context, List<Client> listClient, ItemActionListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.orders = listClient;
		// Captured once: row numbers count on from the first client's order as given, e.g. first
		// order 4 makes row 0 show 5, and later changes to the list do not move this start.
		this.startOffset = listClient.size() > 0 ? listClient .get(0).getOrder() : 0;
		this.listener = listener;
	}

	static private class ViewHolder {
		TextView orderText, nameText, streetText, cityText, productText;
		ImageButton moveButton;
		DragHandleView dragHandle;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Client getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setPriorityBoundary(int priorityBoundary) {
		this.priorityBoundary = priorityBoundary;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View-holder reuse: lookups run once per inflated row and are stored as its tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reorder_client_list_item, null);
			holder = new ViewHolder();
			holder.orderText = convertView.findViewById(R.id.clientOrder);
			holder.nameText = convertView.findViewById(R.id.client_name);
			holder.streetText = convertView.findViewById(R.id.clientStreet);
			holder.cityText = convertView.findViewById(R.id.clientCity);
			holder.productText = convertView.findViewById(R.id.product_name);
			holder.moveButton = convertView.findViewById(R.id.directMoveBtn);
			holder.dragHandle = convertView.findViewById(R.id.drag_handle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Client client = orders.get(position);
		holder.orderText.setText(String.valueOf(startOffset + position + 1));

		holder.dragHandle.setIndex(String.valueOf(client.getOrder() + 1));

		Client prev = position > 0 ? orders.get(position - 1) : null;
		if (prev != null) {
			// White marks an order exactly one above the previous row's, e.g. 6 after 5; anything
			// else, such as 9 after 5 once a group has moved, shows red.
			holder.dragHandle.setIndexColor(client.getOrder() == prev.getOrder() + 1 ? Color.WHITE : Color.RED);
		} else {
			// The first row has no predecessor, so its order is compared with the number expected
			// for its place, startOffset plus position.
			holder.dragHandle.setIndexColor(client.getOrder() == startOffset + position ? Color.WHITE : Color.RED);
		}

		holder.moveButton.setImageResource(position > priorityBoundary ? R.drawable.ic_priority : R.drawable.ic_differed);
		// The button hides only when the list holds exactly priorityBoundary + 1 rows, e.g. three
		// rows with boundary 2; with an Integer.MAX_VALUE boundary the sum wraps to
		// Integer.MIN_VALUE, so the button stays visible.
		holder.moveButton.setVisibility(orders.size() != priorityBoundary + 1 ? View.VISIBLE : View.GONE);
		// A new listener is attached on every bind because a recycled row must act on the client
		// and position it shows now, not those captured when it was first filled.
		holder.moveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position > priorityBoundary) {
					listener.onPriorityRequested(client);
				} else {
					listener.onDifferedRequested(client);
				}
			}
		});
		holder.nameText.setText(client.getName());
		holder.streetText.setText(client.getStreet());
		String zipCode = client.getZipCode();
		String city = client.getCity();
		// A space separates zip code and city only when the zip code is non-empty, so an empty zip
		// code leaves just the city.
		holder.cityText.setText(zipCode + (zipCode.length() > 0 ? " " : "") + city);
		holder.productText.setText(client .getProductName());

		holder.nameText.setTextColor(context.getResources().getColor(R.color.light_grey));
		holder.streetText.setTextColor(context.getResources().getColor(R.color.light_grey));
		holder.cityText.setTextColor(context.getResources().getColor(R.color.light_grey));
		holder.productText.setTextColor(client.isExcluded() ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.holo_blue_bright));
		return convertView;
	}

	static public interface ItemActionListener {
		void onPriorityRequested(Client client);
		void onDifferedRequested(Client client);
	}
}
