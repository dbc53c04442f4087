/*
 * Stand-in for the native library hello-jni-parse, which BLEstr loads for its UUID getters and
 * which is not part of this project. Each getter answers a made-up placeholder UUID, distinct from
 * the others; none is the device's.
 */
#include <jni.h>

#define UUID_GETTER(name, uuid) \
	JNIEXPORT jstring JNICALL Java_com_zendatro_bleutil_BLEstr_##name(JNIEnv *env, jclass cls) \
	{ return (*env)->NewStringUTF(env, uuid); }

UUID_GETTER(getServiceUUID, "12345678-0000-4000-8000-000000000001")
UUID_GETTER(getBattUUID, "12345678-0000-4000-8000-000000000002")
UUID_GETTER(getTempUUID, "12345678-0000-4000-8000-000000000003")
UUID_GETTER(getBattMeasUUID, "12345678-0000-4000-8000-000000000004")
UUID_GETTER(getTempMeasUUID, "12345678-0000-4000-8000-000000000005")
UUID_GETTER(getQRCodeServiceUUID, "12345678-0000-4000-8000-000000000006")
UUID_GETTER(getConnConfirmUUID, "12345678-0000-4000-8000-000000000007")
UUID_GETTER(getReadQRCodeUUID, "12345678-0000-4000-8000-000000000008")
