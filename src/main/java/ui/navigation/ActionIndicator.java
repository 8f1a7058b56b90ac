/*
 * Shows the current stop or an end-of-service message in a banner that the caller supplies. The
 * constructor looks up the banner's child text views and styles them once for the theme: 0 gets
 * the light background with black text, and any other value gets the dark background with white
 * text. bindStop fills the banner from the first client of a group. updateDistance later rewrites
 * only the name line so that the distance is appended to it. The two end-of messages hide the city
 * and product lines, and only bindStop makes them visible again.
 */
package ui.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import format.DistanceFormatter;
import model.Client;
import model.RoundGroup;

public class ActionIndicator {
	private final Context context;
	private final LinearLayout layout;
	private final int theme;
	private final TextView nameView,streetView,cityView,productView;
	/**
	 * Last suffix written into the name line; null means none written yet, so the next
	 * updateDistance call always writes.
	 */
	private String distanceSuffix;

	public ActionIndicator(Context context,LinearLayout layout,int theme) {
		this.context=context;
		this.layout=layout;
		this.theme=theme;
		this.layout.setBackgroundResource(theme==0 ? R.drawable.action_bg_top_light : R.drawable.action_bg_top_dark);
		nameView=layout.findViewById(R.id.actionIndicatorName);
		streetView=layout.findViewById(R.id.actionIndicatorStreet);
		cityView=layout.findViewById(R.id.actionIndicatorCity);
		productView=layout.findViewById(R.id.actionIndicatorProd);
		productView.setTypeface(null, Typeface.BOLD_ITALIC);
		nameView.setTextColor(theme==0 ? Color.BLACK : Color.WHITE);
        streetView.setTextColor(theme==0 ? Color.BLACK : Color.WHITE);
        cityView.setTextColor(theme==0 ? Color.BLACK : Color.WHITE);
        distanceSuffix=null;
	}
	
	public void showEndOfServing() {
		nameView.setText(R.string.end_of_serving);
		streetView.setText(R.string.back_to_stop_depot);
		cityView.setVisibility(View.GONE);
		productView.setVisibility(View.GONE);	
	}
	
	public void showEndOfRound() {
		nameView.setText(R.string.end_of_round);
		streetView.setText(R.string.end_of_round_msg);
		cityView.setVisibility(View.GONE);
		productView.setVisibility(View.GONE);	
	}
	
	/**
	 * The name line is rewritten only when the formatted suffix changes, so repeated calls with
	 * the same rounded distance do no text work. Distances of 40 or less give an empty suffix: 40
	 * gives "" and 41 gives "(" plus the formatted distance plus ")". The space is added only when
	 * the client name is not empty.
	 */
	public void updateDistance(RoundGroup grp,int distance) {
		if (grp.isActive()) {
			String newSuffix= (distance>40) ? "("+DistanceFormatter.formatStopDistance(distance)+")" : "";
			if (distanceSuffix==null || !newSuffix.equals(distanceSuffix)){
				distanceSuffix=newSuffix;
				if (grp.getClients().size()>0) {
					String clientName=grp.getClients().get(0).getName();
					String spaceStr=(clientName.length()>0) ? " " : "";
					nameView.setText(clientName+spaceStr+distanceSuffix);
				}				
			}								
		}
	}
	
	/**
	 * Only the first client of an active group is shown; an active group with no clients leaves
	 * the banner unchanged. An empty product name hides the product line. Otherwise the colour
	 * shows priority, green shades for a priority client and blue shades for the rest, each with a
	 * darker or lighter shade per theme.
	 */
	public void bindStop(RoundGroup grp) {
		if (grp.isActive()) {
			if (grp.getClients().size()>0) {
				Client c=grp.getClients().get(0);
				String product = c.getProductName();
				boolean priority=c.isPriority();
				nameView.setText(c.getName());
				streetView.setText(c.getStreet());
				cityView.setText(c.getCity());
				cityView.setVisibility(View.VISIBLE);
				if (product.length()==0)
					productView.setVisibility(View.GONE);
				else {
					productView.setVisibility(View.VISIBLE);
					productView.setText(product);
					productView.setTextColor(priority ?
					  ( (theme == 0) ? context.getResources().getColor(R.color.dark_green) :  context.getResources().getColor(R.color.green) )  
					 :
					 ( (theme == 0) ? context.getResources().getColor(R.color.holo_blue) :  context.getResources().getColor(R.color.holo_blue_bright) )	 
					 );
				} 
			}
		} else
			showEndOfServing();
	}
	
	public void setVisibility(int visibility) {
		layout.setVisibility(visibility);
	}
}
