/*
 * Checks ScreenSize against Robolectric display qualifiers. screenWidth and screenHeight follow
 * the orientation, while longScreenSize and shortScreenSize keep the larger and smaller side
 * either way.
 */
package camp.visual.libgaze.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenSizeTest {

    private static void assertSize(int width, int height, int longSide, int shortSide) {
        ScreenSize size = new ScreenSize();
        size.setScreenSize(RuntimeEnvironment.getApplication());
        assertEquals(width, size.screenWidth);
        assertEquals(height, size.screenHeight);
        assertEquals(longSide, size.longScreenSize);
        assertEquals(shortSide, size.shortScreenSize);
    }

    /**
     * mdpi makes one dp one pixel, so the dp sizes are also the expected pixel counts.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp-port-mdpi")
    public void sidesFollowTheOrientation() {
        assertSize(400, 800, 800, 400);
        // In landscape the width and height swap to 800 by 400, but the long and short sides stay
        // 800 and 400.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        assertSize(800, 400, 800, 400);
    }
}
