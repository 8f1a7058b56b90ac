package app.render;

/**
 * Options for rendering text via a canvas.
 */
public enum FontStyle {
  BOLD,
  BOLD_ITALIC,
  ITALIC,
  NORMAL
}
