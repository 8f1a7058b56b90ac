package com.sollafen.maplibrary.mapview;

import android.os.Handler;
import android.os.Looper;

/**
 * Animates the map's zoom level and rotation in short steps on the main thread. Zoom values are
 * reported through onZoomStep and rotation angles through onRotationStep.
 */
public class RotationAnimator {

	private static final int STEPS = 8;
	/**
	 * 8 steps 25 ms apart, the first posted at once, so an animation lasts about 175 ms.
	 */
	private static final int FRAME_DELAY = 25;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RotationListener listener;
	private Runnable animation;

	public interface RotationListener {
		/**
		 * @param zoom the zoom level of this step
		 * @param lastStep true on the last step
		 */
		void onZoomStep(float zoom, boolean lastStep);

		/**
		 * @param angle the map rotation of this step, in degrees
		 */
		void onRotationStep(float angle);

		/**
		 * @return the current map rotation, where a rotation starts from
		 */
		float getRotate();
	}

	public void setListener(RotationListener listener) {
		this.listener = listener;
	}

	/**
	 * Animates the zoom from from to to, with to kept within min..max.
	 */
	public void animateZoom(float from, float to, float min, float max) {
		float target = Math.max(min, Math.min(max, to));
		start(from, target, target, true);
	}

	/**
	 * Turns the shorter way round to the angle, e.g. from 350 to 10 through 0; the last step
	 * reports the angle itself.
	 */
	public void rotateTo(float angle) {
		// The listener must be set before this call.
		float from = listener.getRotate();
		// Java's % keeps the sign, so adding 540 brings the value into 180..900 before the final %
		// 360 and -180 give -180..180. E.g. 350 to 10: -340, 200, 200, 20.
		float delta = ((angle - from) % 360 + 540) % 360 - 180;
		// The steps run to 370, and the last reports 10 itself, so the angle stays in the caller's
		// range.
		start(from, from + delta, angle, false);
	}

	/**
	 * Steps from from towards to; the last step reports end.
	 */
	private void start(final float from, final float to, final float end, final boolean zoom) {
		// Only one animation runs at a time; a new one starts from the given from, not where the
		// old one stopped.
		cancel();
		animation = new Runnable() {
			private int step;

			@Override
			public void run() {
				step++;
				boolean last = step == STEPS;
				// The last step reports end exactly, so rounded float steps cannot leave it
				// slightly off.
				float value = last ? end : from + (to - from) * step / STEPS;
				if (zoom) listener.onZoomStep(value, last);
				else listener.onRotationStep(value);
				if (!last) handler.postDelayed(this, FRAME_DELAY);
			}
		};
		handler.post(animation);
	}

	/**
	 * Stops a running animation where it is.
	 */
	public void cancel() {
		if (animation != null) handler.removeCallbacks(animation);
		animation = null;
	}
}
