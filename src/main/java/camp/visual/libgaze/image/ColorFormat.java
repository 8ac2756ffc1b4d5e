/*
 * Pixel layouts, each with the integer code passed to native frame input; -1 marks an unrecognized
 * YUV420 arrangement.
 */
package camp.visual.libgaze.image;

public enum ColorFormat {
  NV21,
  NV12,
  RGB,
  BGRA,
  YUV420_NOT_RECOGNIZED;

  public int getCode() {
    switch (this) {
      case NV12:
        return 1;
      case NV21:
        return 2;
      case RGB:
        return 3;
      case BGRA:
        return 4;
      case YUV420_NOT_RECOGNIZED:
        return -1;
    }
    return -2;
  }
}
