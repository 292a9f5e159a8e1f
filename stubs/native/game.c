/*
 * Stand-in for the native game engine (libgame.so), which is not part of this project: every
 * native method that EngineActivity, GameRenderer and GameSurfaceView declare is here, and each
 * one only logs its name and arguments through android.util.Log.i with the tag "game".
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "game");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf; null becomes "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) {
        snprintf(buf, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return buf;
}

#define ENGINE(name) JNICALL Java_com_ralsaro_engine_EngineActivity_##name
#define NO_ARGS(cls, name) \
    JNIEXPORT void JNICALL Java_com_ralsaro_engine_##cls##_##name(JNIEnv *env, jclass c) { logCall(env, #name); }

NO_ARGS(EngineActivity, nativeAdSucceeded)
NO_ARGS(EngineActivity, nativeAdFailed)
NO_ARGS(EngineActivity, nativeAdDismissed)
NO_ARGS(EngineActivity, nativeAdVideoCached)
NO_ARGS(EngineActivity, nativeAdVideoCanceled)
NO_ARGS(EngineActivity, nativeAdVideoShown)
NO_ARGS(EngineActivity, nativeFbDidLogin)
NO_ARGS(EngineActivity, nativeFbDidLogout)
NO_ARGS(EngineActivity, nativeFbDidNotLogin)
NO_ARGS(EngineActivity, nativePlayerAuthorized)
NO_ARGS(EngineActivity, nativeStart)
NO_ARGS(EngineActivity, nativeStop)
NO_ARGS(EngineActivity, nativeDestroy)
NO_ARGS(GameRenderer, nativeRender)
NO_ARGS(GameRenderer, nativeReloadGLResources)

static void logNameAndNumber(JNIEnv *env, const char *call, jstring name, jint number)
{
    char buf[512], line[600];
    snprintf(line, sizeof line, "%s %s %d", call, text(env, name, buf, sizeof buf), (int) number);
    logCall(env, line);
}

JNIEXPORT void ENGINE(nativePurchaseSucceeded)(JNIEnv *env, jclass c, jstring name, jint type)
{
    logNameAndNumber(env, "nativePurchaseSucceeded", name, type);
}

JNIEXPORT void ENGINE(nativePurchaseFailed)(JNIEnv *env, jclass c, jstring name, jint err)
{
    logNameAndNumber(env, "nativePurchaseFailed", name, err);
}

static void logNumber(JNIEnv *env, const char *call, jint number)
{
    char line[128];
    snprintf(line, sizeof line, "%s %d", call, (int) number);
    logCall(env, line);
}

JNIEXPORT void ENGINE(nativeRestoreSucceeded)(JNIEnv *env, jclass c, jint num)
{
    logNumber(env, "nativeRestoreSucceeded", num);
}

JNIEXPORT void ENGINE(nativeRestoreFailed)(JNIEnv *env, jclass c, jint err)
{
    logNumber(env, "nativeRestoreFailed", err);
}

JNIEXPORT void JNICALL Java_com_ralsaro_engine_GameRenderer_nativeInit(JNIEnv *env, jclass c,
        jstring apk, jstring data, jstring obb, jobject assets)
{
    char a[512], d[512], o[512], line[1600];
    snprintf(line, sizeof line, "nativeInit %s %s %s assets=%s", text(env, apk, a, sizeof a),
             text(env, data, d, sizeof d), text(env, obb, o, sizeof o), assets != NULL ? "yes" : "no");
    logCall(env, line);
}

JNIEXPORT void JNICALL Java_com_ralsaro_engine_GameRenderer_nativeResize(JNIEnv *env, jclass c, jint w, jint h)
{
    char line[128];
    snprintf(line, sizeof line, "nativeResize %d %d", (int) w, (int) h);
    logCall(env, line);
}

JNIEXPORT void JNICALL Java_com_ralsaro_engine_GameSurfaceView_nativeTouch(JNIEnv *env, jclass c,
        jint id, jbyte phase, jfloat x, jfloat y, jbyte padding)
{
    char line[160];
    snprintf(line, sizeof line, "nativeTouch %d %d %.1f %.1f", (int) id, (int) phase, (double) x, (double) y);
    logCall(env, line);
}

JNIEXPORT void JNICALL Java_com_ralsaro_engine_GameSurfaceView_nativeKey(JNIEnv *env, jclass c, jboolean up, jint keyCode)
{
    char line[128];
    snprintf(line, sizeof line, "nativeKey %s %d", up ? "up" : "down", (int) keyCode);
    logCall(env, line);
}
