/*
 * Shows a rotatable tile map on a surface, keeping a center latitude and longitude, a fractional
 * zoom level and a rotation angle. Touches go first to the map layers, then to the pinch detector,
 * then to the gesture detector; these and the public setters change center, zoom or rotation and
 * call requestRedraw. That call queues one message (what 1) 20 ms ahead, and its runnable runs
 * drawMap. drawMap locks the surface canvas, draws tiles from the tile manager with a fallback to
 * lower zoom levels, requests tiles at the current and adjacent zoom levels, then draws the
 * layers. Tile loads and animator steps call back into this class and schedule the same redraw.
 */
package com.sollafen.maplibrary.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import format.DistanceFormatter;
import model.GeoPoint;
import mapdata.TileManager;
import maplayer.MapLayer;
import maplayer.TileBounds;
import tiles.TileKey;

import java.util.ArrayList;
import java.util.List;

public class MapView extends SurfaceView implements SurfaceHolder.Callback,
		RotationAnimator.RotationListener, GestureDetector.OnGestureListener, PinchDetector.PinchListener,
		TileManager.TileListener {
	
	final static int backgroundColor = Color.rgb(238,238,238);

	/**
	 * The integer part picks the tile level and the fraction enlarges tiles (see getTileSize);
	 * setCurrentZoom keeps it within 10..21.
	 */
	private float zoomLevel = 19f;
	private double longitude = 0;
	private double latitude = 0;
	private float rotation = 0;
	/**
	 * Cached from rotation in onRotationStep so the screen/tile conversions avoid trig; 0 and 1
	 * match the initial rotation of 0.
	 */
	private float sinRotation = 0;
	private float cosRotation = 1;
	private List<MapLayer> layers = new ArrayList<MapLayer>();
	protected Handler handler = new Handler();
	/**
	 * Scratch objects reused by every draw; visibleRect is also inset during tile prefetch, and
	 * its size is later passed to setViewport.
	 */
	private Rect visibleRect = new Rect();
	private RectF tileRect = new RectF();
	private Rect sourceRect = new Rect();
	private TileBounds tileBounds = new TileBounds();
	private RulerView rulerView;
	private Paint emptyTilePaint;
	private CompassView compassView;
	private Paint whitePaint;
	private Paint blackPaint;
	private Paint strokePaint;
	private TileManager tileManager;
	/**
	 * Set by each scheduled redraw and by prefetching; while true and the manager cannot take
	 * requests, drawMap hands it the viewport.
	 */
	private boolean tilesPending;
	private Paint bitmapPaint;
	/**
	 * Drives both zoom animation (onZoomStep) and rotation animation (onRotationStep); setCenter
	 * and setZoom cancel it.
	 */
	private RotationAnimator zoomController;
	private GestureDetector gestureDetector;
	/**
	 * Result of the pinch detector for the latest event; while true, the gesture detector is not
	 * fed, and tap, long press and scroll are ignored.
	 */
	private boolean gestureLocked;
	private PinchDetector scaleDetector;
	/**
	 * Pinch state from onPinchBegin: recenterAfterZoom keeps focusGeoPoint under gestureStartPoint
	 * while zooming relative to zoomAtGestureStart.
	 */
	private PointF gestureStartPoint;
	private float zoomAtGestureStart;
	private GeoPoint focusGeoPoint;
	/**
	 * Bounds to fit once the view has a size; applied in surfaceChanged and dropped by setZoom.
	 */
	private RectF pendingRect;
	/**
	 * Vertical position of the map center as a fraction of height: with 800 px height the center
	 * is at y 600.
	 */
	private float bottomRatio = 0.75f;
	private MapLocationListener locationListener;
	
	
	/**
	 * onMapMoved comes from scrolling, pinch recentering and the last animated zoom step;
	 * onMapIdle only comes after a pinch ends.
	 */
	public interface MapLocationListener {
		void onMapMoved(double latitude, double longitude);
		void onTapAt(double latitude, double longitude);
		void onLongPressAt(double latitude, double longitude);
		void onMapIdle();
	}
	
	public MapView(Context context, AttributeSet attributes) {
		super(context, attributes);
		initPaints();
		initTileManager();
	}
	
	/**
	 * Skips if a redraw message is still queued, since that message will draw anyway; the queued
	 * runnable itself passes because its message has left the queue when it runs.
	 */
	private void drawMap() {
		if (handler.hasMessages(1)) return;
		float tileSize = getTileSize();
		int sourceTileSize = getSourceTileSize();
		SurfaceHolder h = this.getHolder();
		synchronized(h) {
			int zoom = this.getZoom();
			float xt = this.getXTile();
			float yt = this.getYTile();
			float cx = this.getCenterPointX();
			float cy = this.getCenterPointY();
			Canvas canvas = h.lockCanvas();
			if (canvas != null) {
				canvas.save();
				visibleRect.set(0, 0, this.getWidth(),this.getHeight());
				// Also called when rotation is 0; a map with no compass view skips it.
				if (compassView != null) compassView.setRotate(rotation);
				// The ruler is only updated at whole zoom levels; metersPerTile is the distance
				// along the current latitude between the west edges of tiles xt and xt+1, one tile
				// width.
				if (!isZoomChanged() && rulerView != null) {
					double lonBegin = DistanceFormatter.tileXToLon(zoom, xt);
					double lonEnd = DistanceFormatter.tileXToLon(zoom, xt+1);
					double metersPerTile = DistanceFormatter.distance(latitude, lonBegin, latitude, lonEnd);
					rulerView.updateScale((float)metersPerTile, sourceTileSize);
				}
				// Tiles are drawn in unrotated tile-space positions and the canvas rotation about
				// the map center turns them.
				canvas.rotate(rotation, cx, cy);
				try {
					// Bounds cover the rotated screen's four corners; e.g. minX 10.3 and maxX 13.1
					// give begin 10 and count ceil(3.1) = 4, tiles 10 to 13.
					computeTileBounds(visibleRect, cx, cy, xt, yt, tileBounds);					
					int tileXBegin = (int)Math.floor(tileBounds.minX);
					int tileYBegin = (int)Math.floor(tileBounds.minY);
					int tileCountX = (int)Math.ceil(tileBounds.maxX-tileXBegin);
					int tileCountY = (int)Math.ceil(tileBounds.maxY-tileYBegin);					
					for (int i = 0; i < tileCountX; i++) {
						for (int j = 0; j < tileCountY; j++) {
							int tileX = tileXBegin+i;	
							// The tile key x and y come from a round trip through longitude and
							// latitude, while the drawing position below uses tileX and tileY
							// directly.
							double rX = DistanceFormatter.tileXToLon(zoom, tileX); 
							int x = (int) Math.floor((float) DistanceFormatter.lonToTileX(zoom, rX));
							int tileY = tileYBegin+j;
							double rY = DistanceFormatter.tileYToLat(zoom, tileY); 
							int y = (int) Math.floor((float) DistanceFormatter.latToTileY(zoom, rY));
							
							// Offset in tiles from the center times tile pixel size: cx 540, tileX
							// 12, xt 12.5, tileSize 256 give px 412.
							float px = cx + (tileX - xt) * tileSize;
							float py = cy + (tileY - yt) * tileSize;
							
							TileKey key = new TileKey(x, y, (byte)zoom);
							int scale, numTileResample;
							Bitmap tile = this.tileManager.getTile(key, true);
							if (tile == null) {
								// fall back to a tile of a lower zoom level and scale up the matching part
								key = new TileKey(x / 2, y / 2, (byte)(zoom - 1));
								tile = this.tileManager.getTile(key, false);
								if (tile != null) {
									scale = 2; 
									numTileResample = 2;
								}
								else {
									key = new TileKey(x / 4, y / 4, (byte)(zoom - 2));
									tile = this.tileManager.getTile(key, false);
									if (tile != null) {
										scale = 4; 
										numTileResample = 4;
									}
									else {
										scale = 1; 
										numTileResample = 1;
									}
								}
							} else {
								scale = 1; numTileResample = 1;
							}
							if (tile != null && !tile.isRecycled()) {
								// Selects the part of a parent tile that matches this tile: scale
								// 2, tileX 13 gives tPx = (13 % 2) * 256 / 2 = 128, so the source
								// is x 128..256, the right half.
								int tPx = (tileX % numTileResample) * sourceTileSize / numTileResample;
								int tPy = (tileY % numTileResample) * sourceTileSize / numTileResample;
								sourceRect.set(tPx, tPy, tPx + sourceTileSize/scale, tPy + sourceTileSize/scale);
								tileRect.set(px, py, px + tileSize, py + tileSize);
								canvas.drawBitmap(tile, sourceRect, tileRect, bitmapPaint);								
							}
							else {
								// No tile at any of the three levels: a light gray placeholder
								// square.
								canvas.drawRect(px, py, px + tileSize, py + tileSize, emptyTilePaint);
							}
						}
					}

					// Prefetch only runs without rotation; the rect grows by a quarter of the
					// shorter side on every edge, e.g. 270 px for a 1080x1920 view.
					if (rotation == 0 && this.tileManager.canRequestTiles()) {						
						tilesPending = true;
						int lower = Math.min(getWidth(), getHeight());
						visibleRect.inset(-lower / 4, -lower / 4);
						requestTiles(zoom, cx, cy, xt, yt, visibleRect);
						// Adjacent levels use the unexpanded screen rect and the center's tile
						// position at that level; canRequestTiles is checked again before each
						// batch.
						if (this.tileManager.canRequestTiles() && zoom < getMaximumShownMapZoom()) {
							visibleRect.set(0, 0, this.getWidth(),this.getHeight());
							float adjacentXt = (float)DistanceFormatter.lonToTileX(zoom+1, longitude);
							float adjacentYt = (float)DistanceFormatter.latToTileY(zoom+1, latitude);
							requestTiles(zoom+1, cx, cy, adjacentXt, adjacentYt, visibleRect);
						}
						if (this.tileManager.canRequestTiles() && zoom > getMinimumShownMapZoom()) {
							visibleRect.set(0, 0, this.getWidth(),this.getHeight());
							float adjacentXt = (float)DistanceFormatter.lonToTileX(zoom-1, longitude);
							float adjacentYt = (float)DistanceFormatter.latToTileY(zoom-1, latitude);
							requestTiles(zoom-1, cx, cy, adjacentXt, adjacentYt, visibleRect);
						}
					}
					// visibleRect here is the screen rect or the inset one, depending on which
					// request branches ran; the zoom is cast to byte, so its fraction is dropped.
					if (tilesPending && !this.tileManager.canRequestTiles()) {
						tileManager.setViewport(latitude, longitude, (byte)zoomLevel, Math.max(visibleRect.width(), visibleRect.height()));	
					}
					// drawLayers restores the save made above, so the rotation is undone before
					// layers apply their own.
					drawLayers(canvas, false);	
				}
				finally {
					// Posts the canvas even if drawing throws, so the surface is never left
					// locked.
					h.unlockCanvasAndPost(canvas);	
				}
			}
		}
	}
	
	/**
	 * Same tile enumeration as drawMap, but it only queues requests with the tile manager.
	 */
	private void requestTiles(int zoom, float cx, float cy, float xt, float yt, Rect rect) {
		computeTileBounds(rect, cx, cy, xt, yt, tileBounds);
		
		int tileXBegin = (int)Math.floor(tileBounds.minX);
		int tileYBegin = (int)Math.floor(tileBounds.minY);
		int tileCountX = (int)Math.ceil(tileBounds.maxX-tileXBegin);
		int tileCountY = (int)Math.ceil(tileBounds.maxY-tileYBegin);
		
		for (int i = 0; i < tileCountX; i++) {
			for (int j = 0; j < tileCountY; j++) {
				int tileX = tileXBegin+i;	
				double rX = DistanceFormatter.tileXToLon(zoom, tileX); 
				int x = (int) Math.floor((float) DistanceFormatter.lonToTileX(zoom, rX));
				int tileY = tileYBegin+j;
				double rY = DistanceFormatter.tileYToLat(zoom, tileY); 
				int y = (int) Math.floor((float) DistanceFormatter.latToTileY(zoom, rY));
				TileKey key = new TileKey(x, y, (byte)zoom);
				this.tileManager.requestTile(key);
			}	
    	}
	}
	
	private void moveTo(double latitude, double longitude, boolean callListener) {
		this.setCenter(latitude, longitude);
		if (locationListener != null && callListener) locationListener.onMapMoved(latitude, longitude);
	}
	
	/**
	 * Converts the screen offset from center to the pinch focus into a tile offset at the current
	 * rotation and subtracts it from the focus's tile position, giving a center that keeps the
	 * focus point still; onPinchBegin must have set both focus fields.
	 */
	private void recenterAfterZoom(float zoom) {
		float deltaX = gestureStartPoint.x - this.getCenterPointX();
		float deltaY = gestureStartPoint.y - this.getCenterPointY();
		float deltaXtTile = toTileDeltaX(deltaX, deltaY);
		float deltaYtTile = toTileDeltaY(deltaX, deltaY);
		double xtTile = DistanceFormatter.lonToTileX((int)zoom, this.focusGeoPoint.getLongitude());
		double ytTile = DistanceFormatter.latToTileY((int)zoom, this.focusGeoPoint.getLatitude());
		double lat = DistanceFormatter.tileYToLat((int)zoom, ytTile-deltaYtTile);
		double lon = DistanceFormatter.tileXToLon((int)zoom, xtTile-deltaXtTile);

		moveTo(lat, lon, true);

	}
	
	/**
	 * Starts at 19 and steps down one whole level until the projected corners fit the view or zoom
	 * 10 is reached; projections ignore rotation, and no redraw is requested here, so callers
	 * schedule one.
	 */
	private void zoomToFit(RectF bounds) {
		zoomLevel = 19;
		int x1 = this.longitudeToScreenX(bounds.left);
		int y1 = this.latitudeToScreenY(bounds.bottom);
		int x2 = this.longitudeToScreenX(bounds.right);
		int y2 = this.latitudeToScreenY(bounds.top);
		while ( 	zoomLevel > 10 && 
				(x1 < 0 || y1 < 0 || x2 > this.getWidth() || y2 > this.getHeight())) {
			zoomLevel--;
			x1 = this.longitudeToScreenX(bounds.left);
			y1 = this.latitudeToScreenY(bounds.bottom);
			x2 = this.longitudeToScreenX(bounds.right);
			y2 = this.latitudeToScreenY(bounds.top);
		}
	}
	
	/**
	 * onScroll passes new = e + distance and last = e, so the offset is the detector's distance,
	 * moving the center against the finger.
	 */
	private void scrollBy(float xNew, float yNew, float xLast, float yLast, boolean callListener) {
		float xOff = xNew-xLast;
		float yOff = yNew-yLast;
		this.setCenterOffset(xOff, yOff);
		if (locationListener != null && callListener) locationListener.onMapMoved(latitude, longitude);
	}
	
	/**
	 * The single restore needs an earlier save, which drawMap provides; addLayer inserts at the
	 * front, so the newest layer is drawn first, under the others.
	 */
	private void drawLayers(Canvas canvas, boolean zoomChanged) {
		int centerX = getCenterPointX();
		int centerY = getCenterPointY();
		canvas.restore();
		for (MapLayer v : layers) {
			canvas.save();
			canvas.rotate(rotation, centerX, centerY);
			v.draw(canvas, zoomChanged);
			canvas.restore();
		}
	}
	/**
	 * Out-of-range values are clamped: 22.4 becomes 21, 9.5 becomes 10.
	 */
	private void setCurrentZoom(float value) {
		if (value > 21) zoomLevel = 21;
		else if (value < 10) zoomLevel = 10;	
		else zoomLevel = value;
	}
	
	/**
	 * Offsets are divided by the fractional tile size and added to the center's tile position at
	 * the integer zoom, then converted back to degrees.
	 */
	public void setCenterOffset(float xOff, float yOff) {
		float yOffTile = toTileDeltaY(xOff, yOff);
		float xOffTile = toTileDeltaX(xOff, yOff);

		// Tile positions in double: near a million a float would round small offsets away.
		latitude = DistanceFormatter.tileYToLat(this.getZoom(), DistanceFormatter.latToTileY(this.getZoom(), latitude)+yOffTile);
		longitude = DistanceFormatter.tileXToLon(this.getZoom(), DistanceFormatter.lonToTileX(this.getZoom(), longitude)+xOffTile);
		this.requestRedraw();		
	}
	
	/**
	 * At most one redraw message is queued; further calls within the 20 ms window add nothing.
	 */
	public void requestRedraw() {
		if (!handler.hasMessages(1)) {
			Message msg = Message.obtain(handler, new Runnable() {
					@Override
					public void run() {
						tilesPending = true;
						drawMap();
					}
			});
			msg.what = 1;
			handler.sendMessageDelayed(msg, 20);
		}
	}
	
	/**
	 * Cancels any running animation so it does not keep changing the view after the new center is
	 * set.
	 */
	public void setCenter(double lat, double lon) {
		zoomController.cancel();
		this.latitude = lat;
		this.longitude = lon;
		this.requestRedraw();
	}

	@Override
	public void onTileLoaded(final TileKey finishedKey) {
		if (!handler.hasMessages(1)) {	
			Message msg = Message.obtain(handler, new Runnable() {
				@Override
				public void run() {
					tilesPending = true;
					drawMap();
				}
			});
			msg.what = 1;
			handler.sendMessageDelayed(msg, 20);
		}
	}

	@Override
	public void onPinchEnd(float span, float scale) {
		float zoomDelta = (float) (Math.log(scale) / Math.log(2) * 1.5f);
		float newTarget = zoomAtGestureStart + zoomDelta;
		int roundedTarget = Math.round(newTarget);
		this.setZoom(roundedTarget);
		this.recenterAfterZoom(this.getZoom());
		if (locationListener != null) locationListener.onMapIdle();
	}

	@Override
	public void onPinchBegin(float span, PointF focus) {
		this.gestureStartPoint = focus;
		this.focusGeoPoint = this.screenToGeo(focus.x, focus.y);
		zoomAtGestureStart = zoomLevel;
	}

	@Override
	public void onZoomStep(float zoom, boolean lastStep) {
		setCurrentZoom(zoom);
		requestRedraw();
		if (lastStep && this.locationListener != null) locationListener.onMapMoved(latitude, longitude);
	}

	@Override
	public void onRotationStep(float angle) {
		rotation = angle;
		float rad = (float)Math.toRadians(rotation);				
		cosRotation = (float)Math.cos(rad);
		sinRotation = (float)Math.sin(rad);
		requestRedraw();
	}

	@Override
	public void onPinchScale(float span, float scale) {
		float zoomDelta = (float) (Math.log(scale) / Math.log(2) * 1.5f);
		float newValue = zoomAtGestureStart + zoomDelta;
		float difference = Math.abs(newValue - zoomLevel);
		if (difference > 0.05) {
			this.setZoom(newValue);
			this.recenterAfterZoom(zoomLevel);	
		}
	}
	
	
	/**
	 * 256 times 2 to the fractional part: zoom 15.5 gives about 362 px; whole levels skip pow.
	 */
	public float getTileSize() {
		if ((zoomLevel) == (int)zoomLevel) {
			
			return 256;
		} 
		return 256 * (float)Math.pow(2,(zoomLevel)-(int)zoomLevel);
	}
	
	/**
	 * The layer is attached before it is added, so it is not drawn or given touches until onAttach
	 * returns.
	 */
	public void addLayer(MapLayer layer) {
		layer.onAttach(this);
		layers.add(0,layer);
	}
	
	/**
	 * Rotates the rect corners into tile offsets from the center and takes their axis-aligned
	 * bounds around tile position xt, yt.
	 */
	public void computeTileBounds(Rect screenRect, float cx, float cy, float xt, float yt, TileBounds result) {
		float xLT = toTileDeltaX(screenRect.left-cx, screenRect.top-cy);
		float xLB = toTileDeltaX(screenRect.left-cx, screenRect.bottom-cy);
		float xRT = toTileDeltaX(screenRect.right-cx, screenRect.top-cy);
		float xRB = toTileDeltaX(screenRect.right-cx, screenRect.bottom-cy);
		
		float yLT = toTileDeltaY(screenRect.left-cx, screenRect.top-cy);
		float yLB = toTileDeltaY(screenRect.left-cx, screenRect.bottom-cy);
		float yRT = toTileDeltaY(screenRect.right-cx, screenRect.top-cy);
		float yRB = toTileDeltaY(screenRect.right-cx, screenRect.bottom-cy);
		
		double minX = (double) Math.min(Math.min(xLT, xLB), Math.min(xRT, xRB)) + xt;
		double maxX = (double) Math.max(Math.max(xLT, xLB), Math.max(xRT, xRB)) + xt;
		double minY = (double) Math.min(Math.min(yLT, yLB), Math.min(yRT, yRB)) + yt;
		double maxY = (double) Math.max(Math.max(yLT, yLB), Math.max(yRT, yRB)) + yt;
		result.set(minX,minY,maxX,maxY);
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		if (!gestureLocked && locationListener != null) {
			GeoPoint p = screenToGeo(e.getX(), e.getY());
			locationListener.onLongPressAt(p.getLatitude(), p.getLongitude()); 
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e, float distanceX, float distanceY) {
		if (!gestureLocked) scrollBy(e.getX()+distanceX, e.getY()+distanceY, e.getX(), e.getY(), true);
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!gestureLocked && locationListener != null) {
			GeoPoint p = screenToGeo(e.getX(), e.getY());
			locationListener.onTapAt(p.getLatitude(), p.getLongitude()); 
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean layerHasHandledTouch = false;
		for (MapLayer l : layers) {
			if (!layerHasHandledTouch) layerHasHandledTouch = l.onTouch(e);
		}
		if (!layerHasHandledTouch) {		
			gestureLocked = scaleDetector.handleTouch(e);
			if (!gestureLocked) gestureDetector.onTouchEvent(e);
		}
		return true;
	}
	
	/**
	 * Inverse of the drawing projection: screen offset from center, unrotated into tiles, added to
	 * the center tile, then converted to degrees.
	 */
	public GeoPoint screenToGeo(float xNow, float yNow) {
		float cx = this.getCenterPointX();
		float cy = this.getCenterPointY();			
		float xOff = xNow - cx;
		float yOff = yNow - cy;
		
		float yOffTile = this.toTileDeltaY(xOff, yOff);
		float xOffTile = this.toTileDeltaX(xOff, yOff);
	
		double lat = DistanceFormatter.tileYToLat(
				this.getZoom(), 
				this.getYTile()+yOffTile);			
		double lon = DistanceFormatter.tileXToLon(
				this.getZoom(), 
				this.getXTile()+xOffTile);
		return new GeoPoint(lat, lon);
	}
	
	/**
	 * Unlike isOnScreen, this projection and latitudeToScreenY ignore rotation.
	 */
	public int longitudeToScreenX(double longitude) {
		double xt = DistanceFormatter.lonToTileX(this.getZoom(), longitude); 
		double xc = xt - this.getXTile();
		return (int)(xc * this.getTileSize() + this.getCenterPointX());
	}
	
	/**
	 * RectF x holds longitude and y holds latitude; before layout the fit is deferred to
	 * surfaceChanged.
	 */
	public void setRectLocation(RectF bounds) {
		this.setCenter(bounds.centerY(), bounds.centerX());
		if (this.getWidth() > 0 && this.getHeight() > 0) {
			this.zoomToFit(bounds);
		}
		else pendingRect = bounds;	
	}
	
	public void setRotate(float value) {
		// Java's % keeps the dividend's sign, so both wraps are tried: from 350 to 10, delta1 is
		// 20 and delta2 is -340, giving 20, which is animated; 5 degrees or less is ignored.
		float delta1 = (value - this.rotation + 360) % 360;
		float delta2 = (value - this.rotation - 360) % 360;
		float delta = Math.min(Math.abs(delta1), Math.abs(delta2));
		if (delta > 5.0f) {
			zoomController.rotateTo(value);
		}
	}
	
	public void setRulerView(RulerView view) {
		rulerView = view;	
		view.setVisibility(VISIBLE);
	}
	
	public void setZoom(float zoom) {
		// Clears the pending fit so a later surfaceChanged cannot override this zoom.
		this.pendingRect = null;
		setCurrentZoom(zoom);
		zoomController.cancel();
		this.requestRedraw();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (this.pendingRect != null) {
			zoomToFit(pendingRect);
			this.pendingRect = null;
		}
		requestRedraw();	
	}
	
	public int latitudeToScreenY(double latitude) {
		double yt = DistanceFormatter.latToTileY(this.getZoom(), latitude); 
		double yc = yt - this.getYTile();
		return (int)(yc * this.getTileSize() + this.getCenterPointY());
	}
	
	/**
	 * Also registers the surface callback and creates the animator and detectors; the constructor
	 * runs it before anything uses them.
	 */
	public void initPaints() {
		emptyTilePaint = new Paint();
		emptyTilePaint.setColor(Color.LTGRAY);
		emptyTilePaint.setStyle(Paint.Style.FILL);
		emptyTilePaint.setAntiAlias(true);
		blackPaint = new Paint();	
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setAntiAlias(true);
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setAntiAlias(true);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.rgb(60, 60, 60));
		strokePaint.setStrokeWidth(2.0f);
		strokePaint.setAntiAlias(true);
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		this.setClickable(true);
		this.setLongClickable(true);
		this.setFocusable(true);
		this.getHolder().addCallback(this);
		zoomController = new RotationAnimator();
		zoomController.setListener(this);
		this.gestureDetector = new GestureDetector(getContext(), this);
		this.scaleDetector = new PinchDetector(getContext(), this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		requestRedraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	/**
	 * Applies rotation and counts the view edges as on screen.
	 */
	public boolean isOnScreen(double latitude, double longitude) {
		final int cx = getCenterPointX();
		final int cy = getCenterPointY();	
		boolean result = false;
		
		final int x = (int) (cx + rotatedDeltaX(
				(float)(DistanceFormatter.lonToTileX(this.getZoom(), longitude) - this.getXTile()),
				(float)(DistanceFormatter.latToTileY(this.getZoom(), latitude) - this.getYTile())));
			
		final int y = (int) (cy + rotatedDeltaY(
				(float) (DistanceFormatter.lonToTileX(this.getZoom(), longitude) - this.getXTile()),
				(float) (DistanceFormatter.latToTileY(this.getZoom(), latitude) - this.getYTile())));
		
		if (0 <= x && x <= getWidth()) {
			if (0 <= y && y <= getHeight()) result = true;
		}		
		return result;
	}
	
	private void initTileManager() {
		tileManager = new TileManager(this, getContext());
	}
	
	public void setTileSource(String mapFile, int theme) {
		tileManager.setTileSource(mapFile, theme);
	}
	
	public void pauseTileLoading() {
		tileManager.pause();
	}
	
	public void resumeTileLoading() {
		tileManager.resume();
	}
	
	public void cancelTileLoading() {
		tileManager.cancel();
	}
	
	public int getCenterPointX() {
		return this.getWidth() / 2;
	}

	public int getCenterPointY() {
		return (int)(this.getHeight() * bottomRatio);
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public List<MapLayer> getLayers() {
		return layers;	
	}
	
	public double getLongitude() {
		return longitude;
	}

	public int getMaximumShownMapZoom() {
		return 21;
	}

	public int getMinimumShownMapZoom() {
		return 10;
	}

	@Override
	public float getRotate() {
		return rotation;
	}
	
	public int getSourceTileSize() {
		return 256;
	}

	public float getXTile() {
		return (float)DistanceFormatter.lonToTileX(this.getZoom(), longitude);
	}

	public float getYTile() {
		return (float)DistanceFormatter.latToTileY(this.getZoom(), latitude);
	}
	
	/**
	 * Truncates the fractional zoom: 15.9 gives tile level 15.
	 */
	public int getZoom() {
		return (int) zoomLevel;
	}
	
	// tile offset to rotated screen offset in pixels
	public float rotatedDeltaX(float dX, float dY) {
		return (cosRotation * dX - sinRotation * dY) * this.getTileSize();
	}
	
	/**
	 * This and rotatedDeltaX rotate by the current angle; toTileDeltaX and toTileDeltaY apply the
	 * transpose, so the round trip returns the original offset.
	 */
	public float rotatedDeltaY(float dX, float dY) {
		return (sinRotation * dX + cosRotation * dY) * this.getTileSize();
	}
	
	// screen offset in pixels to unrotated tile offset
	public float toTileDeltaX(float xScreen, float yScreen) {
		return (cosRotation * xScreen + sinRotation * yScreen) / this.getTileSize();
	}

	public float toTileDeltaY(float xScreen, float yScreen) {
		return (-sinRotation * xScreen + cosRotation * yScreen) / this.getTileSize();
	}
	
	/**
	 * Requests no redraw; the new center position shows on the next draw.
	 */
	public void setBottomRatioCenter(float value) {
		bottomRatio = value;
	}
	
	public void setCompassView(CompassView compass) {
		this.compassView = compass;
	}
	
	public void setMapLocationListener(MapLocationListener listener) {
		locationListener = listener;
	}
	
	public void zoomIn() {
		// Animates one whole level from the integer zoom, with the same 10 and 21 limits that
		// setCurrentZoom enforces.
		this.zoomController.animateZoom(this.getZoom(), this.getZoom() + 1, 10, 21);
	}
	
	public void zoomOut() {
		this.zoomController.animateZoom(this.getZoom(), this.getZoom() - 1, 10, 21);
	}
	
	/**
	 * True while zoomLevel has a fraction, as during a pinch or animation; drawMap skips the ruler
	 * then.
	 */
	public boolean isZoomChanged() {
		boolean zoomChanged = false;
		if ((zoomLevel) - getZoom() != 0) {
			zoomChanged = true;
		}
		return zoomChanged;
	}
}
