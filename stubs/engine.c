/*
 * Stand-in for the game's native engine (libgame.so), which is not part of this repository.
 * It implements every native method that the Java and Kotlin code declare, plainly: each call is
 * logged through android.util.Log (tag "Engine") and returns a neutral value; isCheatsOn answers
 * the system property engine.cheats (default false), as a debug build of the engine would. It
 * draws nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *fmt, ...) {
    char buf[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) { (*env)->ExceptionClear(env); fprintf(stderr, "Engine: %s\n", buf); return; }
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, buf));
}

static const char *str(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) return "null";
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

#define GAME(name) JNIEXPORT void JNICALL Java_com_quanevo_bfg_placeholder_GameCoreLib_##name
#define HELPER(name) JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_##name(JNIEnv *env, jobject self) { logCall(env, #name); }
#define CLUB(name) JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_##name(JNIEnv *env, jobject self) { logCall(env, #name); }

GAME(init)(JNIEnv *env, jclass c, jstring res, jstring lib, jint w, jint h) {
    char a[256], b[256];
    logCall(env, "init %s %s %d %d", str(env, res, a, sizeof a), str(env, lib, b, sizeof b), w, h);
}
GAME(render)(JNIEnv *env, jclass c) { logCall(env, "render"); }
GAME(onSurfaceCreated)(JNIEnv *env, jclass c) { logCall(env, "onSurfaceCreated"); }
GAME(onSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h) { logCall(env, "onSurfaceChanged %d %d", w, h); }
GAME(onInputEvent)(JNIEnv *env, jclass c, jint id, jint action, jint sx, jint sy, jint x, jint y, jint key) {
    logCall(env, "onInputEvent %d %d %d %d %d %d %d", id, action, sx, sy, x, y, key);
}
GAME(onInputEventForce)(JNIEnv *env, jclass c, jint id, jint event) { logCall(env, "onInputEventForce %d %d", id, event); }
GAME(onInputMultitouchEvent)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e, jint f, jint g, jint h, jint i) {
    logCall(env, "onInputMultitouchEvent %d %d %d %d %d %d %d %d", a, b, d, e, f, g, h, i);
}
GAME(onMessage)(JNIEnv *env, jclass c, jint id, jstring p1, jstring p2) {
    char a[256], b[256];
    logCall(env, "onMessage %d %s %s", id, str(env, p1, a, sizeof a), str(env, p2, b, sizeof b));
}

HELPER(sendLocalBallanceCallback)
HELPER(onInitDCClub)
HELPER(onDominiClubInfoUpdatedInternal)
HELPER(addResCallback)
HELPER(subResCallback)

CLUB(onDominiClubClosedCallback)
CLUB(onLoginCallback)
JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_onRegistrationCallback(JNIEnv *env, jobject self, jint type, jboolean consent) {
    logCall(env, "onRegistrationCallback %d %d", type, consent);
}
JNIEXPORT jboolean JNICALL Java_com_quanevo_dominiclub_DCActivity_isCheatsOn(JNIEnv *env, jobject self) {
    logCall(env, "isCheatsOn");
    jclass b = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID get = (*env)->GetStaticMethodID(env, b, "getBoolean", "(Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, b, get, (*env)->NewStringUTF(env, "engine.cheats"));
}
