/*
 * Fakes a YUV_420_888 android.media.Image for tests, holding a fixed width, height and plane
 * array. Each plane is an anonymous Plane that reports only the row stride, pixel stride and
 * ByteBuffer it was built with. packed models a semi-planar camera frame: it slices one chroma
 * array twice, one byte apart, so both chroma planes read the same memory with pixel stride 2.
 * Timestamp, transform and scaling mode are zero, and close does nothing.
 */
package camp.visual.libgaze.image;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Stands in for a YUV_420_888 camera frame: planes over ByteBuffers made in memory.
 */
public class CameraFrame extends Image {
    private final int width;
    private final int height;
    private final Plane[] planes;

    public CameraFrame(int width, int height, Plane... planes) {
        this.width = width;
        this.height = height;
        this.planes = planes;
    }

    /**
     * A semi-planar frame whose chroma planes share one interleaved buffer; with vFirst the V
     * plane starts one byte before the U plane (NV21), else the U plane does (NV12).
     */
    public static CameraFrame packed(int width, int height, int yRowStride, byte[] y, byte[] chroma, boolean vFirst) {
        // Both chroma planes use the image width as their row stride and step 2 bytes per sample,
        // because U and V alternate in the shared array.
        Plane first = plane(slice(chroma, 0), width, 2);
        Plane second = plane(slice(chroma, 1), width, 2);
        // getPlanes must return Y, U, V in that order, as YUV_420_888 defines. With vFirst, the
        // offset-1 slice therefore goes second as U, leaving V first in memory.
        return new CameraFrame(width, height, plane(ByteBuffer.wrap(y), yRowStride, 1),
                vFirst ? second : first, vFirst ? first : second);
    }

    private static ByteBuffer slice(byte[] shared, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(shared);
        buffer.position(offset);
        // The limit makes every slice one byte shorter than the array, as a camera's interleaved
        // plane ends one sample early. For example, chroma {60,40,61,41} gives 60,40,61 at offset
        // 0 and 40,61,41 at offset 1.
        buffer.limit(shared.length - 1 + offset);
        // slice starts index 0 at the current position and shares the array's content, so both
        // planes see the same bytes.
        return buffer.slice();
    }

    public static Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    @Override
    public int getFormat() {
        // The format is YUV_420_888 whatever the planes hold. A caller can tell the packed and
        // planar layouts apart only by strides and buffer overlap.
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
    }
}
