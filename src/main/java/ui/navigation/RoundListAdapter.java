/*
 * List adapter for downloadable rounds, each shown with a name and a checkbox. A click flips the
 * item's selected flag in the shared list and tells the listener that something changed, without
 * saying which item. Rows reuse recycled views through a tag holder.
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

import java.util.List;

import tracking.RoundDownloader.RoundItem;

public class RoundListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<RoundItem> rounds;
	private final RoundSelectionListener listener;

	private static class RoundViewHolder {
		TextView nameView;
		CheckBox checkBox;
	}


	public RoundListAdapter(Context c,List<RoundItem> rounds,RoundSelectionListener listener) {
		inflater = LayoutInflater.from(c);
		this.rounds=rounds;
		this.listener=listener;
	}
	
	@Override
	public int getCount() {
		return rounds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the RoundItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		RoundViewHolder holder;
		
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.remote_round_list_item, null);
			holder = new RoundViewHolder();
			
			// cache view fields into the holder
			
			holder.nameView = convertView.findViewById(R.id.round_name);
			holder.checkBox = convertView.findViewById(R.id.round_sel);
		
			// associate the holder with the view for later lookup
			
			convertView.setTag(holder);
		
		}
		else {
			
			// view already defined, retrieve view holder
			
			holder = (RoundViewHolder)convertView.getTag();
			
		}	
		
		
		holder.nameView.setText(rounds.get(position).getRound().getName());
		// setChecked runs before the new click listener is attached. Only user clicks toggle the
		// model, so restoring the state here does not flip the item.
		holder.checkBox.setChecked(rounds.get(position).isSelected());

		// A new listener is attached on each bind so that it captures this row's current position
		// rather than the position of an earlier row in the recycled view.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rounds.get(position).setSelected(! rounds.get(position).isSelected());
				listener.onSelectionChanged();
			}
		});

		return convertView;	
		
	}
	
	/**
	 * Called after each toggle; the receiver reads the selected flags from its own list.
	 */
	public interface RoundSelectionListener {
		public void onSelectionChanged();
	}

}
