package video;

/**
 * A width and height in pixels.
 */
public class Resolution {
  public final int width;
  public final int height;

  public Resolution(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
