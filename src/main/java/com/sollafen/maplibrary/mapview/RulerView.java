package com.sollafen.maplibrary.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scale bar: the longest round distance (1, 2 or 5 times a power of ten metres) that fits in the
 * view's width, drawn as a bar with its length written above.
 */
public class RulerView extends View {

	private final Paint linePaint;
	private final Paint textPaint;
	/**
	 * Starts at 0, so nothing is drawn before the first updateScale.
	 */
	private float metersPerPixel;

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(60, 60, 60));
		linePaint.setStrokeWidth(2 * density);
		linePaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setColor(Color.rgb(60, 60, 60));
		textPaint.setTextSize(12 * density);
		textPaint.setAntiAlias(true);
	}

	/**
	 * @param metersPerTile ground width of one tile at the map's latitude
	 * @param tileSize width of one tile in pixels
	 */
	public void updateScale(float metersPerTile, int tileSize) {
		float value = metersPerTile / tileSize;
		// MapView calls this on every frame; only a changed scale repaints.
		if (value != metersPerPixel) {
			metersPerPixel = value;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (metersPerPixel <= 0 || maxWidth <= 0) return;
		// e.g. 1.5 m per pixel and 200 px: 300 m fit, so the bar shows 200 m over 133 px
		double maxMeters = maxWidth * metersPerPixel;
		// power is the largest power of ten not above maxMeters: 300 gives 100, then 5 × 100 does
		// not fit but 2 × 100 does.
		double power = Math.pow(10, Math.floor(Math.log10(maxMeters)));
		double meters = maxMeters >= 5 * power ? 5 * power : maxMeters >= 2 * power ? 2 * power : power;
		// Never wider than maxWidth, as meters never exceeds maxMeters.
		float width = (float) (meters / metersPerPixel);
		float left = getPaddingLeft();
		// Raised by the stroke width so the bar is not clipped at the bottom edge.
		float bottom = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
		float tick = textPaint.getTextSize() / 2;
		canvas.drawLine(left, bottom, left + width, bottom, linePaint);
		canvas.drawLine(left, bottom - tick, left, bottom, linePaint);
		canvas.drawLine(left + width, bottom - tick, left + width, bottom, linePaint);
		// meters is 1, 2 or 5 times a power of ten, so from 1000 on the km value is whole, e.g.
		// 2000 gives "2 km".
		String label = meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";
		// The text sits at tick height, just right of the left tick.
		canvas.drawText(label, left + linePaint.getStrokeWidth() * 2, bottom - tick, textPaint);
	}
}
