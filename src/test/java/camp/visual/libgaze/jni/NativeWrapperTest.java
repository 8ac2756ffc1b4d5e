/*
 * Runs NativeWrapper under Robolectric with a 1080x2340 viewport. Each test starts a wrapper with
 * only attention on, and tearDown destroys it. The assertions pin down that the first viewport
 * becomes the attention region and that wrappers share one native state, so destroying any one
 * ends them all. They also cover the refused key and how settings, calibration, attention calls
 * and frame feeding behave.
 */
package camp.visual.libgaze.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import camp.visual.libgaze.callbacks.JNICallbackDispatcher;
import camp.visual.libgaze.constant.CalibrationMode;
import camp.visual.libgaze.constant.LibGazeInitializationErrorType;
import camp.visual.libgaze.constant.LibUserStatusOption;
import camp.visual.libgaze.image.CameraFrame;
import camp.visual.libgaze.image.VCImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeWrapperTest {
    /**
     * Holds left, top, right and bottom, and doubles as the expected initial attention region,
     * compared with a delta of 0.
     */
    private static final float[] VIEWPORT = {0, 0, 1080, 2340};
    private NativeWrapper wrapper;

    private static NativeWrapper start(float right, float bottom) {
        LibUserStatusOption option = new LibUserStatusOption();
        // Only attention is switched on; blink and drowsiness stay off.
        option.useAttention();
        return new NativeWrapper(RuntimeEnvironment.getApplication(), "sdk-key", option,
                new RectF(0, 0, right, bottom), 30, false, new JNICallbackDispatcher());
    }

    @Before
    public void setUp() {
        wrapper = start(VIEWPORT[2], VIEWPORT[3]);
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that has already destroyed the shared state
        // through a second wrapper. A repeated destroy must therefore not fail.
        wrapper.destroy();
    }

    @Test
    public void startHandsTheViewportOnAndOneNativeWrapperIsShared() {
        assertTrue(wrapper.isInitialized());
        assertTrue(wrapper.isTrackerInitialized());
        assertArrayEquals(VIEWPORT, wrapper.getAttentionRegion(), 0);

        // A later start with a 10x20 viewport still reads back the first viewport, so it does not
        // replace the existing state.
        NativeWrapper second = start(10, 20);
        assertArrayEquals(VIEWPORT, second.getAttentionRegion(), 0);
        // Destroying the second wrapper takes the first one down too. Afterwards the region reads
        // as an empty array, not null.
        second.destroy();
        assertFalse(wrapper.isInitialized());
        assertFalse(wrapper.isTrackerInitialized());
        assertEquals(0, wrapper.getAttentionRegion().length);
    }

    @Test
    public void licenceCheckRefusesTheKey() {
        // The key is refused, yet the first test sees isTrackerInitialized as true. A refused key
        // therefore still leaves the tracker initialized.
        assertEquals(LibGazeInitializationErrorType.AUTH_INVALID_KEY, wrapper.getAuthorizationResult());
    }

    @Test
    public void settingsReachTheTracker() {
        wrapper.setTrackingFps(15);
        wrapper.setCameraSpec(60f, 1f, 2f, 1);
        wrapper.setCallbackInterface(new JNICallbackDispatcher());
        // The expected values are the rectangle's left and top, then its width (730-10 = 720) and
        // height (1300-20 = 1280).
        wrapper.setFullScreenROI(new RectF(10, 20, 730, 1300));
        assertArrayEquals(new float[] {10, 20, 720, 1280}, wrapper.getAttentionRegion(), 0);
        // Device parameters come from a static call and are expected to be empty here.
        assertEquals(0, NativeWrapper.getDeviceParameters().length);
    }

    @Test
    public void calibrationRunsThroughTheTracker() {
        // The mode goes in as its int code from toInt. The four calls run in start, collect, stop,
        // set-data order, and the test checks only that the tracker stays initialized.
        wrapper.startCalibration(540, 1170, 1080, 2340, CalibrationMode.FIVE_POINT.toInt(), 10);
        wrapper.startCollectSamples();
        wrapper.stopCalibration();
        wrapper.setCalibrationData(new double[] {1.5, 2.5});
        assertTrue(wrapper.isTrackerInitialized());
    }

    @Test
    public void attentionRegionIsSetReadAndRemoved() {
        wrapper.setAttentionRegion(10, 20, 300, 400);
        wrapper.setAttentionInterval(500);
        assertArrayEquals(new float[] {10, 20, 300, 400}, wrapper.getAttentionRegion(), 0);
        // With no frames fed, the attention score is expected to be exactly 0.
        assertEquals(0f, wrapper.getAttentionScore(), 0);
        wrapper.removeAttentionRegion();
        // After removal the region reads as an empty array.
        assertEquals(0, wrapper.getAttentionRegion().length);
    }

    @Test
    public void framesAreFedWhole() {
        byte[] y = new byte[16];
        // A 4x4 NV21 frame packs to 16 luma + 8 chroma = 24 bytes, which is accepted.
        VCImage image = VCImage.YUV420ToImage(CameraFrame.packed(4, 4, 4, y, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, true));
        assertTrue(wrapper.addFrame(1L, image.getBuffer(), image.getWidth(), image.getHeight(), image.getColorFormat()));
        // One byte short, 23 instead of 24, is rejected, as is a null buffer.
        assertFalse(wrapper.addFrame(2L, new byte[23], 4, 4, image.getColorFormat()));
        assertFalse(wrapper.addFrame(3L, null, 4, 4, image.getColorFormat()));
    }
}
