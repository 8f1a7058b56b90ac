/*
 * List adapter for saved rounds. Each row shows the round name and the last-modified time of the
 * round's file in the app's files directory. The date is red unless it falls on today. One row can
 * be marked activated through setSelectedPosition, which takes effect the next time the list
 * rebinds its views.
 */
package ui.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import java.io.File;
import java.util.List;

import app.util.TimeFormatter;
import model.Round;

public class RoundFileListAdapter extends BaseAdapter {

	private static class FileViewHolder {
		TextView dateView,nameView;
	}

	private final Context context;
	private final LayoutInflater inflater;
	private final List<Round> rounds;
	/**
	 * -1 marks no row as activated, since no position equals it.
	 */
	private int selectedPosition;
	private int redColor;
	/**
	 * Taken from a freshly inflated name view and then used to restore the date view's normal
	 * colour.
	 */
	private ColorStateList defaultTextColor;

	public RoundFileListAdapter(Context c,List<Round> rounds) {
		this.context=c;
		inflater = LayoutInflater.from(context);
		this.rounds=rounds;
		this.selectedPosition=-1;
		redColor=c.getResources().getColor(R.color.red);
	}

	private long fileTime(Round round) {
		File f= new File(context.getFilesDir(),round.getFileName());
		// File.lastModified returns 0 when the file is missing, so such a round shows the
		// zero-time date in red.
		return f.lastModified();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		FileViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.round_file_list_browser_item, null);
			holder = new FileViewHolder();

			// cache view fields into the holder
			holder.nameView = convertView.findViewById(R.id.roundName);
			defaultTextColor=holder.nameView.getTextColors();
			holder.dateView =  convertView.findViewById(R.id.update_date);

			// associate the holder with the view for later lookup
			convertView.setTag(holder);

		}
		else
			// view already defined, retrieve view holder
			holder = (FileViewHolder)convertView.getTag();


		holder.nameView.setText(rounds.get(position).getName());
		long time= fileTime(rounds.get(position));
		holder.dateView.setText(TimeFormatter.formatDateTime(time));
		// Compares formatted date strings, so any time earlier the same day keeps the default
		// colour and any other day turns red.
		if (TimeFormatter.formatDate(time).equals(TimeFormatter.currentDate())) holder.dateView.setTextColor(defaultTextColor);
		else holder.dateView.setTextColor(redColor);

		// Set on every bind because recycled views may still carry the activated state of another
		// position.
		convertView.setActivated(selectedPosition==position);

		return convertView;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition=pos;
	}

	@Override
	public int getCount() {
		return rounds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Round.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
