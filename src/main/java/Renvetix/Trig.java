package Renvetix;

/**
 * Fixed point trigonometry over a 256-step turn, with 1024 = 1. Heading 0 faces right and 64 faces
 * up, so sin(h) is 1024 * cos(2 * PI * h / 256), the rightward part, and cos(h) is
 * 1024 * sin(2 * PI * h / 256), the upward part.
 */
public class Trig {

  // A quarter wave: QUARTER[i] is 1024 * sin(2 * PI * i / 256) for i from 0 to 64.
  private static final int[] QUARTER = new int[65];

  static {
    // Rounds half up, so QUARTER[0] is 0 and QUARTER[64] is exactly 1024.
    for (int i = 0; i <= 64; i++)
      QUARTER[i] = (int) Math.floor(Math.sin(i * Math.PI / 128) * 1024 + 0.5);
  }

  // 1024 * sin(2 * PI * h / 256) for any h, negative ones included.
  private static int wave(int h) {
    // The mask wraps any int into 0..255, so -1 becomes 255 and 300 becomes 44.
    h = h & 255;
    if (h <= 64) return QUARTER[h];
    // The second quarter mirrors the first, so h = 96 reads QUARTER[32].
    if (h <= 128) return QUARTER[128 - h];
    if (h <= 192) return -QUARTER[h - 128];
    return -QUARTER[256 - h];
  }

  public static int sin(int h) {
    // A quarter turn ahead of cos, so sin(0) is wave(64), which is 1024 and faces right.
    return wave(h + 64);
  }

  public static int cos(int h) {
    return wave(h);
  }

  /**
   * Returns the heading 0..255 that points at a spot up units above and right units to the right.
   */
  public static int angle(int up, int right) {
    long x = Math.abs(right);
    long y = Math.abs(up);
    // The step of the first quarter whose direction is closest to (x, y), by the cross product.
    int best = 0;
    long bestError = Long.MAX_VALUE;
    for (int a = 0; a <= 64; a++) {
      // Step a points QUARTER[64 - a] right and QUARTER[a] up. The cross product with (x, y) is
      // zero when the two are parallel. Long arithmetic keeps large offsets from overflowing.
      long error = Math.abs(QUARTER[a] * x - QUARTER[64 - a] * y);
      // Strict less keeps the lowest step on a tie, so (0, 0) gives 0.
      if (error < bestError) {
        bestError = error;
        best = a;
      }
    }
    // Mirrors the first-quarter step into the left half: 10 becomes 118.
    if (right < 0) best = 128 - best;
    if (up < 0) best = 256 - best;
    // Only 256 - 0 reaches 256, and the mask turns it back into 0.
    return best & 255;
  }
}
