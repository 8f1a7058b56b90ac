package app.render;

/**
 * Options for rendering text via a canvas.
 */
public enum FontFamily {
  DEFAULT,
  DEFAULT_BOLD,
  MONOSPACE,
  SANS_SERIF,
  SERIF
}
