package app.render;

/**
 * Options for rendering canvas shapes.
 */
public enum PaintStyle {
  FILL,
  STROKE
}
