package mapdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.sollafen.maplibrary.render.TileRenderer;

import format.DistanceFormatter;
import tiles.TileKey;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps rendered tiles in a memory cache and renders requested tiles one at a time on a worker
 * thread, in request order; the listener is told of each finished tile from that thread.
 */
public class TileManager {

	private static final int TILE_SIZE = 256;
	private static final int CACHE_SIZE = 64;
	/**
	 * Once this many requests wait, canRequestTiles is false until some are rendered or dropped
	 * by setViewport.
	 */
	private static final int MAX_REQUESTS = 48;

	private final TileListener listener;
	/**
	 * sizeOf is not overridden, so the cache counts entries: up to 64 tiles.
	 */
	private final LruCache<TileKey, Bitmap> cache = new LruCache<TileKey, Bitmap>(CACHE_SIZE);
	private final LinkedList<TileKey> requests = new LinkedList<TileKey>();
	private TileRenderer renderer;
	private boolean paused;
	private Thread worker;

	public interface TileListener {
		void onTileLoaded(TileKey key);
	}

	public TileManager(TileListener listener, Context context) {
		this.listener = listener;
	}

	/**
	 * Renders from the given map file with the given theme; tiles cached or requested for an
	 * earlier source are dropped. The worker thread starts with the first source.
	 */
	public synchronized void setTileSource(String mapFile, int theme) {
		// Replacing the renderer while a tile renders is allowed. renderTiles then drops that
		// tile.
		renderer = new TileRenderer(mapFile, theme);
		cache.evictAll();
		requests.clear();
		if (worker == null) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					renderTiles();
				}
			}, "TileManager");
			// As a daemon, the worker does not keep the process alive.
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * @param request whether a tile missing from the cache is requested
	 * @return the cached tile, or null if it is not rendered yet
	 */
	public synchronized Bitmap getTile(TileKey key, boolean request) {
		Bitmap tile = cache.get(key);
		if (tile == null && request) requestTile(key);
		return tile;
	}

	public synchronized boolean canRequestTiles() {
		return renderer != null && !paused && requests.size() < MAX_REQUESTS;
	}

	/**
	 * Queues the tile unless it is cached, already queued, or no request can be taken.
	 */
	public synchronized void requestTile(TileKey key) {
		if (canRequestTiles() && cache.get(key) == null && !requests.contains(key)) {
			requests.add(key);
			// This wakes the worker waiting in renderTiles.
			notifyAll();
		}
	}

	/**
	 * Drops the waiting requests for tiles that are no longer in view: those more than one zoom
	 * level from zoom, or outside the square of size pixels (at zoom) centred on the given point.
	 */
	public synchronized void setViewport(double latitude, double longitude, byte zoom, int size) {
		Iterator<TileKey> it = requests.iterator();
		while (it.hasNext()) {
			TileKey key = it.next();
			// Requests more than one zoom level away are dropped without a position check.
			if (Math.abs(key.zoom - zoom) > 1) {
				it.remove();
				continue;
			}
			// The half-width in tiles at the key's zoom. For example, size 512 at the same zoom
			// gives 1 tile, and one level deeper gives 2 tiles.
			double halfSize = size / 2.0 / TILE_SIZE * Math.pow(2, key.zoom - zoom);
			double centerX = DistanceFormatter.lonToTileX(key.zoom, longitude);
			double centerY = DistanceFormatter.latToTileY(key.zoom, latitude);
			// A tile spans key.x to key.x + 1, so it is dropped only when it does not overlap the
			// square.
			if (key.x + 1 < centerX - halfSize || key.x > centerX + halfSize
					|| key.y + 1 < centerY - halfSize || key.y > centerY + halfSize) {
				it.remove();
			}
		}
	}

	/**
	 * Stops rendering until resume; cached tiles stay available.
	 */
	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	/**
	 * Drops every waiting request.
	 */
	public synchronized void cancel() {
		requests.clear();
	}

	private void renderTiles() {
		while (true) {
			TileKey key;
			TileRenderer source;
			synchronized (this) {
				// The loop re-checks after every wake-up. A pause holds the worker before its next
				// tile, but a render already started still finishes.
				while (paused || requests.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// The head stays queued while it renders, so requestTile does not queue it again
				// and it still counts toward MAX_REQUESTS.
				key = requests.getFirst();
				source = renderer;
			}
			// Rendering runs outside the lock so getTile and requestTile are not blocked
			// meanwhile.
			Bitmap tile = source.renderTile(key.x, key.y, key.zoom, TILE_SIZE);
			synchronized (this) {
				// The key may already have been dropped by setViewport, cancel or setTileSource.
				// Removing it then changes nothing.
				requests.remove(key);
				// A tile rendered from a source replaced meanwhile is not kept.
				if (tile == null || source != renderer) continue;
				cache.put(key, tile);
			}
			// The listener is called outside the lock, on the worker thread.
			listener.onTileLoaded(key);
		}
	}
}
