/*
 * The natives of fenlera.hdapi.Device, fenlera.hdapi.Scheduler and fenlera.visapi.PhantomDevice,
 * each a call of the HD C API, and the library's load.
 */
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "fenlera.h"
#include "fenlera_hdapi_Device.h"
#include "fenlera_hdapi_Scheduler.h"
#include "fenlera_visapi_PhantomDevice.h"

/* Room past the caller's array for the values an HD parameter has beyond its length. */
#define SPARE 64

JavaVM *jvm;
jclass classHDException, classHLException, classCache, classContext, classGeom, classPoint3d,
    classVector3d;
static pthread_key_t detachKey;

static void detach(void *unused)
{
    (void) unused;
    (*jvm)->DetachCurrentThread(jvm);
}

JNIEnv *attach(void)
{
    JNIEnv *env;
    if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_8) == JNI_EDETACHED) {
        (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
        pthread_setspecific(detachKey, jvm);
    }
    return env;
}

static jclass globalClass(JNIEnv *env, const char *name)
{
    return (*env)->NewGlobalRef(env, (*env)->FindClass(env, name));
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    JNIEnv *env;
    jvm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK)
        return JNI_ERR;
    pthread_key_create(&detachKey, detach);
    classHDException = globalClass(env, "fenlera/hdapi/HDException");
    classHLException = globalClass(env, "fenlera/hlapi/HLException");
    classCache = globalClass(env, "fenlera/hlapi/Cache");
    classContext = globalClass(env, "fenlera/hlapi/Context");
    classGeom = globalClass(env, "fenlera/hlapi/Geom");
    classPoint3d = globalClass(env, "javax/vecmath/Point3d");
    classVector3d = globalClass(env, "javax/vecmath/Vector3d");
    jclass scheduler = (*env)->FindClass(env, "fenlera/hdapi/Scheduler");
    (*env)->SetStaticIntField(env, scheduler,
        (*env)->GetStaticFieldID(env, scheduler, "DEFAULT_PRIORITY", "I"),
        HD_DEFAULT_SCHEDULER_PRIORITY);
    (*env)->SetStaticIntField(env, scheduler,
        (*env)->GetStaticFieldID(env, scheduler, "MIN_PRIORITY", "I"), HD_MIN_SCHEDULER_PRIORITY);
    (*env)->SetStaticIntField(env, scheduler,
        (*env)->GetStaticFieldID(env, scheduler, "MAX_PRIORITY", "I"), HD_MAX_SCHEDULER_PRIORITY);
    initHLEnum(env);
    return (*env)->ExceptionCheck(env) ? JNI_ERR : JNI_VERSION_1_8;
}

const char *chars(JNIEnv *env, jstring string)
{
    return string ? (*env)->GetStringUTFChars(env, string, NULL) : NULL;
}

void releaseChars(JNIEnv *env, jstring string, const char *utf)
{
    if (string)
        (*env)->ReleaseStringUTFChars(env, string, utf);
}

int throwHD(JNIEnv *env)
{
    HDErrorInfo error = hdGetError();
    if (!HD_DEVICE_ERROR(error))
        return 0;
    jmethodID init = (*env)->GetMethodID(env, classHDException, "<init>", "(III)V");
    (*env)->Throw(env, (*env)->NewObject(env, classHDException, init, (jint) error.hHD,
                                         (jint) error.errorCode, error.internalErrorCode));
    return 1;
}

/* ------------------------------------------------------------------ Device */

JNIEXPORT jint JNICALL Java_fenlera_hdapi_Device_initDevice(JNIEnv *env, jclass cls, jstring name)
{
    const char *utf = chars(env, name);
    HHD hhd = hdInitDevice(utf);
    releaseChars(env, name, utf);
    throwHD(env);
    return (jint) hhd;
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_makeCurrentDevice(JNIEnv *env, jclass cls, jint hhd)
{
    hdMakeCurrentDevice(hhd);
    throwHD(env);
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_disableDevice(JNIEnv *env, jclass cls, jint hhd)
{
    hdDisableDevice(hhd);
}

JNIEXPORT jint JNICALL Java_fenlera_hdapi_Device_getCurrentDevice(JNIEnv *env, jclass cls)
{
    HHD hhd = hdGetCurrentDevice();
    throwHD(env);
    return (jint) hhd;
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_beginFrame(JNIEnv *env, jclass cls, jint hhd)
{
    hdBeginFrame(hhd);
    throwHD(env);
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_endFrame(JNIEnv *env, jclass cls, jint hhd)
{
    hdEndFrame(hhd);
    throwHD(env);
}

JNIEXPORT jint JNICALL Java_fenlera_hdapi_Device_getError(JNIEnv *env, jclass cls, jobject info)
{
    HDErrorInfo error = hdGetError();
    jclass infoClass = (*env)->GetObjectClass(env, info);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoClass, "hhd", "I"), error.hHD);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoClass, "internalErrorCode", "I"),
                        error.internalErrorCode);
    return (jint) error.errorCode;
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_enable(JNIEnv *env, jclass cls, jint param,
                                                        jboolean value)
{
    if (value)
        hdEnable(param);
    else
        hdDisable(param);
}

JNIEXPORT jboolean JNICALL Java_fenlera_hdapi_Device_isEnabled(JNIEnv *env, jclass cls, jint param)
{
    return hdIsEnabled(param) ? JNI_TRUE : JNI_FALSE;
}

/* The array and single value getters and setters of one type; the C and Java types match. */
#define ACCESSORS(Name, Jni, jtype, ctype)                                                       \
    JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_get##Name##v(JNIEnv *env, jclass cls,     \
                                                                   jint param, jtype##Array a) \
    {                                                                                          \
        jsize n = (*env)->GetArrayLength(env, a);                                              \
        ctype *values = calloc(n + SPARE, sizeof(ctype));                                      \
        hdGet##Name##v(param, values);                                                         \
        if (!throwHD(env))                                                                     \
            (*env)->Set##Jni##ArrayRegion(env, a, 0, n, (const jtype *) values);               \
        free(values);                                                                          \
    }                                                                                          \
    JNIEXPORT jtype JNICALL Java_fenlera_hdapi_Device_get##Name(JNIEnv *env, jclass cls,       \
                                                                jint param)                    \
    {                                                                                          \
        ctype values[SPARE] = {0};                                                             \
        hdGet##Name##v(param, values);                                                         \
        throwHD(env);                                                                          \
        return (jtype) values[0];                                                              \
    }                                                                                          \
    JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_set##Name##v(JNIEnv *env, jclass cls,     \
                                                                   jint param, jtype##Array a) \
    {                                                                                          \
        jsize n = (*env)->GetArrayLength(env, a);                                              \
        ctype *values = calloc(n + SPARE, sizeof(ctype));                                      \
        (*env)->Get##Jni##ArrayRegion(env, a, 0, n, (jtype *) values);                         \
        hdSet##Name##v(param, values);                                                         \
        free(values);                                                                          \
        throwHD(env);                                                                          \
    }                                                                                          \
    JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_set##Name(JNIEnv *env, jclass cls,        \
                                                               jint param, jtype value)        \
    {                                                                                          \
        ctype values[SPARE] = {(ctype) value};                                                 \
        hdSet##Name##v(param, values);                                                         \
        throwHD(env);                                                                          \
    }

ACCESSORS(Boolean, Boolean, jboolean, HDboolean)
ACCESSORS(Integer, Int, jint, HDint)
ACCESSORS(Float, Float, jfloat, HDfloat)
ACCESSORS(Double, Double, jdouble, HDdouble)
ACCESSORS(Long, Long, jlong, HDlong)

JNIEXPORT jstring JNICALL Java_fenlera_hdapi_Device_getString(JNIEnv *env, jclass cls, jint param)
{
    HDstring value = hdGetString(param);
    if (throwHD(env) || !value)
        return NULL;
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jint JNICALL Java_fenlera_hdapi_Device_checkCalibration(JNIEnv *env, jclass cls)
{
    HDenum state = hdCheckCalibration();
    throwHD(env);
    return (jint) state;
}

JNIEXPORT jint JNICALL Java_fenlera_hdapi_Device_checkCalibrationStyle(JNIEnv *env, jclass cls)
{
    return (jint) hdCheckCalibrationStyle();
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_updateCalibrationMessage(JNIEnv *env, jclass cls,
                                                                          jint percentage)
{
    hdUpdateCalibrationMessage(percentage);
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Device_updateCalibration(JNIEnv *env, jclass cls,
                                                                   jint style)
{
    hdUpdateCalibration(style);
    throwHD(env);
}

JNIEXPORT jboolean JNICALL Java_fenlera_hdapi_Device_deploymentLicense(JNIEnv *env, jclass cls,
    jstring vendorName, jstring applicationName, jstring password)
{
    const char *vendor = chars(env, vendorName), *application = chars(env, applicationName);
    const char *pass = chars(env, password);
    HDboolean deployed = hdDeploymentLicense(vendor, application, pass);
    releaseChars(env, vendorName, vendor);
    releaseChars(env, applicationName, application);
    releaseChars(env, password, pass);
    return deployed ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------ Scheduler */

/* A Java callback scheduled on the servo thread, with what it needs there. */
typedef struct Job {
    jobject callback, userData;
    jmethodID method;
    HDSchedulerHandle handle;
    jobject phantom;          /* the PhantomDevice whose buffer the job fills, or NULL */
    HHD hhd;
    jdouble *buffer;
    struct Job *next;
} Job;

static Job *jobs;
static pthread_mutex_t jobLock = PTHREAD_MUTEX_INITIALIZER;

static Job *newJob(JNIEnv *env, jobject callback, jobject userData)
{
    Job *job = calloc(1, sizeof *job);
    job->callback = (*env)->NewGlobalRef(env, callback);
    job->userData = userData ? (*env)->NewGlobalRef(env, userData) : NULL;
    job->method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "callback",
                                      "(Ljava/lang/Object;)I");
    return job;
}

static void freeJob(JNIEnv *env, Job *job)
{
    (*env)->DeleteGlobalRef(env, job->callback);
    if (job->userData)
        (*env)->DeleteGlobalRef(env, job->userData);
    if (job->phantom)
        (*env)->DeleteGlobalRef(env, job->phantom);
    free(job);
}

/* Takes the job of a handle off the list; returns it, or NULL when it is not there. */
static Job *takeJob(HDSchedulerHandle handle)
{
    pthread_mutex_lock(&jobLock);
    Job **at = &jobs;
    while (*at && (*at)->handle != handle)
        at = &(*at)->next;
    Job *job = *at;
    if (job)
        *at = job->next;
    pthread_mutex_unlock(&jobLock);
    return job;
}

/* Calls the job's SchedulerCallback; an exception it throws is printed and ends it. */
static HDCallbackCode callJob(JNIEnv *env, Job *job)
{
    jint code = (*env)->CallIntMethod(env, job->callback, job->method, job->userData);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        code = HD_CALLBACK_DONE;
    }
    return code;
}

static HDCallbackCode runSynchronous(void *data)
{
    return callJob(attach(), data);
}

static HDCallbackCode runAsynchronous(void *data)
{
    JNIEnv *env = attach();
    Job *job = data;
    HDCallbackCode code = callJob(env, job);
    if (code == HD_CALLBACK_DONE && takeJob(job->handle))
        freeJob(env, job);
    return code;
}

/* Schedules a job and puts it on the list; frees it and throws when the scheduler refuses. */
static jlong scheduleJob(JNIEnv *env, Job *job, HDSchedulerCallback run, jint priority)
{
    pthread_mutex_lock(&jobLock);
    job->handle = hdScheduleAsynchronous(run, job, (HDushort) priority);
    if (job->handle) {
        job->next = jobs;
        jobs = job;
    }
    pthread_mutex_unlock(&jobLock);
    if (throwHD(env) || !job->handle) {
        freeJob(env, job);
        return 0;
    }
    return (jlong) job->handle;
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Scheduler_start(JNIEnv *env, jclass cls)
{
    hdStartScheduler();
    throwHD(env);
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Scheduler_stop(JNIEnv *env, jclass cls)
{
    hdStopScheduler();
    throwHD(env);
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Scheduler_setSchedulerRate(JNIEnv *env, jclass cls,
                                                                     jlong rate)
{
    hdSetSchedulerRate((HDulong) rate);
    throwHD(env);
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Scheduler_scheduleSynchronous(JNIEnv *env, jclass cls,
    jobject callback, jobject userData, jint priority)
{
    Job *job = newJob(env, callback, userData);
    hdScheduleSynchronous(runSynchronous, job, (HDushort) priority);
    freeJob(env, job);
    throwHD(env);
}

JNIEXPORT jlong JNICALL Java_fenlera_hdapi_Scheduler_scheduleAsynchronous(JNIEnv *env, jclass cls,
    jobject callback, jobject userData, jint priority)
{
    return scheduleJob(env, newJob(env, callback, userData), runAsynchronous, priority);
}

JNIEXPORT void JNICALL Java_fenlera_hdapi_Scheduler_unschedule(JNIEnv *env, jclass cls,
                                                               jlong handle)
{
    hdUnschedule((HDSchedulerHandle) handle);
    Job *job = takeJob((HDSchedulerHandle) handle);
    if (job)
        freeJob(env, job);
    throwHD(env);
}

JNIEXPORT jboolean JNICALL Java_fenlera_hdapi_Scheduler_waitForCompletion(JNIEnv *env, jclass cls,
    jlong handle, jint waitCode)
{
    return hdWaitForCompletion((HDSchedulerHandle) handle, waitCode) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jdouble JNICALL Java_fenlera_hdapi_Scheduler_getSchedulerTimeStamp(JNIEnv *env,
                                                                             jclass cls)
{
    return hdGetSchedulerTimeStamp();
}

/* ------------------------------------------------------------------ PhantomDevice */

/* Offsets of PhantomDevice.DataTransfer in its buffer of doubles. */
enum {
    CURRENT_POSITION_OFFSET = 0, LAST_POSITION_OFFSET = 3, CURRENT_VELOCITY_OFFSET = 6,
    LAST_VELOCITY_OFFSET = 9, CURRENT_TRANSFORM_OFFSET = 12, LAST_TRANSFORM_OFFSET = 28,
    FORCE_OFFSET = 44, TORQUE_OFFSET = 47
};

/* The buffer is a view of a ByteBuffer in its default big-endian order. */
static uint64_t swap(uint64_t bits)
{
#if __BYTE_ORDER__ == __ORDER_LITTLE_ENDIAN__
    return __builtin_bswap64(bits);
#else
    return bits;
#endif
}

static void put(jdouble *buffer, int offset, HDenum param, int count)
{
    HDdouble values[SPARE];
    hdGetDoublev(param, values);
    for (int i = 0; i < count; i++) {
        uint64_t bits;
        memcpy(&bits, &values[i], sizeof bits);
        bits = swap(bits);
        memcpy(&buffer[offset + i], &bits, sizeof bits);
    }
}

static void send(jdouble *buffer, int offset, HDenum param)
{
    HDdouble values[SPARE];
    for (int i = 0; i < 3; i++) {
        uint64_t bits;
        memcpy(&bits, &buffer[offset + i], sizeof bits);
        bits = swap(bits);
        memcpy(&values[i], &bits, sizeof bits);
    }
    hdSetDoublev(param, values);
}

/* Each tick, in a frame of the device: state into the buffer, the callback, force and torque out.
 * While the device is closed the callback waits for its unschedule. */
static HDCallbackCode runPhantom(void *data)
{
    JNIEnv *env = attach();
    Job *job = data;
    HDCallbackCode code = HD_CALLBACK_CONTINUE;
    hdBeginFrame(job->hhd);
    if (!HD_DEVICE_ERROR(hdGetError())) {
        put(job->buffer, CURRENT_POSITION_OFFSET, HD_CURRENT_POSITION, 3);
        put(job->buffer, LAST_POSITION_OFFSET, HD_LAST_POSITION, 3);
        put(job->buffer, CURRENT_VELOCITY_OFFSET, HD_CURRENT_VELOCITY, 3);
        put(job->buffer, LAST_VELOCITY_OFFSET, HD_LAST_VELOCITY, 3);
        put(job->buffer, CURRENT_TRANSFORM_OFFSET, HD_CURRENT_TRANSFORM, 16);
        put(job->buffer, LAST_TRANSFORM_OFFSET, HD_LAST_TRANSFORM, 16);
        code = callJob(env, job);
        send(job->buffer, FORCE_OFFSET, HD_CURRENT_FORCE);
        send(job->buffer, TORQUE_OFFSET, HD_CURRENT_TORQUE);
        hdEndFrame(job->hhd);
    }
    while (HD_DEVICE_ERROR(hdGetError()))
        ;
    if (code == HD_CALLBACK_DONE && takeJob(job->handle))
        freeJob(env, job);
    return code;
}

JNIEXPORT jlong JNICALL Java_fenlera_visapi_PhantomDevice_scheduleCallback(JNIEnv *env,
    jobject self, jobject callback, jint priority)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jobject buffer = (*env)->GetObjectField(env, self,
        (*env)->GetFieldID(env, cls, "doubleNioBuff", "Ljava/nio/DoubleBuffer;"));
    Job *job = newJob(env, callback, NULL);
    job->phantom = (*env)->NewGlobalRef(env, self);
    job->hhd = (HHD) (*env)->GetIntField(env, self, (*env)->GetFieldID(env, cls, "hhd", "I"));
    job->buffer = (*env)->GetDirectBufferAddress(env, buffer);
    return scheduleJob(env, job, runPhantom, priority);
}
