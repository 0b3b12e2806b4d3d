/*
 * libJiLockerUtils: the request/response cipher of JiApplication.doEncrypt/doDecrypt.
 * A repeating XOR of the data with the key; the server keeps the same cipher.
 * The other natives of JiApplication have no caller and stay unimplemented.
 */
#include <jni.h>
#include <stdlib.h>

static jbyteArray xorWithKey(JNIEnv *env, jbyteArray data, jbyteArray key) {
    if (data == NULL || key == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, data);
    jsize keyLen = (*env)->GetArrayLength(env, key);
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out == NULL || len == 0) {
        return out;
    }
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    jbyte *res = malloc(len);
    for (jsize i = 0; i < len; i++) {
        res[i] = keyLen > 0 ? (jbyte) (buf[i] ^ k[i % keyLen]) : buf[i];
    }
    (*env)->SetByteArrayRegion(env, out, 0, len, res);
    free(res);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_ralvarix_jilocker_JiApplication_doEncrypt(JNIEnv *env, jobject thiz, jbyteArray data, jbyteArray key) {
    return xorWithKey(env, data, key);
}

JNIEXPORT jbyteArray JNICALL
Java_com_ralvarix_jilocker_JiApplication_doDecrypt(JNIEnv *env, jobject thiz, jbyteArray data, jbyteArray key) {
    return xorWithKey(env, data, key);
}
