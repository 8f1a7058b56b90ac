package map;

import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ZoomControls;

import com.sollafen.maplibrary.mapview.CompassView;
import com.sollafen.maplibrary.mapview.MapView;
import com.sollafen.maplibrary.mapview.RulerView;

import maplayer.MapLayer;

/**
 * Joins the map view to its controls: zoom buttons, back-to-location button, compass and ruler.
 * The map follows the position until the user moves it; the back-to-location button then shows
 * and brings it back. The compass switches between north up and heading up. Taps and long
 * presses on the map go to the MapListener.
 */
public class MapController implements MapView.MapLocationListener {

	private final MapView mapView;
	private final Button backToLocationButton;
	private MapListener listener;
	private Location location;
	/**
	 * Following starts on, so the first fix centres the map.
	 */
	private boolean following = true;
	private boolean headingUp;

	public interface MapListener {
		void onMapTap(double latitude, double longitude);

		/**
		 * A long press on the map, at the given point.
		 */
		void onNearbyStopCheck(double latitude, double longitude);
	}

	/**
	 * @param mapFilePath the installed .map file the tiles are drawn from
	 * @param mapTheme 0 for the light map theme, any other value for the dark one
	 */
	public MapController(final MapView mapView, ZoomControls zoomControls, Button backToLocationButton,
			CompassView compassView, RulerView rulerView, String mapFilePath, int mapTheme) {
		this.mapView = mapView;
		this.backToLocationButton = backToLocationButton;
		// The compass must be set before the first draw.
		mapView.setCompassView(compassView);
		mapView.setRulerView(rulerView);
		mapView.setTileSource(mapFilePath, mapTheme);
		mapView.setMapLocationListener(this);

		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.zoomIn();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.zoomOut();
			}
		});
		// The button is hidden while the map follows the position.
		backToLocationButton.setVisibility(View.GONE);
		backToLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				recenter();
			}
		});
		compassView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				headingUp = !headingUp;
				// The new mode applies at once rather than on the next fix. With no bearing known,
				// the map turns back to north up. The bearing is negated so the heading points to
				// the top of the screen.
				mapView.setRotate(headingUp && location != null && location.hasBearing() ? -location.getBearing() : 0);
			}
		});
	}

	public void addLayer(MapLayer layer) {
		mapView.addLayer(layer);
	}

	public void setMapListener(MapListener listener) {
		this.listener = listener;
	}

	/**
	 * Centres the map on the location while following; in heading-up mode the map turns so the
	 * heading points up.
	 */
	public void followLocation(Location location) {
		this.location = location;
		if (following) {
			mapView.setCenter(location.getLatitude(), location.getLongitude());
			// Without a bearing, the previous rotation is kept.
			if (headingUp && location.hasBearing()) mapView.setRotate(-location.getBearing());
		}
	}

	/**
	 * Centres the map on the location, e.g. the last known one before the first fix.
	 */
	public void moveToLocation(Location location) {
		this.location = location;
		// Following is left unchanged, so this centres the map even when the user has moved it
		// away.
		mapView.setCenter(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Follows the position again and hides the back-to-location button; the map is centred at
	 * once if a position is known, else on the next fix.
	 */
	public void recenter() {
		following = true;
		backToLocationButton.setVisibility(View.GONE);
		if (location != null) mapView.setCenter(location.getLatitude(), location.getLongitude());
	}

	public void pause() {
		mapView.pauseTileLoading();
	}

	public void resume() {
		mapView.resumeTileLoading();
	}

	/**
	 * A zoom keeps the centre on the followed position, so only a move away from it stops
	 * following.
	 */
	@Override
	public void onMapMoved(double latitude, double longitude) {
		// The coordinates are compared exactly, so only a centre on the very same position keeps
		// following. Before any position is known, every move stops following.
		if (location == null || latitude != location.getLatitude() || longitude != location.getLongitude()) {
			following = false;
			backToLocationButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTapAt(double latitude, double longitude) {
		// setMapListener must be called before the first tap or long press.
		listener.onMapTap(latitude, longitude);
	}

	@Override
	public void onLongPressAt(double latitude, double longitude) {
		listener.onNearbyStopCheck(latitude, longitude);
	}

	/**
	 * Nothing to do: the pinch that ended has already reported its move through onMapMoved.
	 */
	@Override
	public void onMapIdle() {
	}
}
