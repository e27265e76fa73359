/*
 * Stand-in for the C++ game's JNI side (the game itself is not part of this project).
 * nativeIsDebug answers false and nativeIsLandScape true; every other native method records what
 * it was handed, under its own name, through Cocos2dxHelper.setStringForKey, arguments joined by '|'.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void record(JNIEnv *env, const char *name, const char *value) {
    jclass helper = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxHelper");
    jmethodID set = (*env)->GetStaticMethodID(env, helper, "setStringForKey",
                                              "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring text = (*env)->NewStringUTF(env, value);
    (*env)->CallStaticVoidMethod(env, helper, set, key, text);
}

/* Appends the strings, separated by '|', to buf; returns buf. */
static const char *join(JNIEnv *env, char *buf, size_t size, int count, jstring *values) {
    buf[0] = '\0';
    for (int i = 0; i < count; i++) {
        const char *utf = (*env)->GetStringUTFChars(env, values[i], NULL);
        if (i > 0) strncat(buf, "|", size - strlen(buf) - 1);
        strncat(buf, utf, size - strlen(buf) - 1);
        (*env)->ReleaseStringUTFChars(env, values[i], utf);
    }
    return buf;
}

static jstring number(JNIEnv *env, jint value) {
    char text[16];
    snprintf(text, sizeof text, "%d", (int) value);
    return (*env)->NewStringUTF(env, text);
}

static char buffer[65536];

#define RECORD_STRINGS(name, count, ...) do { \
        jstring values[] = { __VA_ARGS__ }; \
        record(env, name, join(env, buffer, sizeof buffer, count, values)); } while (0)

JNIEXPORT jboolean JNICALL Java_com_prilefen_cricket_AppActivity_nativeIsDebug(JNIEnv *env, jclass c) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_prilefen_cricket_AppActivity_nativeIsLandScape(JNIEnv *env, jclass c) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_prilefen_cricket_AppActivity_nativeOnSuccessfulLogin(JNIEnv *env, jclass c, jboolean result) {
    record(env, "nativeOnSuccessfulLogin", result ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_prilefen_cricket_AppActivity_nativeGPlayCallback(JNIEnv *env, jclass c, jstring data) {
    RECORD_STRINGS("nativeGPlayCallback", 1, data);
}

JNIEXPORT void JNICALL Java_com_prilefen_cricket_AppActivity_nativeSetCurrentNetwork(JNIEnv *env, jclass c, jstring type) {
    RECORD_STRINGS("nativeSetCurrentNetwork", 1, type);
}

JNIEXPORT void JNICALL Java_com_prilefen_cricket_AppActivity_nativeOnPushNotifAction(JNIEnv *env, jobject self, jint source, jstring extra) {
    RECORD_STRINGS("nativeOnPushNotifAction", 2, number(env, source), extra);
}

JNIEXPORT void JNICALL Java_com_prilefen_cricket_AppActivity_nativeStatsCount(JNIEnv *env, jclass c, jstring response,
        jint forcePush, jstring kingdom, jstring phylum, jstring eclass, jstring order, jstring family) {
    RECORD_STRINGS("nativeStatsCount", 7, response, number(env, forcePush), kingdom, phylum, eclass, order, family);
}

JNIEXPORT void JNICALL Java_com_prilefen_cricket_AppActivity_nativePurchaseCallback(JNIEnv *env, jclass c, jstring status,
        jstring sku, jstring data, jstring signature, jstring orderId) {
    RECORD_STRINGS("nativePurchaseCallback", 5, status, sku, data, signature, orderId);
}

JNIEXPORT void JNICALL Java_com_prilefen_cricket_FacebookInterface_nativeSetAppFriends(JNIEnv *env, jclass c, jstring data) {
    RECORD_STRINGS("nativeSetAppFriends", 1, data);
}

JNIEXPORT void JNICALL Java_com_prilefen_cricket_FacebookInterface_nativeSetInvitableFriends(JNIEnv *env, jclass c, jstring data) {
    RECORD_STRINGS("nativeSetInvitableFriends", 1, data);
}
