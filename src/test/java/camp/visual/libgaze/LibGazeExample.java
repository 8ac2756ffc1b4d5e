/*
 * Walks a host app through the library from start to finish under Robolectric. It wraps a blank
 * NV21 frame from CameraFrame into a VCImage and sizes a viewport from the screen. It then starts
 * a NativeWrapper with attention, blink and drowsiness all on, feeds it the frame, and sets and
 * reads back an attention region before destroying the wrapper. Each step prints what the wrapper
 * reports instead of asserting it.
 */
package camp.visual.libgaze;

import android.content.Context;
import android.graphics.RectF;

import camp.visual.libgaze.callbacks.JNICallbackDispatcher;
import camp.visual.libgaze.constant.LibUserStatusOption;
import camp.visual.libgaze.image.CameraFrame;
import camp.visual.libgaze.image.VCImage;
import camp.visual.libgaze.jni.NativeWrapper;
import camp.visual.libgaze.util.ScreenSize;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, as an app does it: run with `mvn test -Dtest=LibGazeExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class LibGazeExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        // A 640x480 NV21 camera frame: V and U interleaved in one buffer, U one byte after V.
        int width = 640, height = 480;
        // Luma takes one byte per pixel, 640*480 = 307200 bytes. The interleaved chroma takes half
        // that, 153600 bytes. The row stride equals the width, so no row carries padding.
        VCImage image = VCImage.YUV420ToImage(CameraFrame.packed(width, height, width,
                new byte[width * height], new byte[width * height / 2], true));
        System.out.println("frame: " + image.getWidth() + "x" + image.getHeight()
                + ", color format code " + image.getColorFormat() + ", " + image.getBuffer().length + " bytes");

        ScreenSize screen = new ScreenSize();
        screen.setScreenSize(context);
        LibUserStatusOption option = new LibUserStatusOption();
        option.useAll();
        // The viewport runs from (0,0) to the screen width and height that setScreenSize read.
        // NativeWrapperTest expects this rectangle to come back as the first attention region.
        NativeWrapper wrapper = new NativeWrapper(context, "your-sdk-key", option,
                new RectF(0, 0, screen.screenWidth, screen.screenHeight), 30, false, new JNICallbackDispatcher());
        System.out.println("tracker initialized: " + wrapper.isTrackerInitialized());
        System.out.println("authorization result: " + wrapper.getAuthorizationResult());

        // NativeWrapperTest expects true only when the buffer is non-null and its length matches
        // the width, height and format, as this converted one does.
        System.out.println("frame accepted: " + wrapper.addFrame(System.nanoTime(), image.getBuffer(),
                image.getWidth(), image.getHeight(), image.getColorFormat()));

        // NativeWrapperTest reads these four values back unchanged, so this prints [100.0, 200.0,
        // 300.0, 400.0].
        wrapper.setAttentionRegion(100, 200, 300, 400);
        System.out.println("attention region: " + Arrays.toString(wrapper.getAttentionRegion()));
        System.out.println("attention score: " + wrapper.getAttentionScore());

        // NativeWrapperTest expects isInitialized to be false after destroy, so the last line
        // prints false.
        wrapper.destroy();
        System.out.println("destroyed, initialized: " + wrapper.isInitialized());
    }
}
