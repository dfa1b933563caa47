/* Stand-in for native-lib-main: DataParser's base URL, file URL and app key, read from the
   Java system properties school.baseUrl, school.fileUrl and school.appKey (empty when unset). */
#include <jni.h>

static jstring setting(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name),
                                                    (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_org_welvoria_school_controller_core_DataParser_getBaseUrl(JNIEnv *env, jobject self) {
    return setting(env, "school.baseUrl");
}

JNIEXPORT jstring JNICALL Java_org_welvoria_school_controller_core_DataParser_getFile(JNIEnv *env, jobject self) {
    return setting(env, "school.fileUrl");
}

JNIEXPORT jstring JNICALL Java_org_welvoria_school_controller_core_DataParser_getAppKey(JNIEnv *env, jobject self) {
    return setting(env, "school.appKey");
}
