/*
 * Stand-in for the studio's native (C++) game: implements every native method of the Android layer
 * by handing the call, its name and its boxed arguments, to the Java recorder stubs.NativeGame.
 * Types: I int, J long, O object (strings and arrays as they are).
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

static jobject box(JNIEnv *env, const char *class_name, const char *sig, ...)
{
	va_list ap;
	jclass cls = (*env)->FindClass(env, class_name);
	jmethodID value_of = (*env)->GetStaticMethodID(env, cls, "valueOf", sig);
	va_start(ap, sig);
	jobject boxed = (*env)->CallStaticObjectMethodV(env, cls, value_of, ap);
	va_end(ap);
	return boxed;
}

static jobject record(JNIEnv *env, const char *name, const char *types, ...)
{
	va_list ap;
	jsize count = (jsize)strlen(types);
	jobjectArray args = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
	va_start(ap, types);
	for (jsize i = 0; i < count; i++) {
		jobject arg;
		if (types[i] == 'I')
			arg = box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", va_arg(ap, jint));
		else if (types[i] == 'J')
			arg = box(env, "java/lang/Long", "(J)Ljava/lang/Long;", va_arg(ap, jlong));
		else
			arg = va_arg(ap, jobject);
		(*env)->SetObjectArrayElement(env, args, i, arg);
	}
	va_end(ap);
	jclass recorder = (*env)->FindClass(env, "stubs/NativeGame");
	jmethodID method = (*env)->GetStaticMethodID(env, recorder, "record",
		"(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
	return (*env)->CallStaticObjectMethod(env, recorder, method, (*env)->NewStringUTF(env, name), args);
}

static jboolean record_boolean(JNIEnv *env, const char *name, const char *types, jobject arg)
{
	jobject answer = record(env, name, types, arg);
	jmethodID value = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Boolean"), "booleanValue", "()Z");
	return (*env)->CallBooleanMethod(env, answer, value);
}

#define NATIVE(type, cls, name) JNIEXPORT type JNICALL Java_com_talmezo_common_##cls##_##name

/* AdModule */
NATIVE(void, AdModule, adFailedToReceive)(JNIEnv *e, jobject o, jint reason, jstring text) { record(e, "adFailedToReceive", "IO", reason, text); }
NATIVE(void, AdModule, adReceivedSuccessfully)(JNIEnv *e, jobject o, jint viewType) { record(e, "adReceivedSuccessfully", "I", viewType); }
NATIVE(void, AdModule, vungleAdWatchedSuccessfully)(JNIEnv *e, jobject o) { record(e, "vungleAdWatchedSuccessfully", ""); }

/* KaniAds2 */
NATIVE(void, KaniAds2, clearCurrentlyVisibleAdList)(JNIEnv *e, jobject o) { record(e, "clearCurrentlyVisibleAdList", ""); }
NATIVE(void, KaniAds2, showAdWithId)(JNIEnv *e, jobject o, jint id) { record(e, "showAdWithId", "I", id); }
NATIVE(void, KaniAds2, adDataAcquired)(JNIEnv *e, jobject o, jint id, jstring marketUrl, jbyteArray data, jint length)
{ record(e, "adDataAcquired", "IOOI", id, marketUrl, data, length); }
NATIVE(jboolean, KaniAds2, isAdWithIdAlreadyDownloaded)(JNIEnv *e, jobject o, jint id)
{ return record_boolean(e, "isAdWithIdAlreadyDownloaded", "O", box(e, "java/lang/Integer", "(I)Ljava/lang/Integer;", id)); }

/* KaniBillingListener */
NATIVE(void, KaniBillingListener, onPurchaseStateChangeNATIVE)(JNIEnv *e, jobject o, jint state, jstring id, jint quantity,
	jlong time, jstring payload, jstring transaction)
{ record(e, "onPurchaseStateChangeNATIVE", "IOIJOO", state, id, quantity, time, payload, transaction); }
NATIVE(void, KaniBillingListener, setPriceAsStringNATIVE)(JNIEnv *e, jobject o, jstring id, jstring price)
{ record(e, "setPriceAsStringNATIVE", "OO", id, price); }
NATIVE(jobjectArray, KaniBillingListener, getBillingIDsNATIVE)(JNIEnv *e, jobject o) { return record(e, "getBillingIDsNATIVE", ""); }
NATIVE(jboolean, KaniBillingListener, isPermanentItemNATIVE)(JNIEnv *e, jobject o, jstring item)
{ return record_boolean(e, "isPermanentItemNATIVE", "O", item); }

/* KaniFacebook */
NATIVE(void, KaniFacebook, stateChanged)(JNIEnv *e, jobject o, jint state) { record(e, "stateChanged", "I", state); }
NATIVE(void, KaniFacebook, actionComplete)(JNIEnv *e, jobject o, jint action) { record(e, "actionComplete", "I", action); }
NATIVE(void, KaniFacebook, actionCompleteWithUserdata)(JNIEnv *e, jobject o, jint action, jint users)
{ record(e, "actionCompleteWithUserdata", "II", action, users); }

/* KaniTapJoy */
NATIVE(void, KaniTapJoy, getCurrentPointsReceived)(JNIEnv *e, jobject o, jstring currency, jint total)
{ record(e, "getCurrentPointsReceived", "OI", currency, total); }
NATIVE(void, KaniTapJoy, getCurrentPointsFailed)(JNIEnv *e, jobject o, jstring message) { record(e, "getCurrentPointsFailed", "O", message); }
NATIVE(void, KaniTapJoy, spendPointsSucceeded)(JNIEnv *e, jobject o) { record(e, "spendPointsSucceeded", ""); }
NATIVE(void, KaniTapJoy, spendPointsFailed)(JNIEnv *e, jobject o, jstring message) { record(e, "spendPointsFailed", "O", message); }
