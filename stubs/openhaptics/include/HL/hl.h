/*
 * Stand-in for the vendor's HL (haptic-library-level) C API and, through the HD stand-in, for the
 * haptic device. It declares only what the project's native library calls; the values are the
 * ones the Java classes give (fenlera.hlapi), numbered in HLEnum's order. See
 * stubs/openhaptics/src/hl.c and the README.
 */
#ifndef HL_H
#define HL_H

#include <HD/hd.h>

#ifdef __cplusplus
extern "C" {
#endif

typedef unsigned int HLenum;
typedef int HLint;
typedef unsigned int HLuint;
typedef int HLsizei;
typedef unsigned char HLboolean;
typedef double HLdouble;
typedef unsigned char HLubyte;
typedef struct HLcontext *HHLRC;
typedef struct HLcache HLcache;
typedef struct HLgeom HLgeom;

typedef struct {
    HLenum errorCode;
    HDErrorInfo errorInfo;
} HLerror;

#define HL_TRUE 1
#define HL_FALSE 0

#define HL_NO_ERROR 0
#define HL_INVALID_ENUM 1
#define HL_INVALID_VALUE 2
#define HL_INVALID_OPERATION 3
#define HL_STACK_OVERFLOW 4
#define HL_STACK_UNDERFLOW 5
#define HL_OUT_OF_MEMORY 6
#define HL_DEVICE_ERROR 7
#define HL_STIFFNESS 8
#define HL_DAMPING 9
#define HL_STATIC_FRICTION 10
#define HL_DYNAMIC_FRICTION 11
#define HL_TOUCHABLE_FACE 12
#define HL_POPTHROUGH 13
#define HL_FRONT 14
#define HL_BACK 15
#define HL_FRONT_AND_BACK 16
#define HL_TOUCH_MODEL 17
#define HL_CONTACT 18
#define HL_CONSTRAINT 19
#define HL_SNAP_DISTANCE 20
#define HL_PROXY_RESOLUTION 21
#define HL_HAPTIC_CAMERA_VIEW 22
#define HL_ADAPTIVE_VIEWPORT 23
#define HL_SHAPE_FEEDBACK_BUFFER 24
#define HL_SHAPE_DEPTH_BUFFER 25
#define HL_SHAPE_CALLBACK 26
#define HL_SHAPE_PRIMITIVE 27
#define HL_PROXY_IS_TOUCHING 28
#define HL_PROXY_TOUCH_NORMAL 29
#define HL_REACTION_FORCE 30
#define HL_SHAPE_FEEDBACK_BUFFER_VERTICES 31
#define HL_SHAPE_DYNAMIC_SURFACE_CHANGE 32
#define HL_VIEWTOUCH 33
#define HL_TOUCHWORKSPACE 34
#define HL_MODELVIEW 35
#define HL_USE_GL_MODELVIEW 36
#define HL_VIEWTOUCH_MATRIX 37
#define HL_TOUCHWORKSPACE_MATRIX 38
#define HL_MODELVIEW_MATRIX 39
#define HL_WORKSPACE 40
#define HL_MAX_WORKSPACE_DIMS 41
#define HL_PROXY_POSITION 42
#define HL_PROXY_ROTATION 43
#define HL_PROXY_TRANSFORM 44
#define HL_DEVICE_POSITION 45
#define HL_DEVICE_ROTATION 46
#define HL_DEVICE_TRANSFORM 47
#define HL_DEVICE_FORCE 48
#define HL_DEVICE_TORQUE 49
#define HL_BUTTON1_STATE 50
#define HL_BUTTON2_STATE 51
#define HL_BUTTON3_STATE 52
#define HL_SAFETY_STATE 53
#define HL_INKWELL_STATE 54
#define HL_DEPTH_OF_PENETRATION 55
#define HL_GOLDEN_POSITION 56
#define HL_GOLDEN_RADIUS 57
#define HL_EVENT_MOTION 58
#define HL_EVENT_1BUTTONDOWN 59
#define HL_EVENT_1BUTTONUP 60
#define HL_EVENT_2BUTTONDOWN 61
#define HL_EVENT_2BUTTONUP 62
#define HL_EVENT_3BUTTONDOWN 63
#define HL_EVENT_3BUTTONUP 64
#define HL_EVENT_SAFETYDOWN 65
#define HL_EVENT_SAFETYUP 66
#define HL_EVENT_INKWELLDOWN 67
#define HL_EVENT_INKWELLUP 68
#define HL_EVENT_TOUCH 69
#define HL_EVENT_UNTOUCH 70
#define HL_EVENT_CALIBRATION_UPDATE 71
#define HL_EVENT_CALIBRATION_INPUT 72
#define HL_EVENT_MOTION_LINEAR_TOLERANCE 73
#define HL_EVENT_MOTION_ANGULAR_TOLERANCE 74
#define HL_SHAPE_INTERSECT_LS 75
#define HL_SHAPE_CLOSEST_FEATURES 76
#define HL_LOCAL_FEATURE_POINT 77
#define HL_LOCAL_FEATURE_LINE 78
#define HL_LOCAL_FEATURE_PLANE 79
#define HL_CLIENT_THREAD 80
#define HL_COLLISION_THREAD 81
#define HL_EFFECT_CALLBACK 82
#define HL_EFFECT_CONSTANT 83
#define HL_EFFECT_SPRING 84
#define HL_EFFECT_VISCOUS 85
#define HL_EFFECT_FRICTION 86
#define HL_EFFECT_PROPERTY_TYPE 87
#define HL_EFFECT_PROPERTY_GAIN 88
#define HL_EFFECT_PROPERTY_MAGNITUDE 89
#define HL_EFFECT_PROPERTY_FREQUENCY 90
#define HL_EFFECT_PROPERTY_DURATION 91
#define HL_EFFECT_PROPERTY_POSITION 92
#define HL_EFFECT_PROPERTY_DIRECTION 93
#define HL_EFFECT_PROPERTY_ACTIVE 94
#define HL_EFFECT_COMPUTE_FORCE 95
#define HL_EFFECT_START 96
#define HL_EFFECT_STOP 97
#define HL_VERSION 98
#define HL_VENDOR 99
#define HL_SHAPE_PERSISTENCE 100
#define HL_TRIANGLES 101
#define HL_TRIANGLE_STRIP 102
#define HL_QUADS 103
#define HL_QUAD_STRIP 104
#define HL_POLYGON 105
#define HL_LINES 106
#define HL_LINE_STRIP 107
#define HL_LINE_LOOP 108
#define HL_POINTS 109
#define HL_CW 110
#define HL_CCW 111

typedef void (*HLcallbackProc)(void);
typedef void (*HLstartForceProc)(HLcache *cache, void *userdata);
typedef void (*HLstopForceProc)(HLcache *cache, void *userdata);
typedef void (*HLcomputeForceProc)(HLdouble force[3], HLcache *cache, void *userdata);
typedef HLboolean (*HLintersectLSProc)(const HLdouble startPt[3], const HLdouble endPt[3],
                                       HLdouble intersectionPt[3], HLdouble intersectionNormal[3],
                                       void *userdata);
typedef HLboolean (*HLclosestFeaturesProc)(const HLdouble queryPt[3], const HLdouble targetPt[3],
                                           HLgeom *geom, HLdouble closestPt[3], void *userdata);
typedef void (*HLeventProc)(HLenum event, HLuint object, HLenum thread, HLcache *cache,
                            void *userdata);

HHLRC hlCreateContext(HHD hHD);
void hlDeleteContext(HHLRC hHLRC);
void hlMakeCurrent(HHLRC hHLRC);
HHLRC hlGetCurrentContext(void);
HHD hlGetCurrentDevice(void);
void hlContextDevice(HHD hHD);

void hlBeginFrame(void);
void hlEndFrame(void);
void hlEnable(HLenum cap);
void hlDisable(HLenum cap);
HLboolean hlIsEnabled(HLenum cap);
void hlGetBooleanv(HLenum pname, HLboolean *params);
void hlGetDoublev(HLenum pname, HLdouble *params);
void hlGetIntegerv(HLenum pname, HLint *params);
const HLubyte *hlGetString(HLenum pname);
HLerror hlGetError(void);
void hlCacheGetBooleanv(HLcache *cache, HLenum pname, HLboolean *params);
void hlCacheGetDoublev(HLcache *cache, HLenum pname, HLdouble *params);
void hlUpdateCalibration(void);
HLboolean hlDeploymentLicense(const char *companyName, const char *deviceSerialNumber,
                              const char *licenseString);

HLuint hlGenEffects(HLuint range);
void hlDeleteEffects(HLuint effect, HLsizei range);
HLboolean hlIsEffect(HLuint effect);
void hlStartEffect(HLenum type, HLuint effect);
void hlStopEffect(HLuint effect);
void hlTriggerEffect(HLenum type);
void hlUpdateEffect(HLuint effect);
void hlEffectd(HLenum pname, HLdouble param);
void hlEffecti(HLenum pname, HLint param);
void hlEffectdv(HLenum pname, const HLdouble *params);
void hlEffectiv(HLenum pname, const HLint *params);
void hlGetEffectdv(HLuint effect, HLenum pname, HLdouble *params);
void hlGetEffectiv(HLuint effect, HLenum pname, HLint *params);
void hlGetEffectbv(HLuint effect, HLenum pname, HLboolean *params);

void hlCallback(HLenum type, HLcallbackProc fn, void *userdata);
void hlAddEventCallback(HLenum event, HLuint shapeId, HLenum thread, HLeventProc fn,
                        void *userdata);
void hlRemoveEventCallback(HLenum event, HLuint shapeId, HLenum thread, HLeventProc fn);
void hlCheckEvents(void);
void hlEventd(HLenum pname, HLdouble param);

#ifdef __cplusplus
}
#endif
#endif
