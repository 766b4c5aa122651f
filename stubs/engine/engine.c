/*
 * Stand-in for the game engine's native library (libmolevillage.so): implements each native
 * callback of AndroidControl and PaymentModule by printing its name and arguments through Java's
 * System.out, so a run shows what the engine was handed.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	char *buf = malloc(n + 1);
	va_start(ap, fmt);
	vsnprintf(buf, n + 1, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	jstring s = (*env)->NewStringUTF(env, buf);
	(*env)->CallVoidMethod(env, out, println, s);
	(*env)->DeleteLocalRef(env, s);
	free(buf);
}

/* Modified UTF-8 of a Java String, "null" for null; release with done() */
static const char *chars(JNIEnv *env, jstring s)
{
	return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void done(JNIEnv *env, jstring s, const char *c)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static jobject field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig));
}

static jint intField(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static jdouble doubleField(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "D"));
}

JNIEXPORT void JNICALL Java_com_qualelio_molevillage_AndroidControl_nativeOnMusicCompletion(JNIEnv *env, jclass c)
{
	say(env, "[engine] nativeOnMusicCompletion()");
}

JNIEXPORT void JNICALL Java_com_qualelio_molevillage_AndroidControl_nativeDialogNegativeClick(JNIEnv *env, jclass c, jint tag)
{
	say(env, "[engine] nativeDialogNegativeClick(tag=%d)", tag);
}

JNIEXPORT void JNICALL Java_com_qualelio_molevillage_AndroidControl_nativeDialogPositiveClick(JNIEnv *env, jclass c, jint tag)
{
	say(env, "[engine] nativeDialogPositiveClick(tag=%d)", tag);
}

JNIEXPORT void JNICALL Java_com_qualelio_molevillage_AndroidControl_nativeOnTakeScreenshotCompleted(JNIEnv *env, jclass c, jstring path)
{
	const char *p = chars(env, path);
	say(env, "[engine] nativeOnTakeScreenshotCompleted(picturePath=%s)", p);
	done(env, path, p);
}

JNIEXPORT void JNICALL Java_com_qualelio_molevillage_AndroidControl_nativeOnEditorAction(JNIEnv *env, jclass c, jint tag)
{
	say(env, "[engine] nativeOnEditorAction(tag=%d)", tag);
}

JNIEXPORT void JNICALL Java_com_qualelio_molevillage_PaymentModule_nativeOnPaymentResult(JNIEnv *env, jclass c, jobject result)
{
	if (result == NULL) {
		say(env, "[engine] nativeOnPaymentResult(null)");
		return;
	}
	jstring id = field(env, result, "id", "Ljava/lang/String;");
	jstring message = field(env, result, "message", "Ljava/lang/String;");
	const char *i = chars(env, id), *m = chars(env, message);
	say(env, "[engine] nativeOnPaymentResult(id=%s result=%d message=%s)", i, intField(env, result, "result"), m);
	done(env, id, i);
	done(env, message, m);
}

JNIEXPORT void JNICALL Java_com_qualelio_molevillage_PaymentModule_nativeOnProductDataChanged(JNIEnv *env, jclass c, jobject list)
{
	jclass listClass = (*env)->FindClass(env, "java/util/List");
	jint n = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, listClass, "size", "()I"));
	jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
	say(env, "[engine] nativeOnProductDataChanged(%d products)", n);
	for (jint k = 0; k < n; k++) {
		jobject p = (*env)->CallObjectMethod(env, list, get, k);
		say(env, "[engine]   product id=%d actualPrice=%.2f originPrice=%.2f baseShellCount=%d giftShellCount=%d",
			intField(env, p, "id"), doubleField(env, p, "actualPrice"), doubleField(env, p, "originPrice"),
			intField(env, p, "baseShellCount"), intField(env, p, "giftShellCount"));
		(*env)->DeleteLocalRef(env, p);
	}
}
