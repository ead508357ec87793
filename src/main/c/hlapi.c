/*
 * The natives of fenlera.hlapi: Context, HLAPI, HLEnum, effects.Effects and callbacks.Callbacks,
 * each a call of the HL C API, and the trampolines that call the Java callbacks from it.
 */
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>

#include "fenlera.h"
#include "fenlera_hlapi_Context.h"
#include "fenlera_hlapi_HLAPI.h"
#include "fenlera_hlapi_HLEnum.h"
#include "fenlera_hlapi_callbacks_Callbacks.h"
#include "fenlera_hlapi_effects_Effects.h"

/* Room past the caller's array for the values an HL parameter has beyond its length. */
#define SPARE 16

/* Every HLEnum field, named as in Java and in the HL API without its HL_ prefix. */
#define HL_NAMES \
    X(NO_ERROR) X(INVALID_ENUM) X(INVALID_VALUE) X(INVALID_OPERATION) X(STACK_OVERFLOW) \
    X(STACK_UNDERFLOW) X(OUT_OF_MEMORY) X(DEVICE_ERROR) X(STIFFNESS) X(DAMPING) \
    X(STATIC_FRICTION) X(DYNAMIC_FRICTION) X(TOUCHABLE_FACE) X(POPTHROUGH) X(FRONT) X(BACK) \
    X(FRONT_AND_BACK) X(TOUCH_MODEL) X(CONTACT) X(CONSTRAINT) X(SNAP_DISTANCE) \
    X(PROXY_RESOLUTION) X(HAPTIC_CAMERA_VIEW) X(ADAPTIVE_VIEWPORT) X(SHAPE_FEEDBACK_BUFFER) \
    X(SHAPE_DEPTH_BUFFER) X(SHAPE_CALLBACK) X(SHAPE_PRIMITIVE) X(PROXY_IS_TOUCHING) \
    X(PROXY_TOUCH_NORMAL) X(REACTION_FORCE) X(SHAPE_FEEDBACK_BUFFER_VERTICES) \
    X(SHAPE_DYNAMIC_SURFACE_CHANGE) X(VIEWTOUCH) X(TOUCHWORKSPACE) X(MODELVIEW) \
    X(USE_GL_MODELVIEW) X(VIEWTOUCH_MATRIX) X(TOUCHWORKSPACE_MATRIX) X(MODELVIEW_MATRIX) \
    X(WORKSPACE) X(MAX_WORKSPACE_DIMS) X(PROXY_POSITION) X(PROXY_ROTATION) X(PROXY_TRANSFORM) \
    X(DEVICE_POSITION) X(DEVICE_ROTATION) X(DEVICE_TRANSFORM) X(DEVICE_FORCE) X(DEVICE_TORQUE) \
    X(BUTTON1_STATE) X(BUTTON2_STATE) X(BUTTON3_STATE) X(SAFETY_STATE) X(INKWELL_STATE) \
    X(DEPTH_OF_PENETRATION) X(GOLDEN_POSITION) X(GOLDEN_RADIUS) X(EVENT_MOTION) \
    X(EVENT_1BUTTONDOWN) X(EVENT_1BUTTONUP) X(EVENT_2BUTTONDOWN) X(EVENT_2BUTTONUP) \
    X(EVENT_3BUTTONDOWN) X(EVENT_3BUTTONUP) X(EVENT_SAFETYDOWN) X(EVENT_SAFETYUP) \
    X(EVENT_INKWELLDOWN) X(EVENT_INKWELLUP) X(EVENT_TOUCH) X(EVENT_UNTOUCH) \
    X(EVENT_CALIBRATION_UPDATE) X(EVENT_CALIBRATION_INPUT) X(EVENT_MOTION_LINEAR_TOLERANCE) \
    X(EVENT_MOTION_ANGULAR_TOLERANCE) X(SHAPE_INTERSECT_LS) X(SHAPE_CLOSEST_FEATURES) \
    X(LOCAL_FEATURE_POINT) X(LOCAL_FEATURE_LINE) X(LOCAL_FEATURE_PLANE) X(CLIENT_THREAD) \
    X(COLLISION_THREAD) X(EFFECT_CALLBACK) X(EFFECT_CONSTANT) X(EFFECT_SPRING) X(EFFECT_VISCOUS) \
    X(EFFECT_FRICTION) X(EFFECT_PROPERTY_TYPE) X(EFFECT_PROPERTY_GAIN) \
    X(EFFECT_PROPERTY_MAGNITUDE) X(EFFECT_PROPERTY_FREQUENCY) X(EFFECT_PROPERTY_DURATION) \
    X(EFFECT_PROPERTY_POSITION) X(EFFECT_PROPERTY_DIRECTION) X(EFFECT_PROPERTY_ACTIVE) \
    X(EFFECT_COMPUTE_FORCE) X(EFFECT_START) X(EFFECT_STOP) X(VERSION) X(VENDOR) \
    X(SHAPE_PERSISTENCE) X(TRIANGLES) X(TRIANGLE_STRIP) X(QUADS) X(QUAD_STRIP) X(POLYGON) \
    X(LINES) X(LINE_STRIP) X(LINE_LOOP) X(POINTS) X(CW) X(CCW)

static const struct {
    const char *name;
    HLenum value;
} names[] = {
#define X(name) {#name, HL_##name},
    HL_NAMES
#undef X
};
#define NAME_COUNT ((int) (sizeof names / sizeof names[0]))

void initHLEnum(JNIEnv *env)
{
    jclass hlEnum = (*env)->FindClass(env, "fenlera/hlapi/HLEnum");
    for (int i = 0; hlEnum && i < NAME_COUNT; i++)
        (*env)->SetStaticLongField(env, hlEnum,
            (*env)->GetStaticFieldID(env, hlEnum, names[i].name, "J"), names[i].value);
}

JNIEXPORT jstring JNICALL Java_fenlera_hlapi_HLEnum_getAsString(JNIEnv *env, jclass cls,
                                                                jlong value)
{
    for (int i = 0; i < NAME_COUNT; i++)
        if (names[i].value == value)
            return (*env)->NewStringUTF(env, names[i].name);
    return NULL;
}

static jobject newException(JNIEnv *env, HLerror error)
{
    if (error.errorCode == HL_DEVICE_ERROR)
        return (*env)->NewObject(env, classHLException,
            (*env)->GetMethodID(env, classHLException, "<init>", "(JIII)V"),
            (jlong) error.errorCode, (jint) error.errorInfo.hHD,
            (jint) error.errorInfo.errorCode, (jint) error.errorInfo.internalErrorCode);
    return (*env)->NewObject(env, classHLException,
        (*env)->GetMethodID(env, classHLException, "<init>", "(J)V"), (jlong) error.errorCode);
}

int throwHL(JNIEnv *env)
{
    HLerror error = hlGetError();
    if (error.errorCode == HL_NO_ERROR)
        return 0;
    (*env)->Throw(env, newException(env, error));
    return 1;
}

static jlong pointer(JNIEnv *env, jobject object)
{
    return (*env)->GetLongField(env, object,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), "ptr", "J"));
}

static jobject wrap(JNIEnv *env, jclass cls, const void *ptr)
{
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"),
                             (jlong) (intptr_t) ptr);
}

/* ------------------------------------------------------------------ Context */

/* The Java Context of each live HL context, so getCurrentContext gives the same object. */
typedef struct Wrapper {
    HHLRC context;
    jobject object;
    struct Wrapper *next;
} Wrapper;

static Wrapper *wrappers;
static pthread_mutex_t wrapperLock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jobject JNICALL Java_fenlera_hlapi_Context_createContext(JNIEnv *env, jclass cls,
                                                                   jint hhd)
{
    HHLRC context = hlCreateContext((HHD) hhd);
    if (!context)
        return NULL;
    Wrapper *w = malloc(sizeof *w);
    w->context = context;
    w->object = (*env)->NewGlobalRef(env, wrap(env, classContext, context));
    pthread_mutex_lock(&wrapperLock);
    w->next = wrappers;
    wrappers = w;
    pthread_mutex_unlock(&wrapperLock);
    return (*env)->NewLocalRef(env, w->object);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_Context_makeCurrent(JNIEnv *env, jobject self)
{
    hlMakeCurrent((HHLRC) (intptr_t) pointer(env, self));
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_Context_delete(JNIEnv *env, jobject self)
{
    HHLRC context = (HHLRC) (intptr_t) pointer(env, self);
    pthread_mutex_lock(&wrapperLock);
    Wrapper **at = &wrappers;
    while (*at && (*at)->context != context)
        at = &(*at)->next;
    Wrapper *w = *at;
    if (w)
        *at = w->next;
    pthread_mutex_unlock(&wrapperLock);
    if (w) {
        (*env)->DeleteGlobalRef(env, w->object);
        free(w);
        hlDeleteContext(context);
    }
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_Context_contextDevice(JNIEnv *env, jclass cls, jint hhd)
{
    hlContextDevice((HHD) hhd);
    throwHL(env);
}

JNIEXPORT jobject JNICALL Java_fenlera_hlapi_Context_getCurrentContext(JNIEnv *env, jclass cls)
{
    HHLRC context = hlGetCurrentContext();
    jobject object = NULL;
    pthread_mutex_lock(&wrapperLock);
    for (Wrapper *w = wrappers; context && w && !object; w = w->next)
        if (w->context == context)
            object = (*env)->NewLocalRef(env, w->object);
    pthread_mutex_unlock(&wrapperLock);
    return object;
}

JNIEXPORT jint JNICALL Java_fenlera_hlapi_Context_getCurrentDevice(JNIEnv *env, jclass cls)
{
    return (jint) hlGetCurrentDevice();
}

/* ------------------------------------------------------------------ HLAPI */

JNIEXPORT void JNICALL Java_fenlera_hlapi_HLAPI_beginFrame(JNIEnv *env, jclass cls)
{
    hlBeginFrame();
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_HLAPI_endFrame(JNIEnv *env, jclass cls)
{
    hlEndFrame();
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_HLAPI_enable(JNIEnv *env, jclass cls, jlong cap,
                                                       jboolean enable)
{
    if (enable)
        hlEnable((HLenum) cap);
    else
        hlDisable((HLenum) cap);
    throwHL(env);
}

JNIEXPORT jboolean JNICALL Java_fenlera_hlapi_HLAPI_isEnabled(JNIEnv *env, jclass cls, jlong cap)
{
    HLboolean enabled = hlIsEnabled((HLenum) cap);
    throwHL(env);
    return enabled ? JNI_TRUE : JNI_FALSE;
}

/* The array and single value getters of one type; the C and Java types match. */
#define GETTERS(Name, Jni, jtype, ctype, get)                                                  \
    JNIEXPORT void JNICALL Java_fenlera_hlapi_HLAPI_get##Name##v(JNIEnv *env, jclass cls,     \
                                                                  jlong pname, jtype##Array a) \
    {                                                                                         \
        jsize n = (*env)->GetArrayLength(env, a);                                             \
        ctype *values = calloc(n + SPARE, sizeof(ctype));                                     \
        get((HLenum) pname, values);                                                          \
        if (!throwHL(env))                                                                    \
            (*env)->Set##Jni##ArrayRegion(env, a, 0, n, (const jtype *) values);              \
        free(values);                                                                         \
    }                                                                                         \
    JNIEXPORT jtype JNICALL Java_fenlera_hlapi_HLAPI_get##Name(JNIEnv *env, jclass cls,       \
                                                               jlong pname)                   \
    {                                                                                         \
        ctype values[SPARE] = {0};                                                            \
        get((HLenum) pname, values);                                                          \
        throwHL(env);                                                                         \
        return (jtype) values[0];                                                             \
    }

GETTERS(Boolean, Boolean, jboolean, HLboolean, hlGetBooleanv)
GETTERS(Double, Double, jdouble, HLdouble, hlGetDoublev)
GETTERS(Integer, Int, jint, HLint, hlGetIntegerv)

JNIEXPORT jthrowable JNICALL Java_fenlera_hlapi_HLAPI_getError(JNIEnv *env, jclass cls)
{
    HLerror error = hlGetError();
    return error.errorCode == HL_NO_ERROR ? NULL : newException(env, error);
}

JNIEXPORT jstring JNICALL Java_fenlera_hlapi_HLAPI_getString(JNIEnv *env, jclass cls, jlong pname)
{
    const HLubyte *value = hlGetString((HLenum) pname);
    if (throwHL(env) || !value)
        return NULL;
    return (*env)->NewStringUTF(env, (const char *) value);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_HLAPI_cacheGetBooleanv(JNIEnv *env, jclass cls,
    jobject cache, jlong pname, jbooleanArray a)
{
    jsize n = (*env)->GetArrayLength(env, a);
    HLboolean *values = calloc(n + SPARE, sizeof *values);
    hlCacheGetBooleanv((HLcache *) (intptr_t) pointer(env, cache), (HLenum) pname, values);
    if (!throwHL(env))
        (*env)->SetBooleanArrayRegion(env, a, 0, n, values);
    free(values);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_HLAPI_cacheGetDoublev(JNIEnv *env, jclass cls,
    jobject cache, jlong pname, jdoubleArray a)
{
    jsize n = (*env)->GetArrayLength(env, a);
    HLdouble *values = calloc(n + SPARE, sizeof *values);
    hlCacheGetDoublev((HLcache *) (intptr_t) pointer(env, cache), (HLenum) pname, values);
    if (!throwHL(env))
        (*env)->SetDoubleArrayRegion(env, a, 0, n, values);
    free(values);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_HLAPI_updateCalibration(JNIEnv *env, jclass cls)
{
    hlUpdateCalibration();
}

JNIEXPORT jboolean JNICALL Java_fenlera_hlapi_HLAPI_deploymentLicense(JNIEnv *env, jclass cls,
    jstring companyName, jstring deviceSerialNumber, jstring licenseString)
{
    const char *company = chars(env, companyName), *serial = chars(env, deviceSerialNumber);
    const char *license = chars(env, licenseString);
    HLboolean deployed = hlDeploymentLicense(company, serial, license);
    releaseChars(env, companyName, company);
    releaseChars(env, deviceSerialNumber, serial);
    releaseChars(env, licenseString, license);
    return deployed ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------ Effects */

JNIEXPORT jint JNICALL Java_fenlera_hlapi_effects_Effects_genEffects(JNIEnv *env, jclass cls,
                                                                     jint count)
{
    HLuint id = hlGenEffects((HLuint) count);
    throwHL(env);
    return (jint) id;
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_deleteEffects(JNIEnv *env, jclass cls,
                                                                        jint id, jint count)
{
    hlDeleteEffects((HLuint) id, count);
    throwHL(env);
}

JNIEXPORT jboolean JNICALL Java_fenlera_hlapi_effects_Effects_isValid(JNIEnv *env, jclass cls,
                                                                      jint id)
{
    HLboolean valid = hlIsEffect((HLuint) id);
    throwHL(env);
    return valid ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_startEffect(JNIEnv *env, jclass cls,
                                                                      jlong type, jint id)
{
    hlStartEffect((HLenum) type, (HLuint) id);
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_stopEffect(JNIEnv *env, jclass cls,
                                                                     jint id)
{
    hlStopEffect((HLuint) id);
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_triggerEffect(JNIEnv *env, jclass cls,
                                                                        jlong type)
{
    hlTriggerEffect((HLenum) type);
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_updateEffect(JNIEnv *env, jclass cls,
                                                                       jint id)
{
    hlUpdateEffect((HLuint) id);
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_setProperty__JD(JNIEnv *env, jclass cls,
    jlong prop, jdouble value)
{
    hlEffectd((HLenum) prop, value);
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_setProperty__JI(JNIEnv *env, jclass cls,
    jlong prop, jint value)
{
    hlEffecti((HLenum) prop, value);
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_setProperty__J_3D(JNIEnv *env,
    jclass cls, jlong prop, jdoubleArray a)
{
    jsize n = (*env)->GetArrayLength(env, a);
    HLdouble *values = calloc(n + SPARE, sizeof *values);
    (*env)->GetDoubleArrayRegion(env, a, 0, n, values);
    hlEffectdv((HLenum) prop, values);
    free(values);
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_setProperty__J_3I(JNIEnv *env,
    jclass cls, jlong prop, jintArray a)
{
    jsize n = (*env)->GetArrayLength(env, a);
    HLint *values = calloc(n + SPARE, sizeof *values);
    (*env)->GetIntArrayRegion(env, a, 0, n, values);
    hlEffectiv((HLenum) prop, values);
    free(values);
    throwHL(env);
}

/* The three array property getters; the C and Java types match. */
#define PROPERTY_GETTER(Sig, Jni, jtype, ctype, get)                                           \
    JNIEXPORT void JNICALL Java_fenlera_hlapi_effects_Effects_getProperty__IJ_3##Sig(          \
        JNIEnv *env, jclass cls, jint id, jlong prop, jtype##Array a)                         \
    {                                                                                         \
        jsize n = (*env)->GetArrayLength(env, a);                                             \
        ctype *values = calloc(n + SPARE, sizeof(ctype));                                     \
        get((HLuint) id, (HLenum) prop, values);                                              \
        if (!throwHL(env))                                                                    \
            (*env)->Set##Jni##ArrayRegion(env, a, 0, n, (const jtype *) values);              \
        free(values);                                                                         \
    }

PROPERTY_GETTER(D, Double, jdouble, HLdouble, hlGetEffectdv)
PROPERTY_GETTER(I, Int, jint, HLint, hlGetEffectiv)
PROPERTY_GETTER(Z, Boolean, jboolean, HLboolean, hlGetEffectbv)

JNIEXPORT jdouble JNICALL Java_fenlera_hlapi_effects_Effects_getPropertyd(JNIEnv *env, jclass cls,
    jint id, jlong prop)
{
    HLdouble values[SPARE] = {0};
    hlGetEffectdv((HLuint) id, (HLenum) prop, values);
    throwHL(env);
    return values[0];
}

JNIEXPORT jint JNICALL Java_fenlera_hlapi_effects_Effects_getPropertyi(JNIEnv *env, jclass cls,
    jint id, jlong prop)
{
    HLint values[SPARE] = {0};
    hlGetEffectiv((HLuint) id, (HLenum) prop, values);
    throwHL(env);
    return values[0];
}

JNIEXPORT jboolean JNICALL Java_fenlera_hlapi_effects_Effects_getPropertyb(JNIEnv *env, jclass cls,
    jint id, jlong prop)
{
    HLboolean values[SPARE] = {0};
    hlGetEffectbv((HLuint) id, (HLenum) prop, values);
    throwHL(env);
    return values[0] ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------ Callbacks */

/* Prints and clears an exception a Java callback threw: the toolkit's thread cannot take it. */
static void endCall(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionDescribe(env);
    (*env)->PopLocalFrame(env, NULL);
}

static JNIEnv *beginCall(void)
{
    JNIEnv *env = attach();
    (*env)->PushLocalFrame(env, 16);
    return env;
}

static void call(JNIEnv *env, jobject target, const char *name, const char *signature, ...)
{
    va_list args;
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, target,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, signature), args);
    va_end(args);
}

static jobject point(JNIEnv *env, jclass cls, const HLdouble *p)
{
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(DDD)V"),
                             p[0], p[1], p[2]);
}

/* Copies a javax.vecmath tuple back into a C vector. */
static void tuple(JNIEnv *env, jobject t, HLdouble *p)
{
    jclass cls = (*env)->GetObjectClass(env, t);
    p[0] = (*env)->GetDoubleField(env, t, (*env)->GetFieldID(env, cls, "x", "D"));
    p[1] = (*env)->GetDoubleField(env, t, (*env)->GetFieldID(env, cls, "y", "D"));
    p[2] = (*env)->GetDoubleField(env, t, (*env)->GetFieldID(env, cls, "z", "D"));
}

static void startForce(HLcache *cache, void *cb)
{
    JNIEnv *env = beginCall();
    call(env, cb, "startForceProc", "(Lfenlera/hlapi/Cache;)V", wrap(env, classCache, cache));
    endCall(env);
}

static void stopForce(HLcache *cache, void *cb)
{
    JNIEnv *env = beginCall();
    call(env, cb, "stopForceProc", "(Lfenlera/hlapi/Cache;)V", wrap(env, classCache, cache));
    endCall(env);
}

static void computeForce(HLdouble force[3], HLcache *cache, void *cb)
{
    JNIEnv *env = beginCall();
    jobject vector = point(env, classVector3d, force);
    call(env, cb, "computeForce", "(Ljavax/vecmath/Vector3d;Lfenlera/hlapi/Cache;)V", vector,
         wrap(env, classCache, cache));
    if (!(*env)->ExceptionCheck(env))
        tuple(env, vector, force);
    endCall(env);
}

static HLboolean intersectLS(const HLdouble start[3], const HLdouble end[3], HLdouble hit[3],
                             HLdouble normal[3], void *cb)
{
    JNIEnv *env = beginCall();
    jobject hitPos = point(env, classPoint3d, hit), hitNormal = point(env, classVector3d, normal);
    jboolean result = (*env)->CallBooleanMethod(env, cb,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "intersectLS",
            "(Ljavax/vecmath/Point3d;Ljavax/vecmath/Point3d;Ljavax/vecmath/Point3d;"
            "Ljavax/vecmath/Vector3d;)Z"),
        point(env, classPoint3d, start), point(env, classPoint3d, end), hitPos, hitNormal);
    if (!(*env)->ExceptionCheck(env)) {
        tuple(env, hitPos, hit);
        tuple(env, hitNormal, normal);
    }
    endCall(env);
    return result ? HL_TRUE : HL_FALSE;
}

static HLboolean closestFeatures(const HLdouble query[3], const HLdouble target[3], HLgeom *geom,
                                 HLdouble closest[3], void *cb)
{
    JNIEnv *env = beginCall();
    jobject closestPoint = point(env, classPoint3d, closest);
    jboolean result = (*env)->CallBooleanMethod(env, cb,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "closestFeatures",
            "(Ljavax/vecmath/Point3d;Ljavax/vecmath/Point3d;Lfenlera/hlapi/Geom;"
            "Ljavax/vecmath/Point3d;)Z"),
        point(env, classPoint3d, query), point(env, classPoint3d, target),
        wrap(env, classGeom, geom), closestPoint);
    if (!(*env)->ExceptionCheck(env))
        tuple(env, closestPoint, closest);
    endCall(env);
    return result ? HL_TRUE : HL_FALSE;
}

/* Global references of the registered callback objects, one for each object, kept while the
 * library lives since an effect may still call the one it started with. */
typedef struct Held {
    jobject object;
    struct Held *next;
} Held;

static Held *held;
static pthread_mutex_t heldLock = PTHREAD_MUTEX_INITIALIZER;

static jobject hold(JNIEnv *env, jobject object)
{
    pthread_mutex_lock(&heldLock);
    Held *h = held;
    while (h && !(*env)->IsSameObject(env, h->object, object))
        h = h->next;
    if (!h) {
        h = malloc(sizeof *h);
        h->object = (*env)->NewGlobalRef(env, object);
        h->next = held;
        held = h;
    }
    pthread_mutex_unlock(&heldLock);
    return h->object;
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_callbacks_Callbacks_setCallback(JNIEnv *env, jclass cls,
    jlong param, jobject object)
{
    HLcallbackProc fn = NULL;
    if (param == HL_EFFECT_START)
        fn = (HLcallbackProc) startForce;
    else if (param == HL_EFFECT_STOP)
        fn = (HLcallbackProc) stopForce;
    else if (param == HL_EFFECT_COMPUTE_FORCE)
        fn = (HLcallbackProc) computeForce;
    else if (param == HL_SHAPE_INTERSECT_LS)
        fn = (HLcallbackProc) intersectLS;
    else if (param == HL_SHAPE_CLOSEST_FEATURES)
        fn = (HLcallbackProc) closestFeatures;
    hlCallback((HLenum) param, object ? fn : NULL, object ? hold(env, object) : NULL);
    throwHL(env);
}

/* The Java event callbacks of one registration with HL: context, event, thread and shape. */
#define LISTENERS 8
typedef struct Registration {
    HHLRC context;
    HLenum event, thread;
    HLuint shape;
    int count;
    jobject listeners[LISTENERS];
    struct Registration *next;
} Registration;

static Registration *registrations;
static pthread_mutex_t registrationLock = PTHREAD_MUTEX_INITIALIZER;

static void dispatch(HLenum event, HLuint shape, HLenum thread, HLcache *cache, void *data)
{
    Registration *r = data;
    jobject listeners[LISTENERS];
    JNIEnv *env = beginCall();
    pthread_mutex_lock(&registrationLock);
    int n = r->count;
    for (int i = 0; i < n; i++)
        listeners[i] = (*env)->NewLocalRef(env, r->listeners[i]);
    pthread_mutex_unlock(&registrationLock);
    jobject c = wrap(env, classCache, cache);
    for (int i = 0; i < n && !(*env)->ExceptionCheck(env); i++)
        call(env, listeners[i], "event", "(JIJLfenlera/hlapi/Cache;)V", (jlong) event,
             (jint) thread, (jlong) shape, c);
    endCall(env);
}

/* The registration of the current context for these; made when create is set. Never freed,
 * since a servo tick may be calling it. */
static Registration *registration(jlong event, jint thread, jlong shape, int create)
{
    HHLRC context = hlGetCurrentContext();
    Registration *r = registrations;
    while (r && !(r->context == context && r->event == event && r->thread == (HLenum) thread &&
                  r->shape == shape))
        r = r->next;
    if (!r && create) {
        r = calloc(1, sizeof *r);
        *r = (Registration) {context, (HLenum) event, (HLenum) thread, (HLuint) shape, 0, {0},
                             registrations};
        registrations = r;
    }
    return r;
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_callbacks_Callbacks_addEventCallback(JNIEnv *env,
    jclass cls, jlong event, jint thread, jlong shapeId, jobject cb)
{
    pthread_mutex_lock(&registrationLock);
    Registration *r = registration(event, thread, shapeId, 1);
    int first = r->count == 0;
    if (r->count < LISTENERS)
        r->listeners[r->count++] = (*env)->NewGlobalRef(env, cb);
    pthread_mutex_unlock(&registrationLock);
    if (first)
        hlAddEventCallback((HLenum) event, (HLuint) shapeId, (HLenum) thread, dispatch, r);
    if (throwHL(env) && first) {
        pthread_mutex_lock(&registrationLock);
        (*env)->DeleteGlobalRef(env, r->listeners[--r->count]);
        pthread_mutex_unlock(&registrationLock);
    }
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_callbacks_Callbacks_removeEventCallback(JNIEnv *env,
    jclass cls, jlong event, jint thread, jlong shapeId, jobject cb)
{
    pthread_mutex_lock(&registrationLock);
    Registration *r = registration(event, thread, shapeId, 0);
    int i = 0, last = 0;
    while (r && i < r->count && !(*env)->IsSameObject(env, r->listeners[i], cb))
        i++;
    if (r && i < r->count) {
        (*env)->DeleteGlobalRef(env, r->listeners[i]);
        r->listeners[i] = r->listeners[--r->count];
        last = r->count == 0;
    }
    pthread_mutex_unlock(&registrationLock);
    if (last)
        hlRemoveEventCallback((HLenum) event, (HLuint) shapeId, (HLenum) thread, dispatch);
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_callbacks_Callbacks_checkEvents(JNIEnv *env, jclass cls)
{
    hlCheckEvents();
    throwHL(env);
}

JNIEXPORT void JNICALL Java_fenlera_hlapi_callbacks_Callbacks_setEventsParameter(JNIEnv *env,
    jclass cls, jlong param, jdouble value)
{
    hlEventd((HLenum) param, value);
}
