package maplayer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.sollafen.maplibrary.mapview.MapView;

/**
 * A layer drawn by MapView over its tiles, in list order, on a canvas rotated like the map.
 */
public interface MapLayer {

	/**
	 * Called once by MapView.addLayer, before the first draw.
	 */
	void onAttach(MapView mapView);

	void draw(Canvas canvas, boolean zoomChanged);

	/**
	 * @return true when the layer handled the event, so the map and later layers do not get it.
	 */
	boolean onTouch(MotionEvent event);
}
