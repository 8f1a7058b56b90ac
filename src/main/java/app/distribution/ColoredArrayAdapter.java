/*
 * Array adapter that restyles every row the superclass builds, by position relative to
 * highlightIndex. Row 0 and the row at highlightIndex are centred white on dark grey, rows between
 * them are light grey on black, and rows after highlightIndex are on black in the holo_blue_bright
 * colour.
 */
package app.distribution;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import java.util.List;

public class ColoredArrayAdapter<T> extends ArrayAdapter<T> {

	private final Context context;
	private final int highlightIndex;

	public ColoredArrayAdapter(Context context, int resource, List<T> objects,
			int highlightIndex) {
		super(context, resource, objects);
		this.context = context;
		this.highlightIndex = highlightIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view;
		if (position == 0) {
			textView.setBackgroundColor(Color.DKGRAY);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
		} else if (position < highlightIndex) {
			textView.setBackgroundColor(Color.BLACK);
			textView.setTextColor(Color.LTGRAY);
			textView.setGravity(Gravity.LEFT);
		} else if (position == highlightIndex) {
			textView.setBackgroundColor(Color.DKGRAY);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
		} else {
			textView.setBackgroundColor(Color.BLACK);
			textView.setTextColor(context.getResources().getColor(
					R.color.holo_blue_bright));
			textView.setGravity(Gravity.LEFT);
		}
		return view;
	}

}
