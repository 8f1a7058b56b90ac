package maplayer;

/**
 * Axis-aligned box in fractional tile coordinates, filled by MapView.computeTileBounds.
 */
public class TileBounds {

	public double minX;
	public double minY;
	public double maxX;
	public double maxY;

	/**
	 * Tile Y grows southward, so minY is the northern edge.
	 */
	public void set(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}
}
