/*
 * Stand-in for the maker's native library new_sdk, which can't be had here. SDKFactory loads it
 * and calls decrypt(srcPath, destPath) on the encrypted ex.bt asset; this stand-in decodes
 * nothing and answers -1, so SDKFactory goes on to load its dispatcher by class name.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_newsdk_base_SDKFactory_decrypt(JNIEnv *env, jclass cls, jstring srcPath, jstring destPath)
{
	return -1;
}
