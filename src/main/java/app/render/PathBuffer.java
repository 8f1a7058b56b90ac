package app.render;

/**
 * Path data handed to a renderer for drawing.
 */
public interface PathBuffer {
  /**
   * Raw path data; size gives how many entries of it are in use.
   */
  int[] getData();

  int size();

  int getColor();

  void clear();
}
