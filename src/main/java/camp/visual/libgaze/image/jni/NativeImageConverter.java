/*
 * Converts an android.media.Image in YUV420 into a packed NV21 byte array through a native
 * converter. The constructor obtains a native handle, nativeYUV420ToNV21 uses it for each frame,
 * and release frees it. A zero handle means none is held.
 */
package camp.visual.libgaze.image.jni;

import android.media.Image;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public class NativeImageConverter {
    private static final String TAG = "NativeImageConverter";
    /**
     * Native handle. Zero means no converter, and release resets it to zero so a second release
     * does nothing.
     */
    private long converterAddr = 0;

    static {
        System.loadLibrary("native-lib");
    }

    private native long nativeInitConverter();
    private native boolean nativeDeinitConverter(long converterAddr);
    private native boolean nativeYUV420ToNV21(long converterAddr, byte[] data,
                                              int image_width, int image_height, int yRowStride, int uRowStride, int vRowStride,
                                              int yPixelStride, int uPixelStride, int vPixelStride,
                                              int yBuffSize, int uBuffSize, int vBuffSize);
    private boolean isAvailableConverter() {
        return converterAddr != 0;
    }

    public NativeImageConverter() {
        if (! isAvailableConverter()) {
            converterAddr = nativeInitConverter();
        }
    }

    public void release() {
        if (isAvailableConverter()) {
            nativeDeinitConverter(converterAddr);
            converterAddr = 0;
        }
    }

    @Nullable
    public byte[] nativeYUV420ToNV21(Image image) {
        Image.Plane yPlane = image.getPlanes()[0];
        Image.Plane uPlane = image.getPlanes()[1];
        Image.Plane vPlane = image.getPlanes()[2];
        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();

        int image_width = image.getWidth();
        int image_height = image.getHeight();
        int yRowStride = yPlane.getRowStride();
        int uRowStride = uPlane.getRowStride();
        int vRowStride = vPlane.getRowStride();
        int yPixelStride = yPlane.getPixelStride();
        int uPixelStride = uPlane.getPixelStride();
        int vPixelStride = vPlane.getPixelStride();

        // Each plane's full capacity is copied, so inputBytes holds Y, then U, then V back to
        // back, and the three sizes tell native code where each plane begins.
        int yCount = yBuffer.capacity();
        int uCount = uBuffer.capacity();
        int vCount = vBuffer.capacity();

        int inputCount = yCount + uCount + vCount;

        byte[] inputBytes = new byte[inputCount];
        yBuffer.get(inputBytes, 0, yCount);
        uBuffer.get(inputBytes, yCount, uCount);
        vBuffer.get(inputBytes, yCount + uCount, vCount);

        // The output is taken from the start of inputBytes, so the native call writes the
        // converted frame over its own input. A false result means failure and yields null.
        if (nativeYUV420ToNV21(converterAddr, inputBytes,
                image_width, image_height, yRowStride, uRowStride, vRowStride,
                yPixelStride, uPixelStride, vPixelStride, yCount, uCount, vCount)) {
            // NV21 needs width times height luma bytes plus half that again for interleaved
            // chroma; for example, 640 by 480 gives 460800.
            int outputCount = image_width * image_height * 3 / 2;
            byte[] outputBytes = new byte[outputCount];
            System.arraycopy(inputBytes, 0, outputBytes, 0, outputCount);
            return outputBytes;
        } else {
            // error
            return null;
        }
    }
}
