package tiles;

/**
 * Identifies one map tile by its column, row and zoom level; used as the tile cache key.
 */
public class TileKey {

	public final int x;
	public final int y;
	public final byte zoom;

	public TileKey(int x, int y, byte zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TileKey)) return false;
		TileKey other = (TileKey) o;
		return x == other.x && y == other.y && zoom == other.zoom;
	}

	@Override
	public int hashCode() {
		// Overflow in x * 31 only wraps the hash. Equal keys always get equal hashes, as HashMap
		// needs.
		return (x * 31 + y) * 31 + zoom;
	}

}
