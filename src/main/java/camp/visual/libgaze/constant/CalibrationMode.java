/*
 * Maps calibration modes to and from their point counts: 1, 5 or 6. DEFAULT shares count 5 with
 * FIVE_POINT, so DEFAULT.toInt() passed back through fromInt gives FIVE_POINT.
 */
package camp.visual.libgaze.constant;

/**
 * Defines the calibration mode.
 */
public enum CalibrationMode {
    ONE_POINT, // 중앙
    FIVE_POINT,
    SIX_POINT,
    DEFAULT; // default는 FIVE_POINT

    /**
     * Any other count, such as 0 or 4, yields DEFAULT.
     */
    public static CalibrationMode fromInt(int value) {
        switch (value) {
            case 1:
                return ONE_POINT;
            case 5:
                return FIVE_POINT;
            case 6:
                return SIX_POINT;
        }
        return DEFAULT;
    }

    public int toInt() {
        switch (this) {
            case ONE_POINT:
                return 1;
            case SIX_POINT:
                return 6;
        }
        return 5;
    }
}
