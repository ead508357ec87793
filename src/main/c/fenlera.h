/*
 * Shared parts of the project's native library: the JVM, the classes it builds objects of, and
 * the helpers that turn HD and HL errors into Java exceptions.
 */
#ifndef FENLERA_H
#define FENLERA_H

#include <jni.h>
#include <HD/hd.h>
#include <HL/hl.h>

extern JavaVM *jvm;
extern jclass classHDException, classHLException, classCache, classContext, classGeom,
    classPoint3d, classVector3d;

/* The JNIEnv of the calling thread, which is attached to the JVM (as a daemon) if it is not. */
JNIEnv *attach(void);
/* The UTF-8 characters of a Java string, or NULL for null; releaseChars gives them back. */
const char *chars(JNIEnv *env, jstring string);
void releaseChars(JNIEnv *env, jstring string, const char *utf);
/* Pops the HD error; if there is one, throws it as an HDException and returns 1. */
int throwHD(JNIEnv *env);
/* Takes the pending HL error; if there is one, throws it as an HLException and returns 1. */
int throwHL(JNIEnv *env);
/* Sets HLEnum's fields from the HL API's values; called when the library loads. */
void initHLEnum(JNIEnv *env);

#endif
