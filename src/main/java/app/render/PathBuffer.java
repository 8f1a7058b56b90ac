package app.render;

/**
 * A decoded image handed to a renderer for drawing.
 */
public interface PathBuffer {
  /**
   * The image's pixels, row after row.
   */
  int[] getPixels();

  int getWidth();

  int getHeight();

  void clear();
}
