/*
 * Forwards gaze tracker setup, calibration, attention and frame input to a native tracker
 * identified by one handle. The constructor builds the native wrapper from an SDK key, the enabled
 * user-status codes, the output frequency, a masking flag and a callback dispatcher, then sets the
 * target region; destroy frees it. The handle is static, so all instances share a single native
 * tracker, and every instance method passes that handle to native code.
 */
package camp.visual.libgaze.jni;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camp.visual.libgaze.LibGazeLog;
import camp.visual.libgaze.callbacks.JNICallbackDispatcher;
import camp.visual.libgaze.constant.LibUserStatusOption;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class that manages the native tracker object.
 */
public class NativeWrapper {
    private static final String logTag = NativeWrapper.class.getSimpleName();
    /**
     * Shared by every instance. A second constructor call finds it nonzero and skips init,
     * ignoring its own arguments, and destroy on any instance clears it for all.
     */
    private static long wrapperAddr = 0;

    static {
        System.loadLibrary("native-lib");
    }

    private native long nativeInitWrapper(Context context, String sdkKey, int[] activatedStatusInIntType,
                                          int outputFrequency, boolean darkModeMasking, JNICallbackDispatcher adapter);

    private native boolean nativeDeinitWrapper(long wrapperAddr);

    private native boolean nativeIsTrackerInitialized(long wrapperAddr);

    private native void nativeSetTrackingFps(long wrapperAddr, int fps);

    private static native float[] nativeGetDeviceParameters();

    private native void nativeSetCameraSpec(long wrapperAddr, float horizontalViewAngle, float alpha, float beta,
                                            int physicalMirrored);

    private native void nativeSetTargetBoundRegion(long wrapperAddr, float left, float top,
                                                   float right, float bottom);

    private native void nativeStartCalibration(long wrapperAddr, float x, float y, float W, float H,
                                               int calibMode, int samplePerPoint);

    private native void nativeStartCollectSamples(long wrapperAddr);

    private native void nativeStopCalibration(long wrapperAddr);

    private native void nativeSetCalibrationData(long wrapperAddr, double[] calibrationData);

    private native void nativeSetAttentionRegion(long wrapperAddr, float x, float y, float w, float h);

    private native float[] nativeGetAttentionRegion(long wrapperAddr);

    private native void nativeRemoveAttentionRegion(long wrapperAddr);

    private native void nativeSetAttentionInterval(long wrapperAddr, int ms);

    private native float nativeGetAttentionScore(long wrapperAddr);

    private native void nativeSetCallbackInterface(long wrapperAddr, JNICallbackDispatcher adapter);

    private native boolean nativeAddFrame(long wrapperAddr,
                                          long timestamp, byte[] frame, int width, int height, int format);

    private native int nativeGetAuthorizationResult(long wrapperAddr);

    public NativeWrapper(Context context, String sdkKey, @Nullable LibUserStatusOption userStatusOption,
                         @NonNull RectF targetBoundFullViewport, int outputFrequency, boolean darkModeMasking, @Nullable JNICallbackDispatcher adapter) {
        if (! isInitialized()) {
            /* Parse options when calling native init_wrapper. */
            int[] activatedStatusInIntType;
            // With no option object, no status is enabled and an empty array is sent.
            if (userStatusOption == null) {
                activatedStatusInIntType = new int[0];
            } else {
                // Codes are added in the fixed order attention, blink, drowsiness; for example,
                // useAll gives [1, 2, 3] and useBlink alone gives [2].
                List<Integer> activatedStatuses = new ArrayList<>();
                if (userStatusOption.isUseAttention()) {
                    activatedStatuses.add(LibUserStatusOption.UserStatus.STATUS_ATTENTION.getValue());
                }
                if (userStatusOption.isUseBlink()) {
                    activatedStatuses.add(LibUserStatusOption.UserStatus.STATUS_BLINK.getValue());
                }
                if (userStatusOption.isUseDrowsiness()) {
                    activatedStatuses.add(LibUserStatusOption.UserStatus.STATUS_DROWSINESS.getValue());
                }

                // The list is copied into a primitive array because the native init takes int[].
                activatedStatusInIntType = new int[activatedStatuses.size()];
                for (int i = 0; i < activatedStatuses.size(); i++) {
                    activatedStatusInIntType[i] = activatedStatuses.get(i);
                }
            }

            // A zero result means init failed; isInitialized then stays false and the target
            // region is not set.
            wrapperAddr = nativeInitWrapper(context, sdkKey, activatedStatusInIntType, outputFrequency, darkModeMasking, adapter);
            LibGazeLog.info(logTag, "native wrapper addr " + wrapperAddr);

            // The region needs both a nonzero handle and a tracker that native code reports as
            // ready.
            if (isInitialized() && isTrackerInitialized()) {
                setFullScreenROI(targetBoundFullViewport);
            }
        }
    }

    /**
     * Static and needs no handle, so it can be called before any wrapper exists.
     */
    public static float[] getDeviceParameters() {
        return nativeGetDeviceParameters();
    }

    /**
     * Only the first call after a successful init frees native memory; later calls see zero and do
     * nothing.
     */
    public void destroy() {
        if (isInitialized()) {
            nativeDeinitWrapper(wrapperAddr);
            wrapperAddr = 0;
        }
    }

    public boolean isInitialized() {
        return wrapperAddr != 0;
    }

    /**
     * Like the methods below, it passes wrapperAddr unchecked, so call it only between a
     * successful init and destroy.
     */
    public boolean isTrackerInitialized() {
        return nativeIsTrackerInitialized(wrapperAddr);
    }

    public void setFullScreenROI(RectF roiRect) {
        LibGazeLog.debug(logTag, "setFullScreenROI " + roiRect);
        // The same full-view rectangle also becomes the attention region, as x, y, width, height.
        nativeSetTargetBoundRegion(wrapperAddr, roiRect.left, roiRect.top, roiRect.right, roiRect.bottom);
        // The bound region takes right and bottom edges, while the attention region takes sizes.
        // For example, RectF(10, 20, 110, 220) gives bound 10, 20, 110, 220 and attention 10, 20,
        // 100, 200.
        nativeSetAttentionRegion(wrapperAddr, roiRect.left, roiRect.top, roiRect.width(), roiRect.height());
    }

    public void setTrackingFps(int outputFrequency) {
        nativeSetTrackingFps(wrapperAddr, outputFrequency);
    }

    /**
     * se_x and se_y reach native code as alpha and beta, and physicalOrientation reaches it as
     * physicalMirrored.
     */
    public void setCameraSpec(float horizontalViewAngle, float se_x, float se_y, int physicalOrientation) {
        nativeSetCameraSpec(wrapperAddr, horizontalViewAngle, se_x, se_y, physicalOrientation);
    }


    public void startCalibration(float centerX, float centerY, float w, float h, int calibMode, int samplePerPoint) {
        nativeStartCalibration(wrapperAddr, centerX, centerY, w, h, calibMode, samplePerPoint);
    }

    public void startCollectSamples() {
        nativeStartCollectSamples(wrapperAddr);
    }

    public void stopCalibration() {
        nativeStopCalibration(wrapperAddr);
    }

    public void setCalibrationData(double[] calibrationData) {
        nativeSetCalibrationData(wrapperAddr, calibrationData);
    }

    /**
     * Unlike setFullScreenROI, this changes only the attention region, and it takes width and
     * height rather than right and bottom.
     */
    public void setAttentionRegion(float x, float y, float width, float height) {
        nativeSetAttentionRegion(wrapperAddr, x, y, width, height);
    }

    public float[] getAttentionRegion() {
        return nativeGetAttentionRegion(wrapperAddr);
    }

    public void removeAttentionRegion() {
        nativeRemoveAttentionRegion(wrapperAddr);
    }

    public void setAttentionInterval(int ms) {
        nativeSetAttentionInterval(wrapperAddr, ms);
    }

    public float getAttentionScore() {
        return nativeGetAttentionScore(wrapperAddr);
    }

    public void setCallbackInterface(JNICallbackDispatcher adapter) {
        nativeSetCallbackInterface(wrapperAddr, adapter);
    }

    /**
     * The arguments line up with a VCImage: its buffer, width, height and ColorFormat code, such
     * as 2 for NV21.
     */
    public boolean addFrame(long timestampNs, byte[] imageBuffer, int width, int height, int format) {
        return nativeAddFrame(wrapperAddr, timestampNs, imageBuffer, width, height, format);
    }

    /**
     * Shifts the native result by 4 into the AUTH range of LibGazeInitializationErrorType; for
     * example, native 0 becomes 4 (AUTH_OK) and native 14 becomes 18 (AUTH_EXPIRE_KEY).
     */
    public int getAuthorizationResult() {
        return nativeGetAuthorizationResult(wrapperAddr) + 4;
    }
}
