/*
 * List adapter for product rows, each with a name and a selection checkbox. Each checkbox click
 * flips the item's selected flag in the shared list, recounts every selected item and reports the
 * count to the listener. Rows reuse recycled views through a tag holder.
 */
package ui.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.activity.ProductManagementActivity.ProductItem;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	private static class ProductViewHolder {
		TextView nameView; CheckBox checkBox;
	}

	private final Context context;
	private final LayoutInflater inflater;
	private final List<ProductItem> products;
	private final ProductCountListener listener;

	public ProductListAdapter(Context c,List<ProductItem> products,
			ProductCountListener listener) {
		this.context=c;
		this.inflater = LayoutInflater.from(context);
		this.products = products;
		this.listener= listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ProductViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.product_management_item, null);
			holder = new ProductViewHolder();

			// cache view fields into the holder

			holder.nameView = convertView.findViewById(R.id.product_name);
			holder.checkBox = convertView.findViewById(R.id.product_sel);

			// associate the holder with the view for later lookup

			convertView.setTag(holder);

		}
		else {

			// view already defined, retrieve view holder

			holder = (ProductViewHolder)convertView.getTag();

		}

		holder.nameView.setText(products.get(position).getName());
		holder.checkBox.setChecked(products.get(position).isSelected());

		// The listener is replaced on every bind because recycled rows change position. A new
		// listener captures the current position. Example: with 3 items, 2 of them selected,
		// clicking the unselected one reports 3.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				products.get(position).setSelected(! products.get(position).isSelected());
				int count = 0;
				for (ProductItem item : products) {
					if (item.isSelected()) count++;
				}
				listener.onCountChanged(count);
			}
		});

		return convertView;

	}

	/**
	 * Returns the same list the adapter edits, so the selection flags are the ones the checkboxes
	 * toggle.
	 */
	public List<ProductItem> getProducts() {
		return products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface ProductCountListener {
		public void onCountChanged(int count);
	}
}
