/*
 * Checks how VCImage.YUV420ToImage turns a YUV_420_888 frame into one tightly packed buffer.
 * Interleaved NV21 and NV12 frames keep their format code and lose only the luma row padding. A
 * planar frame is repacked into NV21, and a frame with too little chroma gives a null buffer. The
 * tests also check NativeImageConverter after it has been released twice.
 */
package camp.visual.libgaze.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import camp.visual.libgaze.image.jni.NativeImageConverter;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCImageTest {
    // 4x2 luma with rows padded to a stride of 6.
    private static final byte[] PADDED_Y = {0, 1, 2, 3, 99, 99, 10, 11, 12, 13};
    /**
     * The same luma with no padding: the input when the stride equals the width, and the luma
     * expected at the start of every output.
     */
    private static final byte[] PACKED_Y = {0, 1, 2, 3, 10, 11, 12, 13};

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    @Test
    public void packedLayoutsAreCopiedDirectly() {
        // With stride 6, the row 0,1,2,3 is followed by two padding bytes. The last row stops at
        // the image width, so the luma is 6 + 4 = 10 bytes. The output drops both 99s and appends
        // the chroma as V,U pairs.
        VCImage nv21 = VCImage.YUV420ToImage(CameraFrame.packed(4, 2, 6, PADDED_Y, bytes(60, 40, 61, 41), true));
        assertEquals(ColorFormat.NV21.getCode(), nv21.getColorFormat());
        assertArrayEquals(bytes(0, 1, 2, 3, 10, 11, 12, 13, 60, 40, 61, 41), nv21.getBuffer());

        // For NV12 the U byte leads each pair, and the output keeps that 40,60 order.
        VCImage nv12 = VCImage.YUV420ToImage(CameraFrame.packed(4, 2, 4, PACKED_Y, bytes(40, 60, 41, 61), false));
        assertEquals(ColorFormat.NV12.getCode(), nv12.getColorFormat());
        assertArrayEquals(bytes(0, 1, 2, 3, 10, 11, 12, 13, 40, 60, 41, 61), nv12.getBuffer());
        assertEquals(4, nv12.getWidth());
        assertEquals(2, nv12.getHeight());
    }

    /** 4x4 planar frame, Y rows padded to 5 and chroma rows to 3; chromaSize cuts the U and V planes short. */
    private static CameraFrame planar(int chromaSize) {
        byte[] y = new byte[19];
        // Row r, column c holds r*10 + c, and the fifth byte of each row is padding 99. The last
        // row has no padding byte, so the array is 5*3 + 4 = 19 bytes.
        for (int i = 0; i < y.length; i++) y[i] = (byte) (i % 5 == 4 ? 99 : i / 5 * 10 + i % 5);
        return new CameraFrame(4, 4,
                CameraFrame.plane(ByteBuffer.wrap(y), 5, 1),
                CameraFrame.plane(ByteBuffer.wrap(bytes(40, 41, 99, 50, 51), 0, chromaSize).slice(), 3, 1),
                CameraFrame.plane(ByteBuffer.wrap(bytes(60, 61, 99, 70, 71), 0, chromaSize).slice(), 3, 1));
    }

    @Test
    public void otherLayoutsAreRepackedToNv21() {
        // The expected output is the 16 luma bytes without padding, then V from the third plane
        // and U from the second plane alternating: 16 + 8 = 24 bytes.
        VCImage image = VCImage.YUV420ToImage(planar(5));
        assertEquals(ColorFormat.NV21.getCode(), image.getColorFormat());
        assertArrayEquals(bytes(0, 1, 2, 3, 10, 11, 12, 13, 20, 21, 22, 23, 30, 31, 32, 33,
                60, 40, 61, 41, 70, 50, 71, 51), image.getBuffer());
    }

    @Test
    public void converterGivesNullForWhatItCannotRead() {
        // Chroma planes one byte short are expected to give a null buffer rather than a partial
        // image.
        assertNull(VCImage.YUV420ToImage(planar(4)).getBuffer());

        NativeImageConverter converter = new NativeImageConverter();
        // A second release must not throw, and a released converter is expected to return null
        // even for the readable planar(5) frame.
        converter.release();
        converter.release();
        assertNull(converter.nativeYUV420ToNV21(planar(5)));
    }
}
