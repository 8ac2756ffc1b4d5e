/*
 * Pins the integer codes that the constants carry. Calibration modes must survive a toInt and
 * fromInt round trip, and the color formats must carry the native numbers. User status flags can
 * only be switched on, and they have the fixed values 1 to 3.
 */
package camp.visual.libgaze.constant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import camp.visual.libgaze.image.ColorFormat;

import org.junit.Test;

public class CodesTest {

    @Test
    public void calibrationModesRoundTripAndUnknownCodesFallBackToDefault() {
        for (CalibrationMode mode : new CalibrationMode[] {CalibrationMode.ONE_POINT, CalibrationMode.FIVE_POINT,
                CalibrationMode.SIX_POINT}) {
            assertEquals(mode, CalibrationMode.fromInt(mode.toInt()));
        }
        assertEquals(5, CalibrationMode.DEFAULT.toInt());
        // Codes that match no listed mode, 0 and 2 here, fall back to DEFAULT, whose own code is
        // 5.
        assertEquals(CalibrationMode.DEFAULT, CalibrationMode.fromInt(0));
        assertEquals(CalibrationMode.DEFAULT, CalibrationMode.fromInt(2));
    }

    @Test
    public void colorFormatCodesAreTheNativeOnes() {
        int[] codes = new int[ColorFormat.values().length];
        // Codes are stored by ordinal, so the expected array follows the enum's declaration order.
        // Reordering or adding constants changes it even when no code changes.
        for (ColorFormat format : ColorFormat.values()) codes[format.ordinal()] = format.getCode();
        // NV21, NV12, RGB, BGRA, YUV420_NOT_RECOGNIZED
        assertArrayEquals(new int[] {2, 1, 3, 4, -1}, codes);
    }

    @Test
    public void userStatusFlagsOnlySwitchOn() {
        LibUserStatusOption option = new LibUserStatusOption();
        // useBlink sets only its own flag, so attention and drowsiness keep their initial false.
        option.useBlink();
        assertFalse(option.isUseAttention());
        assertTrue(option.isUseBlink());
        assertFalse(option.isUseDrowsiness());
        // useAll then sets all three flags. No call that clears a flag is exercised.
        option.useAll();
        assertTrue(option.isUseAttention() && option.isUseBlink() && option.isUseDrowsiness());
        assertEquals(1, LibUserStatusOption.UserStatus.STATUS_ATTENTION.getValue());
        assertEquals(2, LibUserStatusOption.UserStatus.STATUS_BLINK.getValue());
        assertEquals(3, LibUserStatusOption.UserStatus.STATUS_DROWSINESS.getValue());
    }
}
