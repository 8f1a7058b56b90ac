package app.render;

/**
 * Options for aligning text.
 */
public enum TextAlignment {
  CENTER,
  LEFT,
  RIGHT
}
