package camp.visual.libgaze.image;

import android.media.Image;

import camp.visual.libgaze.Gaze;
import camp.visual.libgaze.LibGazeLog;
import camp.visual.libgaze.image.jni.NativeImageConverter;

import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

/**
 * Holds the camera image frame buffer for gaze tracking.
 */
public class VCImage {
    private static final String TAG = Gaze.class.getSimpleName();
    /**
     * One converter is shared by all images and is created when the class loads.
     */
    private static NativeImageConverter imageConverter = new NativeImageConverter();
    private byte[] buffer;
    private ColorFormat colorFormat;
    private int format_width = 0;
    private int format_height = 0;

    VCImage(byte[] buffer, ColorFormat format, int format_width, int format_height) {
        this.buffer = buffer;
        this.colorFormat = format;
        this.format_width = format_width;
        this.format_height = format_height;
    }

    public int getWidth() {
        return format_width;
    }

    public int getHeight() {
        return format_height;
    }

    /**
     * The native enumeration code of the color format.
     *
     * @see camp.visual.libgaze.image.ColorFormat
     *
     * @return - An enumeration code corresponding to the color format.
     */
    public int getColorFormat() {
        return colorFormat.getCode();
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Fast path copies planes directly when they are already interleaved; otherwise native code
     * repacks into NV21.
     */
    public static VCImage YUV420ToImage(Image image) {
        int image_width = image.getWidth();
        int image_height = image.getHeight();
        ColorFormat colorFormat = checkBufferFormat(image);
        byte[] buffer = null;

        if (colorFormat != ColorFormat.YUV420_NOT_RECOGNIZED) {
            buffer = simpleCopyBuffer(image, colorFormat);
        } else {
            LibGazeLog.debug(TAG, "nv21 yuv arrange");
            colorFormat = ColorFormat.NV21;
            // This may return null if native conversion fails, and the VCImage is then built with
            // a null buffer.
            buffer = imageConverter.nativeYUV420ToNV21(image);
        }

        return new VCImage(buffer, colorFormat, image_width, image_height);
    }

    private static byte[] simpleCopyBuffer(Image image, ColorFormat format) {
        if (format == ColorFormat.YUV420_NOT_RECOGNIZED) return null;

        int format_stride = image.getWidth();
        int frameSize = image.getWidth() * image.getHeight();

        // Y plane plus two quarter-size chroma planes; for 640x480, 307200 + 76800 * 2 = 460800
        // bytes.
        byte[] buffer = new byte[frameSize + frameSize / 4 * 2];

        // Read image data
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer(); // Y
        ByteBuffer uBuffer = image.getPlanes()[1].getBuffer(); // U
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer(); // V

        // Adding Y channel considering rowStride
        int yStride = image.getPlanes()[0].getRowStride();
        if (yStride == format_stride) {
            // Buffer is already packed
            yBuffer.get(buffer, 0, frameSize);
        } else {
            // Starts one stride before zero so the first increment lands on row 0.
            int position = -yStride;
            // Copies only width bytes per row, dropping the row padding of yStride - width.
            for (int i = 0; i < frameSize; i += format_stride) {
                // skip padding: each row starts one row stride after the previous one
                position += yStride;
                yBuffer.position(position);
                // read data
                yBuffer.get(buffer, i, format_stride);
            }
        }

        LibGazeLog.debug(TAG, "nv21 yuv copy");

        // Setting the starting index to read the V channel and U channel
        vBuffer.position(0);
        uBuffer.position(0);

        if (format == ColorFormat.NV21) {
            // Writing VU format (NV21)
            vBuffer.get(buffer, frameSize, 1);
            uBuffer.get(buffer, frameSize + 1, uBuffer.remaining());
        } else {
            // Writing UV format (NV12)
            uBuffer.get(buffer, frameSize, 1);
            vBuffer.get(buffer, frameSize + 1, vBuffer.remaining());
        }

        return buffer;
    }

    /**
     * Check if the byte array arrangement of the image is compatible.
     *
     * @param image - android.media.Image to check buffer format
     * @return - ColorFormat (NV21, NV12 or YUV420_NOT_RECOGNIZED) corresponding to the byte array arrangement of the image.
     */
    private static ColorFormat checkBufferFormat(Image image) {
        ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();
        int image_width = image.getWidth();
        int rowStride = image.getPlanes()[2].getRowStride();
        int pixelStride = image.getPlanes()[2].getPixelStride();
        ColorFormat colorFormat = ColorFormat.YUV420_NOT_RECOGNIZED;

        // Only a pixel stride of 2 with an unpadded row can be a packed semi-planar layout that
        // fits the fast copy.
        if (pixelStride != 2 || rowStride != image_width) return colorFormat;

        try {
            // Equal bytes alone could be coincidence, so one byte is inverted to check whether
            // both buffers share the same memory.
            if (uBuffer.get(0) == vBuffer.get(1)) {
                byte originalValue = vBuffer.get(1);
                vBuffer.put(1, (byte) ~originalValue);

                if (uBuffer.get(0) == (byte) ~originalValue)
                    colorFormat = ColorFormat.NV21;

                // Restores the probed byte so the frame data is not altered by the check.
                vBuffer.put(1, originalValue);
            } else if (vBuffer.get(0) == uBuffer.get(1)) {
                byte originalValue = uBuffer.get(1);
                uBuffer.put(1, (byte) ~originalValue);

                if (vBuffer.get(0) == (byte) ~originalValue)
                    colorFormat = ColorFormat.NV12;

                uBuffer.put(1, originalValue);
            }
        } catch (ReadOnlyBufferException ignored) {
        }

        return colorFormat;
    }
}
