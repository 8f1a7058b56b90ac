package ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.view.MotionEvent;

import com.sollafen.maplibrary.mapview.MapView;
import com.sollafen.rncmobile.R;

import java.util.List;

import maplayer.MapLayer;
import model.Client;
import model.RoundGroup;

/**
 * Map layer showing the round: the rest of the current stop's route from the point the driver
 * heads to, a marker for each client of the stops still to serve (the current stop's in red), and
 * the round info (current stop and client count) in the top left corner.
 */
public class RoundInfoPanel implements MapLayer {

	private MapView mapView;
	private List<RoundGroup> stops;
	private int clientCount;
	/**
	 * currentStop indexes stops and pointIndex indexes the current stop's points. Neither is
	 * checked against those sizes when set.
	 */
	private int currentStop;
	private int pointIndex;
	private float density;
	private Paint routePaint;
	private Paint markerPaint;
	private Paint markerStrokePaint;
	private Paint textPaint;
	private Paint boxPaint;
	private final Path path = new Path();

	@Override
	public void onAttach(MapView mapView) {
		// The setters call mapView.requestRedraw, so onAttach must run before them.
		this.mapView = mapView;
		density = mapView.getResources().getDisplayMetrics().density;
		routePaint = new Paint();
		routePaint.setAntiAlias(true);
		routePaint.setStyle(Paint.Style.STROKE);
		// Sizes are in dp: at density 2, the route is 12 px wide.
		routePaint.setStrokeWidth(6 * density);
		routePaint.setStrokeCap(Paint.Cap.ROUND);
		routePaint.setStrokeJoin(Paint.Join.ROUND);
		routePaint.setColor(Color.argb(170, 30, 110, 230));
		markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setStyle(Paint.Style.FILL);
		markerStrokePaint = new Paint();
		markerStrokePaint.setAntiAlias(true);
		markerStrokePaint.setStyle(Paint.Style.STROKE);
		markerStrokePaint.setStrokeWidth(2 * density);
		markerStrokePaint.setColor(Color.WHITE);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		boxPaint = new Paint();
		boxPaint.setStyle(Paint.Style.FILL);
		boxPaint.setColor(Color.argb(160, 0, 0, 0));
	}

	@Override
	public void draw(Canvas canvas, boolean zoomChanged) {
		// Nothing is drawn until setStops gives a list.
		if (stops == null) return;
		// With currentStop past the last stop, no route or markers are drawn and only the info box
		// shows.
		if (currentStop < stops.size()) {
			List<Location> points = stops.get(currentStop).getPoints();
			path.reset();
			// Points before pointIndex are already passed. A pointIndex at or beyond the size
			// leaves the path empty.
			for (int i = pointIndex; i < points.size(); i++) {
				float x = mapView.longitudeToScreenX(points.get(i).getLongitude());
				float y = mapView.latitudeToScreenY(points.get(i).getLatitude());
				// The first drawn point starts the path, so no line joins it to an earlier point.
				if (i == pointIndex) path.moveTo(x, y);
				else path.lineTo(x, y);
			}
			canvas.drawPath(path, routePaint);
		}
		// Later stops first, so the current stop's markers are drawn on top.
		for (int i = stops.size() - 1; i >= currentStop; i--) {
			markerPaint.setColor(i == currentStop ? Color.rgb(220, 40, 40) : Color.rgb(30, 110, 230));
			for (Client client : stops.get(i).getClients()) {
				float x = mapView.longitudeToScreenX(client.getLocation().getLongitude());
				float y = mapView.latitudeToScreenY(client.getLocation().getLatitude());
				canvas.drawCircle(x, y, 7 * density, markerPaint);
				canvas.drawCircle(x, y, 7 * density, markerStrokePaint);
			}
		}
		// The info box stays upright: the map's rotation is undone for it.
		canvas.rotate(-mapView.getRotate(), mapView.getCenterPointX(), mapView.getCenterPointY());
		String info = mapView.getContext().getString(R.string.round_info_layer,
				Math.min(currentStop + 1, stops.size()), stops.size(), clientCount);
		float margin = 8 * density;
		// At density 1, text 100 px wide gives a box 116 px wide, with an 8 px margin on each
		// side.
		canvas.drawRect(0, 0, textPaint.measureText(info) + 2 * margin, textPaint.getTextSize() + 2 * margin, boxPaint);
		// The baseline sits at margin + textSize - descent, which keeps descenders inside the box.
		canvas.drawText(info, margin, margin + textPaint.getTextSize() - textPaint.descent(), textPaint);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Touches always pass through to the map.
		return false;
	}

	/**
	 * @param stops the round's groups, or null to show nothing
	 */
	public void setStops(List<RoundGroup> stops) {
		this.stops = stops;
		mapView.requestRedraw();
	}

	/**
	 * @param clientCount the number of clients in the round
	 */
	public void setRoundInfo(int clientCount) {
		this.clientCount = clientCount;
		mapView.requestRedraw();
	}

	/**
	 * Shows the given group as the current stop, its route drawn from its first point.
	 */
	public void setCurrentStop(int index) {
		currentStop = index;
		pointIndex = 0;
		mapView.requestRedraw();
	}

	/**
	 * @param index the point of the current stop's route the driver heads to
	 */
	public void setPointIndex(int index) {
		pointIndex = index;
		mapView.requestRedraw();
	}
}
