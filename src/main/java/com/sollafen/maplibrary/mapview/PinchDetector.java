package com.sollafen.maplibrary.mapview;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Two-finger pinch detector. The scale passed to the listener is the finger distance relative to
 * the distance when the pinch began, e.g. 2 when the fingers are twice as far apart.
 */
public class PinchDetector {

	private final PinchListener listener;
	private final float minSpan;
	private boolean pinching;
	private boolean locked;
	private float startSpan;
	private float currentSpan;

	public interface PinchListener {
		void onPinchBegin(float span, PointF focus);

		void onPinchScale(float span, float scale);

		void onPinchEnd(float span, float scale);
	}

	public PinchDetector(Context context, PinchListener listener) {
		this.listener = listener;
		// Fingers closer than the touch slop start no pinch, which also keeps the start span, the
		// divisor of every scale, away from zero.
		this.minSpan = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @return true from a pinch's start until the last finger is lifted, so the remaining finger
	 *         of an ended pinch does not scroll the map.
	 */
	public boolean handleTouch(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears a lock left by one that ended without UP or CANCEL.
			locked = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only a second finger starts a pinch. A third finger, or one landing during a pinch,
			// is ignored.
			if (!pinching && e.getPointerCount() == 2 && span(e) > minSpan) {
				pinching = true;
				locked = true;
				startSpan = span(e);
				currentSpan = startSpan;
				listener.onPinchBegin(startSpan, new PointF((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The count check guards span's read of pointer index 1; with three fingers only
			// pointers 0 and 1 count.
			if (pinching && e.getPointerCount() >= 2) {
				currentSpan = span(e);
				listener.onPinchScale(currentSpan, currentSpan / startSpan);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pinching) {
				pinching = false;
				// Reports the span from the last move, not at the lift.
				listener.onPinchEnd(currentSpan, currentSpan / startSpan);
			}
			// locked outlives the pinch until the last finger is up, and that final up is still
			// reported as consumed.
			if (e.getActionMasked() != MotionEvent.ACTION_POINTER_UP) {
				boolean wasLocked = locked;
				locked = false;
				return wasLocked;
			}
			break;
		}
		return locked;
	}

	private static float span(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
