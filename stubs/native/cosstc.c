/*
 * Stand-in for the native SIP tunnel library "cosstc", which can't be had: a plain JNI library
 * behind com.elnebex.siphone.Cosstc. It keeps the configuration values by id and the connect
 * state that create, start, stop and reset move; https answers with a reply that names the
 * command; log prints. No tunnel is opened.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CFG_COUNT 32
#define CFG_CONNECTMODE 1
#define CFG_STSIP 2
#define CFG_STCPORT 3
#define GET_CONNECTMODE 1
#define GET_CONNECTSTATE 2
#define GET_CONNECTQOS 3
#define CONNECTSTATE_DISCONNECT 0
#define CONNECTSTATE_CONNECTED 1

static char *config[CFG_COUNT];
static int created = 0;
static int started = 0;

static const char *value(int id) {
    return id >= 0 && id < CFG_COUNT && config[id] != NULL ? config[id] : "";
}

JNIEXPORT jint JNICALL Java_com_elnebex_siphone_Cosstc_set(JNIEnv *env, jclass cls, jlong ref, jint id, jstring text) {
    if (id < 0 || id >= CFG_COUNT || text == NULL) {
        return -1;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    free(config[id]);
    config[id] = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_elnebex_siphone_Cosstc_get(JNIEnv *env, jclass cls, jlong ref, jint index) {
    switch (index) {
    case GET_CONNECTMODE:
        return atoi(value(CFG_CONNECTMODE));
    case GET_CONNECTSTATE:
        return started ? CONNECTSTATE_CONNECTED : CONNECTSTATE_DISCONNECT;
    case GET_CONNECTQOS:
        return started ? 100 : 0;
    default:
        return -1;
    }
}

JNIEXPORT jint JNICALL Java_com_elnebex_siphone_Cosstc_create(JNIEnv *env, jclass cls, jlong ref) {
    created = 1;
    started = 0;
    return 0;
}

/* Starts only once created and given a tunnel server and a local port. */
JNIEXPORT jint JNICALL Java_com_elnebex_siphone_Cosstc_start(JNIEnv *env, jclass cls, jlong ref) {
    if (!created || value(CFG_STSIP)[0] == '\0' || atoi(value(CFG_STCPORT)) <= 0) {
        return -1;
    }
    started = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_elnebex_siphone_Cosstc_stop(JNIEnv *env, jclass cls, jlong ref) {
    started = 0;
}

JNIEXPORT jint JNICALL Java_com_elnebex_siphone_Cosstc_reset(JNIEnv *env, jclass cls, jlong ref, jboolean registerNow) {
    if (!created) {
        return -1;
    }
    started = registerNow ? 1 : 0;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_elnebex_siphone_Cosstc_https(JNIEnv *env, jclass cls, jlong ref, jstring command) {
    const char *chars = (*env)->GetStringUTFChars(env, command, NULL);
    char reply[1024];
    snprintf(reply, sizeof reply, "OK %s", chars);
    (*env)->ReleaseStringUTFChars(env, command, chars);
    return (*env)->NewStringUTF(env, reply);
}

JNIEXPORT void JNICALL Java_com_elnebex_siphone_Cosstc_log(JNIEnv *env, jclass cls, jlong ref, jstring tag, jint level, jint mmt, jint nwkaddr, jstring text) {
    const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
    const char *v = (*env)->GetStringUTFChars(env, text, NULL);
    printf("[cosstc] %s %d %d %d %s\n", t, level, mmt, nwkaddr, v);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, tag, t);
    (*env)->ReleaseStringUTFChars(env, text, v);
}
