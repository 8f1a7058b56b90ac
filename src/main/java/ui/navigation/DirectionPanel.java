/*
 * Drives the turn-by-turn panel: an arrow icon, a distance text and a bearing view that is shown
 * only in trace mode. All icons are loaded once in the constructor, so each show call only swaps
 * drawables and text. Each of the four show methods fully sets the icon, text colour and trace
 * visibility for its state: white for a maneuver, red for a U-turn or trace, green for arrival.
 * The caller chooses which one applies on each update.
 */
package ui.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.view.TraceBearingView;

import format.DistanceFormatter;
import model.Maneuver;

public class DirectionPanel {

	private final Activity activity;
	private final LinearLayout panel;
	private final ImageView directionImage;
	private final TextView distanceView;
	private final TraceBearingView traceView;
	/**
	 * Preloaded icons, reused on every update so that no resources are decoded on the hot path.
	 */
	private final Drawable turnLeft,turnRight,turnSlightRight,turnSlightLeft,straight,uturn,
		                   roundaboutRight,roundaboutFront,roundaboutLeft,roundaboutBack,traceRed,traceGreen;
	
	public DirectionPanel(Activity activity) {
		this.activity=activity;
		panel=activity.findViewById(R.id.directionpanel);
		directionImage=activity.findViewById(R.id.directioninfoview);
		distanceView=activity.findViewById(R.id.distanceinfoview);
		traceView=activity.findViewById(R.id.traceinfoview);
		
		turnLeft=activity.getResources().getDrawable(R.drawable.dir_turn_left);
		turnRight=activity.getResources().getDrawable(R.drawable.dir_turn_right);
		turnSlightRight=activity.getResources().getDrawable(R.drawable.dir_turn_slight_right);
		turnSlightLeft=activity.getResources().getDrawable(R.drawable.dir_turn_slight_left);
		straight=activity.getResources().getDrawable(R.drawable.dir_continue);
		uturn=activity.getResources().getDrawable(R.drawable.dir_uturn);
        roundaboutRight=activity.getResources().getDrawable(R.drawable.dir_ra_right);
        roundaboutFront=activity.getResources().getDrawable(R.drawable.dir_ra_front);
        roundaboutLeft=activity.getResources().getDrawable(R.drawable.dir_ra_left);
        roundaboutBack=activity.getResources().getDrawable(R.drawable.dir_ra_back);
        traceRed=activity.getResources().getDrawable(R.drawable.ic_trace_red);
        traceGreen=activity.getResources().getDrawable(R.drawable.ic_trace_green);
	}

	public void showUturn() {
		traceView.setVisibility(View.INVISIBLE);
		directionImage.setImageDrawable(uturn);
		distanceView.setTextColor(Color.RED);
		distanceView.setText(R.string.reverse);
	}
	
	public void showArrived() {
		traceView.setVisibility(View.INVISIBLE);
		directionImage.setImageDrawable(traceGreen);
		distanceView.setText(android.R.string.ok);
		distanceView.setTextColor(Color.GREEN);
	}
	
	/**
	 * Trace mode shows the red trace icon and hands the angle difference to the bearing view,
	 * which is made visible here and hidden again by the other show methods.
	 */
	public void showTrace(int distance,float diffAngle) {
		traceView.setVisibility(View.VISIBLE);
		directionImage.setImageDrawable(traceRed);
		distanceView.setText(DistanceFormatter.formatDirectionDistance(distance));
		distanceView.setTextColor(Color.RED);
		traceView.setAngle(diffAngle);
	}
	
	/**
	 * A null maneuver leaves the whole panel untouched. Type codes map by sign and size: 0 goes
	 * straight, negative values turn left and positive values turn right, magnitude 1 is slight
	 * and 2 is full, -4 is a U-turn and 6 is a roundabout. Any other code keeps the previous icon
	 * but still updates the distance.
	 */
	public void showManeuver(Maneuver m,int distance) {
		if (m!=null) {
			traceView.setVisibility(View.INVISIBLE);
			if (m.getType()==0)
				directionImage.setImageDrawable(straight);
			else if (m.getType()==(-2))
				directionImage.setImageDrawable(turnLeft);
			else if (m.getType()==(-1))
				directionImage.setImageDrawable(turnSlightLeft);
			else if (m.getType()==2)
				directionImage.setImageDrawable(turnRight);
			else if (m.getType()==1)
				directionImage.setImageDrawable(turnSlightRight);
			else if (m.getType()==(-4))
				directionImage.setImageDrawable(uturn);
			else if (m.getType()==6) {
				// roundabout: pick the exit icon from the exit angle
				if (m.getAngle()<90)
					directionImage.setImageDrawable(roundaboutRight);
				else if (m.getAngle()<180)
					directionImage.setImageDrawable(roundaboutFront);
				else if (m.getAngle()<270)
					directionImage.setImageDrawable(roundaboutLeft);
				else
					directionImage.setImageDrawable(roundaboutBack);
			} 					
			distanceView.setTextColor(Color.WHITE);
			distanceView.setText(DistanceFormatter.formatDirectionDistance(distance));
		}
	}
	
	public void setVisibility(int visibility) {
		panel.setVisibility(visibility);
	}
}
