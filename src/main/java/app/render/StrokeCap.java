package app.render;

/**
 * Options for capping paint strokes.
 */
public enum StrokeCap {
  BUTT,
  ROUND,
  SQUARE
}
