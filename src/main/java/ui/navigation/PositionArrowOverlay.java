/*
 * Map layer that draws a navigation arrow at the current position, turned to the heading. onAttach
 * stores the map and decodes the arrow bitmap. setLocation records each fix and keeps the fix
 * before it. draw projects the fix to screen pixels and paints the arrow. Until the layer is
 * attached, isOnMap returns false, so both draw and setLocation do nothing visible.
 */
package ui.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.sollafen.maplibrary.mapview.MapView;
import com.sollafen.rncmobile.R;

import maplayer.MapLayer;

public class PositionArrowOverlay implements MapLayer {

	/**
	 * Intrinsic drawable size, used to centre the bitmap on the position before scaling.
	 */
	private Bitmap arrowBitmap;
	private MapView mapView;
    private int arrowWidth,arrowHeight;
	private Location location,previousLocation;
	private Paint paint;
	private Matrix matrix;
	@Override
	public void onAttach(MapView mapView) {
		this.mapView=mapView;
		paint = new Paint();
		paint.setAntiAlias(true);
		Drawable arrow = mapView.getContext().getResources().getDrawable(R.drawable.arrow_nav);
		arrowWidth=arrow.getIntrinsicWidth();
		arrowHeight=arrow.getIntrinsicHeight();

		arrowBitmap = BitmapFactory.decodeResource(mapView.getContext().getResources(), R.drawable.arrow_nav);
		matrix = new Matrix();
	}

	@Override
	public void draw(Canvas canvas, boolean zoomChanged) {
		if (isOnMap(this.location)) {
			int screenX= mapView.longitudeToScreenX(this.location.getLongitude());
			int screenY= mapView.latitudeToScreenY(this.location.getLatitude());
			// without a bearing, derive the heading from the previous fix
			float bearing=this.location.hasBearing() ?  this.location.getBearing() :  ( (previousLocation!=null) ? previousLocation.bearingTo(this.location) : this.location.getBearing());
			// post* calls apply in order: centre the arrow on the origin, shrink it to 40%, move
			// it to the screen point, then rotate about that point. If the rotation came before
			// the move, the arrow would swing around the canvas origin.
			matrix.reset();
			matrix.postTranslate(-arrowWidth/2,-arrowHeight/2);
			matrix.postScale(0.4f,0.4f);
			matrix.postTranslate(screenX,screenY);
			matrix.postRotate(bearing, screenX,screenY);

			canvas.drawBitmap(arrowBitmap, matrix, paint);
		}

	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Returns false so that touches pass on to other layers and the map.
		return false;
	}

	public boolean isOnMap(Location l) {
		if (l!=null && this.mapView!=null)
			return mapView.isOnScreen(l.getLatitude(),l.getLongitude());
		return false;
	}

	public void setLocation(Location l) {
		// The previous fix is replaced only when the new fix is a different object, so passing the
		// same Location twice does not leave previousLocation equal to location. Keeping a real
		// earlier fix lets draw compute a bearing.
		if (location!=previousLocation && location!=l)
			this.previousLocation=location;
		// Redraws when either the old or the new fix is on screen, so the arrow is erased when it
		// leaves the view and drawn when it enters.
		boolean requireRedraw= isOnMap(location) || isOnMap(l);
		this.location=l;
		if (requireRedraw)
		  mapView.requestRedraw();
	}

}
