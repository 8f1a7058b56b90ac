/*
 * Spinner adapter whose items are drawable resource ids, each shown as an icon only. The same
 * array backs the ArrayAdapter items and the icon lookup, so positions match.
 */
package ui.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sollafen.rncmobile.R;

public class PositionSpinnerAdapter extends ArrayAdapter<Integer> {
	
	private final Integer[] icons;
	private final LayoutInflater inflater;

	public PositionSpinnerAdapter(LayoutInflater inflater,Context context, int textViewResourceId,	Integer[] objects) {
		super(context, textViewResourceId,objects);
		icons=objects;
		this.inflater=inflater;							
	}
	
	
	/**
	 * Inflates a fresh row on each call and ignores convertView, both for the closed spinner and
	 * for the drop-down list.
	 */
	public View createView(int position, View convertView,	ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.position_bal_spinner, parent, false);
	    ImageView iconView = view.findViewById(R.id.balPosSpinner);	
	    iconView.setImageResource(icons[position]);
		return view;
	}
		
	@Override
	public View getDropDownView(int position, View convertView,	ViewGroup parent) {
		return createView(position,convertView,parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position,convertView,parent);
	}
	
}
