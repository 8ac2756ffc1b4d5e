/*
 * Stand-in for native-lib, the maker's closed native library, which is not to be had here.
 *
 * Converter half (NativeImageConverter): real work. It repacks a YUV 4:2:0 frame whose planes are
 * laid one after another in the array, each with its own row and pixel stride, into NV21.
 *
 * Tracker half (NativeWrapper): a plain stand-in for the gaze tracking engine. It keeps the
 * settings it is given and answers from them; it estimates no gaze, so the attention score is 0
 * and no callback is ever made. Its licence check always refuses.
 *
 * Every function treats address 0 as "nothing there": it returns false, 0 or an empty array.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PTR(type, addr) ((type *) (intptr_t) (addr))

/* ---- Converter ---- */

/* Keeps one scratch frame, grown as needed, for the repack. */
typedef struct {
    jbyte *scratch;
    jint scratchSize;
} Converter;

JNIEXPORT jlong JNICALL
Java_camp_visual_libgaze_image_jni_NativeImageConverter_nativeInitConverter(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Converter));
}

JNIEXPORT jboolean JNICALL
Java_camp_visual_libgaze_image_jni_NativeImageConverter_nativeDeinitConverter(JNIEnv *env, jobject self,
                                                                              jlong converterAddr) {
    Converter *converter = PTR(Converter, converterAddr);
    if (converter == NULL) return JNI_FALSE;
    free(converter->scratch);
    free(converter);
    return JNI_TRUE;
}

/* Whether a plane of the given size holds rows x cols samples at these strides. */
static int planeFits(jint size, jint rows, jint cols, jint rowStride, jint pixelStride) {
    if (rowStride <= 0 || pixelStride <= 0) return 0;
    return (int64_t) (rows - 1) * rowStride + (int64_t) (cols - 1) * pixelStride + 1 <= size;
}

JNIEXPORT jboolean JNICALL
Java_camp_visual_libgaze_image_jni_NativeImageConverter_nativeYUV420ToNV21(
        JNIEnv *env, jobject self, jlong converterAddr, jbyteArray data, jint width, jint height,
        jint yRowStride, jint uRowStride, jint vRowStride, jint yPixelStride, jint uPixelStride,
        jint vPixelStride, jint yBuffSize, jint uBuffSize, jint vBuffSize) {
    Converter *converter = PTR(Converter, converterAddr);
    if (converter == NULL || data == NULL || width < 2 || height < 2) return JNI_FALSE;
    jint chromaWidth = width / 2, chromaHeight = height / 2;
    jint outSize = width * height + chromaWidth * chromaHeight * 2;
    jint inSize = (*env)->GetArrayLength(env, data);
    if (yBuffSize < 0 || uBuffSize < 0 || vBuffSize < 0
        || (int64_t) yBuffSize + uBuffSize + vBuffSize > inSize || outSize > inSize
        || !planeFits(yBuffSize, height, width, yRowStride, yPixelStride)
        || !planeFits(uBuffSize, chromaHeight, chromaWidth, uRowStride, uPixelStride)
        || !planeFits(vBuffSize, chromaHeight, chromaWidth, vRowStride, vPixelStride)) {
        return JNI_FALSE;
    }

    if (converter->scratchSize < outSize) {
        jbyte *grown = realloc(converter->scratch, outSize);
        if (grown == NULL) return JNI_FALSE;
        converter->scratch = grown;
        converter->scratchSize = outSize;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    if (in == NULL) return JNI_FALSE;
    jbyte *out = converter->scratch;
    const jbyte *y = in, *u = in + yBuffSize, *v = in + yBuffSize + uBuffSize;
    jbyte *vu = out + width * height;
    for (jint row = 0; row < height; row++) {
        for (jint col = 0; col < width; col++) {
            out[row * width + col] = y[row * yRowStride + col * yPixelStride];
        }
    }
    for (jint row = 0; row < chromaHeight; row++) {
        for (jint col = 0; col < chromaWidth; col++) {
            *vu++ = v[row * vRowStride + col * vPixelStride];
            *vu++ = u[row * uRowStride + col * uPixelStride];
        }
    }
    memcpy(in, out, outSize);
    (*env)->ReleaseByteArrayElements(env, data, in, 0);
    return JNI_TRUE;
}

/* ---- Tracker ---- */

typedef struct {
    jint *statuses;
    jsize statusCount;
    jint fps;
    jboolean darkModeMasking;
    jobject dispatcher;
    jfloat targetBound[4];
    jfloat attentionRegion[4];
    jboolean hasAttentionRegion;
    jint attentionIntervalMs;
    jfloat cameraSpec[3];
    jint physicalMirrored;
    jfloat calibrationArea[4];
    jint calibrationMode;
    jint samplesPerPoint;
    jboolean calibrating;
    jboolean collectingSamples;
    jdouble *calibrationData;
    jsize calibrationDataCount;
} Wrapper;

#define WRAPPER_METHOD(name) Java_camp_visual_libgaze_jni_NativeWrapper_##name

static void setDispatcher(JNIEnv *env, Wrapper *wrapper, jobject adapter) {
    if (wrapper->dispatcher != NULL) (*env)->DeleteGlobalRef(env, wrapper->dispatcher);
    wrapper->dispatcher = adapter != NULL ? (*env)->NewGlobalRef(env, adapter) : NULL;
}

JNIEXPORT jlong JNICALL
WRAPPER_METHOD(nativeInitWrapper)(JNIEnv *env, jobject self, jobject context, jstring sdkKey,
                                  jintArray activatedStatus, jint outputFrequency,
                                  jboolean darkModeMasking, jobject adapter) {
    Wrapper *wrapper = calloc(1, sizeof(Wrapper));
    if (wrapper == NULL) return 0;
    if (activatedStatus != NULL) {
        wrapper->statusCount = (*env)->GetArrayLength(env, activatedStatus);
        wrapper->statuses = calloc(wrapper->statusCount + 1, sizeof(jint));
        (*env)->GetIntArrayRegion(env, activatedStatus, 0, wrapper->statusCount, wrapper->statuses);
    }
    wrapper->fps = outputFrequency;
    wrapper->darkModeMasking = darkModeMasking;
    setDispatcher(env, wrapper, adapter);
    return (jlong) (intptr_t) wrapper;
}

JNIEXPORT jboolean JNICALL
WRAPPER_METHOD(nativeDeinitWrapper)(JNIEnv *env, jobject self, jlong wrapperAddr) {
    Wrapper *wrapper = PTR(Wrapper, wrapperAddr);
    if (wrapper == NULL) return JNI_FALSE;
    setDispatcher(env, wrapper, NULL);
    free(wrapper->statuses);
    free(wrapper->calibrationData);
    free(wrapper);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
WRAPPER_METHOD(nativeIsTrackerInitialized)(JNIEnv *env, jobject self, jlong wrapperAddr) {
    return wrapperAddr != 0;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeSetTrackingFps)(JNIEnv *env, jobject self, jlong wrapperAddr, jint fps) {
    if (wrapperAddr != 0) PTR(Wrapper, wrapperAddr)->fps = fps;
}

/* No device table: no parameters are known for any device. */
JNIEXPORT jfloatArray JNICALL
WRAPPER_METHOD(nativeGetDeviceParameters)(JNIEnv *env, jclass type) {
    return (*env)->NewFloatArray(env, 0);
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeSetCameraSpec)(JNIEnv *env, jobject self, jlong wrapperAddr, jfloat horizontalViewAngle,
                                    jfloat alpha, jfloat beta, jint physicalMirrored) {
    Wrapper *wrapper = PTR(Wrapper, wrapperAddr);
    if (wrapper == NULL) return;
    wrapper->cameraSpec[0] = horizontalViewAngle;
    wrapper->cameraSpec[1] = alpha;
    wrapper->cameraSpec[2] = beta;
    wrapper->physicalMirrored = physicalMirrored;
}

static void setFour(jfloat *to, jfloat a, jfloat b, jfloat c, jfloat d) {
    to[0] = a;
    to[1] = b;
    to[2] = c;
    to[3] = d;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeSetTargetBoundRegion)(JNIEnv *env, jobject self, jlong wrapperAddr, jfloat left, jfloat top,
                                           jfloat right, jfloat bottom) {
    if (wrapperAddr != 0) setFour(PTR(Wrapper, wrapperAddr)->targetBound, left, top, right, bottom);
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeStartCalibration)(JNIEnv *env, jobject self, jlong wrapperAddr, jfloat x, jfloat y,
                                       jfloat w, jfloat h, jint calibMode, jint samplePerPoint) {
    Wrapper *wrapper = PTR(Wrapper, wrapperAddr);
    if (wrapper == NULL) return;
    setFour(wrapper->calibrationArea, x, y, w, h);
    wrapper->calibrationMode = calibMode;
    wrapper->samplesPerPoint = samplePerPoint;
    wrapper->calibrating = JNI_TRUE;
    wrapper->collectingSamples = JNI_FALSE;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeStartCollectSamples)(JNIEnv *env, jobject self, jlong wrapperAddr) {
    Wrapper *wrapper = PTR(Wrapper, wrapperAddr);
    if (wrapper != NULL && wrapper->calibrating) wrapper->collectingSamples = JNI_TRUE;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeStopCalibration)(JNIEnv *env, jobject self, jlong wrapperAddr) {
    Wrapper *wrapper = PTR(Wrapper, wrapperAddr);
    if (wrapper == NULL) return;
    wrapper->calibrating = JNI_FALSE;
    wrapper->collectingSamples = JNI_FALSE;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeSetCalibrationData)(JNIEnv *env, jobject self, jlong wrapperAddr, jdoubleArray calibrationData) {
    Wrapper *wrapper = PTR(Wrapper, wrapperAddr);
    if (wrapper == NULL) return;
    free(wrapper->calibrationData);
    wrapper->calibrationData = NULL;
    wrapper->calibrationDataCount = 0;
    if (calibrationData == NULL) return;
    jsize count = (*env)->GetArrayLength(env, calibrationData);
    wrapper->calibrationData = malloc((count + 1) * sizeof(jdouble));
    if (wrapper->calibrationData == NULL) return;
    (*env)->GetDoubleArrayRegion(env, calibrationData, 0, count, wrapper->calibrationData);
    wrapper->calibrationDataCount = count;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeSetAttentionRegion)(JNIEnv *env, jobject self, jlong wrapperAddr, jfloat x, jfloat y,
                                         jfloat w, jfloat h) {
    Wrapper *wrapper = PTR(Wrapper, wrapperAddr);
    if (wrapper == NULL) return;
    setFour(wrapper->attentionRegion, x, y, w, h);
    wrapper->hasAttentionRegion = JNI_TRUE;
}

JNIEXPORT jfloatArray JNICALL
WRAPPER_METHOD(nativeGetAttentionRegion)(JNIEnv *env, jobject self, jlong wrapperAddr) {
    Wrapper *wrapper = PTR(Wrapper, wrapperAddr);
    jsize count = wrapper != NULL && wrapper->hasAttentionRegion ? 4 : 0;
    jfloatArray region = (*env)->NewFloatArray(env, count);
    if (region != NULL && count > 0) (*env)->SetFloatArrayRegion(env, region, 0, count, wrapper->attentionRegion);
    return region;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeRemoveAttentionRegion)(JNIEnv *env, jobject self, jlong wrapperAddr) {
    if (wrapperAddr != 0) PTR(Wrapper, wrapperAddr)->hasAttentionRegion = JNI_FALSE;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeSetAttentionInterval)(JNIEnv *env, jobject self, jlong wrapperAddr, jint ms) {
    if (wrapperAddr != 0) PTR(Wrapper, wrapperAddr)->attentionIntervalMs = ms;
}

/* No gaze is estimated, so no attention is ever measured. */
JNIEXPORT jfloat JNICALL
WRAPPER_METHOD(nativeGetAttentionScore)(JNIEnv *env, jobject self, jlong wrapperAddr) {
    return 0.0f;
}

JNIEXPORT void JNICALL
WRAPPER_METHOD(nativeSetCallbackInterface)(JNIEnv *env, jobject self, jlong wrapperAddr, jobject adapter) {
    if (wrapperAddr != 0) setDispatcher(env, PTR(Wrapper, wrapperAddr), adapter);
}

/* Accepts a frame when the buffer holds a whole frame of that size and color format code. */
JNIEXPORT jboolean JNICALL
WRAPPER_METHOD(nativeAddFrame)(JNIEnv *env, jobject self, jlong wrapperAddr, jlong timestamp, jbyteArray frame,
                               jint width, jint height, jint format) {
    if (wrapperAddr == 0 || frame == NULL || width <= 0 || height <= 0) return JNI_FALSE;
    int64_t pixels = (int64_t) width * height, needed;
    switch (format) {
        case 1: /* NV12 */
        case 2: /* NV21 */
            needed = pixels * 3 / 2;
            break;
        case 3: /* RGB */
            needed = pixels * 3;
            break;
        case 4: /* BGRA */
            needed = pixels * 4;
            break;
        default:
            return JNI_FALSE;
    }
    return (*env)->GetArrayLength(env, frame) >= needed;
}

/*
 * The licence server is not rebuilt: this check always refuses, whatever the key or address.
 * 1 is mapped to AUTH_INVALID_KEY on the Java side.
 */
JNIEXPORT jint JNICALL
WRAPPER_METHOD(nativeGetAuthorizationResult)(JNIEnv *env, jobject self, jlong wrapperAddr) {
    return 1;
}
