/*
 * Stand-in for the vendor's HL (haptic-library-level) C API and, through the HD stand-in, for the
 * haptic device, written from what the project's native library calls: contexts bound to a
 * device, frames, capabilities, the state read from the device (the proxy is the device: there is
 * nothing to touch), the error state, effects rendered each servo tick into the device force, and
 * events. Shape callbacks are only stored: this API defines no callback shape that would call
 * them. The licence call always refuses.
 */
#include <HL/hl.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_EFFECTS 64
#define MAX_EVENTS 32
#define CAPABILITIES 4

/* What a frame reads from the device; handed to callbacks as their cache. */
struct HLcache {
    HLdouble position[3], rotation[4], transform[16], force[3], torque[3], velocity[3];
    HLdouble workspace[6], maxWorkspace[6];
    HLboolean buttons[3], safety, inkwell, needsCalibration;
};

typedef struct {
    HLdouble gain, magnitude, frequency, duration, position[3], direction[3];
} Properties;

typedef struct {
    int used, triggered, active;
    HHLRC context;
    HLenum type;
    Properties p;
    double end;
    HLcallbackProc start, stop, compute;
    void *startData, *stopData, *computeData;
} Effect;

typedef struct {
    HLenum event, thread;
    HLuint shape;
    HLeventProc fn;
    void *data;
} EventCallback;

static const HLenum callbackTypes[] = {
    HL_EFFECT_START, HL_EFFECT_STOP, HL_EFFECT_COMPUTE_FORCE, HL_SHAPE_INTERSECT_LS,
    HL_SHAPE_CLOSEST_FEATURES,
};
#define CALLBACK_TYPES 5

struct HLcontext {
    HHD device;
    HDSchedulerHandle servo;
    int inFrame, rendered;
    HLboolean caps[CAPABILITIES];
    struct HLcache state;
    Properties pending;   /* for the next start, trigger or update */
    HLcallbackProc callbacks[CALLBACK_TYPES];
    void *callbackData[CALLBACK_TYPES];
    EventCallback events[MAX_EVENTS];
    int eventCount;
    double tolerance, angularTolerance, lastMotion[2][3];
};

static const HLenum capabilities[CAPABILITIES] = {
    HL_PROXY_RESOLUTION, HL_HAPTIC_CAMERA_VIEW, HL_ADAPTIVE_VIEWPORT, HL_USE_GL_MODELVIEW,
};

static Effect effects[MAX_EFFECTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static __thread HHLRC current;
static __thread HLerror pending;

/* Keeps the first error until hlGetError takes it. */
static void error(HLenum code)
{
    if (pending.errorCode == HL_NO_ERROR)
        pending = (HLerror) {code, {HD_SUCCESS, 0, hdGetCurrentDevice()}};
}

/* Takes the HD error of the last HD call; if there is one it becomes HL_DEVICE_ERROR. */
static int deviceFailed(void)
{
    HDErrorInfo info = hdGetError();
    if (!HD_DEVICE_ERROR(info))
        return 0;
    while (HD_DEVICE_ERROR(hdGetError()))
        ;
    if (pending.errorCode == HL_NO_ERROR)
        pending = (HLerror) {HL_DEVICE_ERROR, info};
    return 1;
}

HLerror hlGetError(void)
{
    HLerror e = pending;
    pending.errorCode = HL_NO_ERROR;
    return e;
}

static double now(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec * 1e-9;
}

/* Reads the device's state; the rotation is the transform's, as a quaternion (x, y, z, w). */
static int readDevice(HHD device, struct HLcache *c)
{
    hdMakeCurrentDevice(device);
    if (deviceFailed())
        return 0;
    HDint buttons;
    HDboolean safety, inkwell;
    hdGetDoublev(HD_CURRENT_POSITION, c->position);
    hdGetDoublev(HD_CURRENT_TRANSFORM, c->transform);
    hdGetDoublev(HD_CURRENT_FORCE, c->force);
    hdGetDoublev(HD_CURRENT_TORQUE, c->torque);
    hdGetDoublev(HD_CURRENT_VELOCITY, c->velocity);
    hdGetDoublev(HD_USABLE_WORKSPACE_DIMENSIONS, c->workspace);
    hdGetDoublev(HD_MAX_WORKSPACE_DIMENSIONS, c->maxWorkspace);
    hdGetIntegerv(HD_CURRENT_BUTTONS, &buttons);
    hdGetBooleanv(HD_CURRENT_SAFETY_SWITCH, &safety);
    hdGetBooleanv(HD_CURRENT_INKWELL_SWITCH, &inkwell);
    c->needsCalibration = hdCheckCalibration() == HD_CALIBRATION_NEEDS_UPDATE;
    for (int i = 0; i < 3; i++)
        c->buttons[i] = (buttons >> i) & 1;
    c->safety = safety;
    c->inkwell = inkwell;
    const double *m = c->transform;
    double w = sqrt(fmax(0, 1 + m[0] + m[5] + m[10])) / 2;
    c->rotation[0] = copysign(sqrt(fmax(0, 1 + m[0] - m[5] - m[10])) / 2, m[6] - m[9]);
    c->rotation[1] = copysign(sqrt(fmax(0, 1 - m[0] + m[5] - m[10])) / 2, m[8] - m[2]);
    c->rotation[2] = copysign(sqrt(fmax(0, 1 - m[0] - m[5] + m[10])) / 2, m[1] - m[4]);
    c->rotation[3] = w;
    return !deviceFailed();
}

/* The values of a state parameter into out; returns their count, or -1 for an unknown name. */
static int stateValues(HHLRC context, const struct HLcache *c, HLenum pname, double *out)
{
    const double *from = NULL;
    int n = 1;
    switch (pname) {
    case HL_PROXY_POSITION: case HL_DEVICE_POSITION: case HL_GOLDEN_POSITION:
        from = c->position; n = 3; break;
    case HL_PROXY_ROTATION: case HL_DEVICE_ROTATION: from = c->rotation; n = 4; break;
    case HL_PROXY_TRANSFORM: case HL_DEVICE_TRANSFORM: from = c->transform; n = 16; break;
    case HL_DEVICE_FORCE: from = c->force; n = 3; break;
    case HL_DEVICE_TORQUE: from = c->torque; n = 3; break;
    case HL_WORKSPACE: from = c->workspace; n = 6; break;
    case HL_MAX_WORKSPACE_DIMS: from = c->maxWorkspace; n = 6; break;
    case HL_PROXY_TOUCH_NORMAL: n = 3; memset(out, 0, 3 * sizeof *out); break;
    case HL_PROXY_IS_TOUCHING: case HL_DEPTH_OF_PENETRATION: out[0] = 0; break;
    case HL_GOLDEN_RADIUS:   /* of the sphere around the workspace */
        out[0] = hypot(hypot(c->workspace[3] - c->workspace[0], c->workspace[4] - c->workspace[1]),
                       c->workspace[5] - c->workspace[2]) / 2;
        break;
    case HL_VIEWTOUCH_MATRIX: case HL_TOUCHWORKSPACE_MATRIX: case HL_MODELVIEW_MATRIX:
        n = 16;   /* the identity: nothing sets these */
        for (int k = 0; k < 16; k++)
            out[k] = k % 5 == 0;
        break;
    case HL_BUTTON1_STATE: case HL_BUTTON2_STATE: case HL_BUTTON3_STATE:
        out[0] = c->buttons[pname - HL_BUTTON1_STATE]; break;
    case HL_SAFETY_STATE: out[0] = c->safety; break;
    case HL_INKWELL_STATE: out[0] = c->inkwell; break;
    case HL_EVENT_MOTION_LINEAR_TOLERANCE:
        if (!context)
            return -1;
        out[0] = context->tolerance;
        break;
    case HL_EVENT_MOTION_ANGULAR_TOLERANCE:
        if (!context)
            return -1;
        out[0] = context->angularTolerance;
        break;
    default: return -1;
    }
    if (from)
        memcpy(out, from, n * sizeof *out);
    return n;
}

/* ------------------------------------------------------------------ effects and events */

/* Calls the event callbacks of a thread: motion past the tolerance, calibration while needed.
 * The lock is held on entry and released around the calls. */
static void fireEvents(HHLRC context, HLenum thread, struct HLcache *c)
{
    double *last = context->lastMotion[thread == HL_COLLISION_THREAD];
    double d = 0;
    for (int k = 0; k < 3; k++)
        d += (c->position[k] - last[k]) * (c->position[k] - last[k]);
    int motion = sqrt(d) > context->tolerance;
    if (motion)
        memcpy(last, c->position, sizeof c->position);
    EventCallback due[MAX_EVENTS];
    int n = 0;
    for (int i = 0; i < context->eventCount; i++) {
        EventCallback *e = &context->events[i];
        if (e->thread == thread && ((e->event == HL_EVENT_MOTION && motion) ||
                                    (e->event == HL_EVENT_CALIBRATION_UPDATE && c->needsCalibration)))
            due[n++] = *e;
    }
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < n; i++)
        due[i].fn(due[i].event, due[i].shape, thread, c, due[i].data);
    pthread_mutex_lock(&lock);
}

static void cap(double f[3], double max)
{
    double norm = sqrt(f[0] * f[0] + f[1] * f[1] + f[2] * f[2]);
    for (int k = 0; norm > max && k < 3; k++)
        f[k] *= max / norm;
}

/* Calls a callback effect's stop proc. The lock is held and released around the call. */
static void callStop(const Effect *e, struct HLcache *c)
{
    if (e->type != HL_EFFECT_CALLBACK || !e->stop)
        return;
    HLstopForceProc stop = (HLstopForceProc) e->stop;
    void *data = e->stopData;
    pthread_mutex_unlock(&lock);
    stop(c, data);
    pthread_mutex_lock(&lock);
}

/* One effect's force on the stylus in state c; positions in mm, velocities in mm/s. */
static void effectForce(Effect *e, struct HLcache *c, double f[3])
{
    double speed = sqrt(c->velocity[0] * c->velocity[0] + c->velocity[1] * c->velocity[1] +
                        c->velocity[2] * c->velocity[2]);
    for (int k = 0; k < 3; k++) {
        if (e->type == HL_EFFECT_CONSTANT)
            f[k] = e->p.magnitude * e->p.direction[k];
        else if (e->type == HL_EFFECT_SPRING)
            f[k] = e->p.gain * (e->p.position[k] - c->position[k]);
        else if (e->type == HL_EFFECT_VISCOUS)
            f[k] = -e->p.gain * c->velocity[k];
        else if (e->type == HL_EFFECT_FRICTION)
            f[k] = -e->p.gain * c->velocity[k] / fmax(speed, 1.0);
    }
    if (e->type != HL_EFFECT_CONSTANT && e->type != HL_EFFECT_CALLBACK)
        cap(f, e->p.magnitude);
    if (e->type == HL_EFFECT_CALLBACK) {
        pthread_mutex_unlock(&lock);
        ((HLcomputeForceProc) e->compute)(f, c, e->computeData);
        pthread_mutex_lock(&lock);
    }
}

/* The context's servo callback: the sum of its active effects becomes the device force (and
 * zero once, after the last one ends); then the collision thread's events. */
static HDCallbackCode render(void *data)
{
    HHLRC context = data;
    struct HLcache c;
    pthread_mutex_lock(&lock);
    if (readDevice(context->device, &c)) {
        double force[3] = {0, 0, 0}, t = now();
        int active = 0;
        for (int i = 0; i < MAX_EFFECTS; i++) {
            Effect *e = &effects[i];
            if (!e->used || !e->active || e->context != context)
                continue;
            if (e->triggered && t >= e->end) {
                Effect ended = *e;
                memset(e, 0, sizeof *e);
                callStop(&ended, &c);
                continue;
            }
            double f[3] = {0, 0, 0};
            effectForce(e, &c, f);
            for (int k = 0; k < 3; k++)
                force[k] += f[k];
            active = 1;
        }
        if (active || context->rendered) {
            hdMakeCurrentDevice(context->device);
            hdSetDoublev(HD_CURRENT_FORCE, force);
        }
        context->rendered = active;
        fireEvents(context, HL_COLLISION_THREAD, &c);
    }
    hlGetError();
    while (HD_DEVICE_ERROR(hdGetError()))
        ;
    pthread_mutex_unlock(&lock);
    return HD_CALLBACK_CONTINUE;
}

/* ------------------------------------------------------------------ contexts and frames */

HHLRC hlCreateContext(HHD hHD)
{
    pthread_mutex_lock(&lock);
    HHLRC context = calloc(1, sizeof *context);
    if (!readDevice(hHD, &context->state)) {
        free(context);
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    context->device = hHD;
    for (int i = 0; i < CAPABILITIES; i++)
        context->caps[i] = HL_TRUE;
    context->tolerance = 1.0;
    context->angularTolerance = 0.02;
    for (int t = 0; t < 2; t++)
        memcpy(context->lastMotion[t], context->state.position, sizeof context->state.position);
    hdStartScheduler();
    context->servo = hdScheduleAsynchronous(render, context, HD_MAX_SCHEDULER_PRIORITY);
    deviceFailed();
    pthread_mutex_unlock(&lock);
    return context;
}

void hlDeleteContext(HHLRC hHLRC)
{
    if (!hHLRC)
        return;
    hdUnschedule(hHLRC->servo);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_EFFECTS; i++)
        if (effects[i].context == hHLRC)
            memset(&effects[i], 0, sizeof effects[i]);
    if (current == hHLRC)
        current = NULL;
    free(hHLRC);
    pthread_mutex_unlock(&lock);
}

void hlMakeCurrent(HHLRC hHLRC)
{
    current = hHLRC;
}

HHLRC hlGetCurrentContext(void)
{
    return current;
}

HHD hlGetCurrentDevice(void)
{
    return current ? current->device : HD_INVALID_HANDLE;
}

/* The current context, or NULL with INVALID_OPERATION; frame asks for one that is in a frame. */
static HHLRC context(int frame)
{
    if (!current || (frame && !current->inFrame)) {
        error(HL_INVALID_OPERATION);
        return NULL;
    }
    return current;
}

void hlContextDevice(HHD hHD)
{
    hdMakeCurrentDevice(hHD);
    if (!deviceFailed() && context(0))
        current->device = hHD;
}

void hlBeginFrame(void)
{
    pthread_mutex_lock(&lock);
    if (context(0) && current->inFrame)
        error(HL_INVALID_OPERATION);
    else if (current && readDevice(current->device, &current->state))
        current->inFrame = 1;
    pthread_mutex_unlock(&lock);
}

void hlEndFrame(void)
{
    pthread_mutex_lock(&lock);
    if (context(1))
        current->inFrame = 0;
    pthread_mutex_unlock(&lock);
}

static HLboolean *capability(HLenum cap)
{
    for (int i = 0; context(0) && i < CAPABILITIES; i++)
        if (capabilities[i] == cap)
            return &current->caps[i];
    if (current)
        error(HL_INVALID_ENUM);
    return NULL;
}

void hlEnable(HLenum cap)
{
    HLboolean *on = capability(cap);
    if (on)
        *on = HL_TRUE;
}

void hlDisable(HLenum cap)
{
    HLboolean *on = capability(cap);
    if (on)
        *on = HL_FALSE;
}

HLboolean hlIsEnabled(HLenum cap)
{
    HLboolean *on = capability(cap);
    return on ? *on : HL_FALSE;
}

/* A state parameter of the current context (as read at its last frame) or of a cache. */
static int state(HLcache *cache, HLenum pname, double *out)
{
    pthread_mutex_lock(&lock);
    int n = -1;
    if (cache)
        n = stateValues(NULL, cache, pname, out);
    else if (context(0))
        n = stateValues(current, &current->state, pname, out);
    if (n < 0 && (cache || current))
        error(HL_INVALID_ENUM);
    pthread_mutex_unlock(&lock);
    return n;
}

void hlGetDoublev(HLenum pname, HLdouble *params)
{
    state(NULL, pname, params);
}

void hlCacheGetDoublev(HLcache *cache, HLenum pname, HLdouble *params)
{
    state(cache, pname, params);
}

static void toBooleans(HLcache *cache, HLenum pname, HLboolean *params)
{
    double v[16];
    int n = state(cache, pname, v);
    for (int i = 0; i < n; i++)
        params[i] = v[i] != 0;
}

void hlGetBooleanv(HLenum pname, HLboolean *params)
{
    toBooleans(NULL, pname, params);
}

void hlCacheGetBooleanv(HLcache *cache, HLenum pname, HLboolean *params)
{
    toBooleans(cache, pname, params);
}

void hlGetIntegerv(HLenum pname, HLint *params)
{
    double v[16];
    int n = state(NULL, pname, v);
    for (int i = 0; i < n; i++)
        params[i] = (HLint) v[i];
}

const HLubyte *hlGetString(HLenum pname)
{
    if (pname == HL_VERSION)
        return (const HLubyte *) "Stand-in HL 1.0";
    if (pname == HL_VENDOR)
        return (const HLubyte *) "Stand-in";
    error(HL_INVALID_ENUM);
    return NULL;
}

/* Calibrates the current context's device with the first style it supports. */
void hlUpdateCalibration(void)
{
    if (!context(0))
        return;
    HDint styles = 0;
    hdMakeCurrentDevice(current->device);
    hdGetIntegerv(HD_CALIBRATION_STYLE, &styles);
    hdUpdateCalibration(styles & -styles);
    deviceFailed();
}

/* No licence is ever valid for the stand-in. */
HLboolean hlDeploymentLicense(const char *companyName, const char *deviceSerialNumber,
                              const char *licenseString)
{
    (void) companyName, (void) deviceSerialNumber, (void) licenseString;
    return HL_FALSE;
}

/* ------------------------------------------------------------------ effect calls */

/* The effect of an id given by hlGenEffects, or NULL with INVALID_VALUE. */
static Effect *effect(HLuint id)
{
    if (id >= 1 && id <= MAX_EFFECTS && effects[id - 1].used && !effects[id - 1].triggered)
        return &effects[id - 1];
    error(HL_INVALID_VALUE);
    return NULL;
}

static int isEffectType(HLenum type)
{
    if (type >= HL_EFFECT_CALLBACK && type <= HL_EFFECT_FRICTION)
        return 1;
    error(HL_INVALID_ENUM);
    return 0;
}

HLuint hlGenEffects(HLuint range)
{
    pthread_mutex_lock(&lock);
    HLuint first = 0;
    for (HLuint i = 0; context(0) && !first && range > 0 && i + range <= MAX_EFFECTS; i++) {
        HLuint n = 0;
        while (n < range && !effects[i + n].used)
            n++;
        if (n == range)
            first = i + 1;
    }
    for (HLuint i = 0; first && i < range; i++)
        effects[first - 1 + i] = (Effect) {.used = 1, .context = current};
    if (!first && current)
        error(HL_OUT_OF_MEMORY);
    pthread_mutex_unlock(&lock);
    return first;
}

void hlDeleteEffects(HLuint id, HLsizei range)
{
    pthread_mutex_lock(&lock);
    for (HLsizei i = 0; i < range; i++) {
        Effect *e = effect(id + i);
        if (e)
            memset(e, 0, sizeof *e);
    }
    pthread_mutex_unlock(&lock);
}

HLboolean hlIsEffect(HLuint id)
{
    pthread_mutex_lock(&lock);
    HLboolean valid = id >= 1 && id <= MAX_EFFECTS && effects[id - 1].used &&
                      !effects[id - 1].triggered;
    pthread_mutex_unlock(&lock);
    return valid;
}

/* Gives e the pending properties and, for a callback effect, the context's effect callbacks;
 * calls its start proc when it starts. The lock is held and released around the call. */
static void begin(Effect *e, HLenum type, int starting)
{
    int wasActive = e->active;
    e->p = current->pending;
    e->type = type;
    e->context = current;
    e->active = 1;
    e->start = current->callbacks[0], e->startData = current->callbackData[0];
    e->stop = current->callbacks[1], e->stopData = current->callbackData[1];
    e->compute = current->callbacks[2], e->computeData = current->callbackData[2];
    if (type == HL_EFFECT_CALLBACK && !e->compute) {
        error(HL_INVALID_OPERATION);
        e->active = wasActive;
    } else if (type == HL_EFFECT_CALLBACK && starting && !wasActive && e->start) {
        HLstartForceProc start = (HLstartForceProc) e->start;
        void *data = e->startData;
        pthread_mutex_unlock(&lock);
        start(&current->state, data);
        pthread_mutex_lock(&lock);
    }
}

void hlStartEffect(HLenum type, HLuint id)
{
    pthread_mutex_lock(&lock);
    Effect *e;
    if (context(1) && isEffectType(type) && (e = effect(id)))
        begin(e, type, 1);
    pthread_mutex_unlock(&lock);
}

void hlStopEffect(HLuint id)
{
    pthread_mutex_lock(&lock);
    Effect *e;
    if (context(1) && (e = effect(id)) && e->active) {
        e->active = 0;
        callStop(e, &current->state);
    }
    pthread_mutex_unlock(&lock);
}

/* Starts an effect without an id that ends by itself after its duration (ms). */
void hlTriggerEffect(HLenum type)
{
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < MAX_EFFECTS && effects[i].used)
        i++;
    if (context(1) && isEffectType(type) && i == MAX_EFFECTS)
        error(HL_OUT_OF_MEMORY);
    else if (current && current->inFrame && type >= HL_EFFECT_CALLBACK &&
             type <= HL_EFFECT_FRICTION) {
        effects[i] = (Effect) {.used = 1, .triggered = 1};
        begin(&effects[i], type, 1);
        effects[i].end = now() + effects[i].p.duration / 1000;
    }
    pthread_mutex_unlock(&lock);
}

void hlUpdateEffect(HLuint id)
{
    pthread_mutex_lock(&lock);
    Effect *e;
    if (context(1) && (e = effect(id))) {
        int active = e->active;
        begin(e, e->type, 0);
        e->active = active;
    }
    pthread_mutex_unlock(&lock);
}

/* The property's slot in a set of properties and its count of values, or NULL for an unknown name. */
static HLdouble *property(Properties *e, HLenum pname, int *n)
{
    *n = 1;
    switch (pname) {
    case HL_EFFECT_PROPERTY_GAIN: return &e->gain;
    case HL_EFFECT_PROPERTY_MAGNITUDE: return &e->magnitude;
    case HL_EFFECT_PROPERTY_FREQUENCY: return &e->frequency;
    case HL_EFFECT_PROPERTY_DURATION: return &e->duration;
    case HL_EFFECT_PROPERTY_POSITION: *n = 3; return e->position;
    case HL_EFFECT_PROPERTY_DIRECTION: *n = 3; return e->direction;
    default: return NULL;
    }
}

void hlEffectdv(HLenum pname, const HLdouble *params)
{
    pthread_mutex_lock(&lock);
    int n;
    HLdouble *to = context(0) ? property(&current->pending, pname, &n) : NULL;
    if (to)
        memcpy(to, params, n * sizeof *params);
    else if (current)
        error(HL_INVALID_ENUM);
    pthread_mutex_unlock(&lock);
}

void hlEffectd(HLenum pname, HLdouble param)
{
    HLdouble values[3] = {param, param, param};
    hlEffectdv(pname, values);
}

void hlEffecti(HLenum pname, HLint param)
{
    hlEffectd(pname, param);
}

void hlEffectiv(HLenum pname, const HLint *params)
{
    int n;
    Properties scratch;
    HLdouble values[3] = {0, 0, 0};
    if (property(&scratch, pname, &n))
        for (int i = 0; i < n; i++)
            values[i] = params[i];
    hlEffectdv(pname, values);
}

void hlGetEffectdv(HLuint id, HLenum pname, HLdouble *params)
{
    pthread_mutex_lock(&lock);
    Effect *e = effect(id);
    int n;
    HLdouble *from = e ? property(&e->p, pname, &n) : NULL;
    if (from)
        memcpy(params, from, n * sizeof *params);
    else if (e && pname == HL_EFFECT_PROPERTY_TYPE)
        params[0] = e->type;
    else if (e && pname == HL_EFFECT_PROPERTY_ACTIVE)
        params[0] = e->active;
    else if (e)
        error(HL_INVALID_ENUM);
    pthread_mutex_unlock(&lock);
}

void hlGetEffectiv(HLuint id, HLenum pname, HLint *params)
{
    HLdouble values[3] = {0, 0, 0};
    hlGetEffectdv(id, pname, values);
    for (int i = 0; i < 3; i++)
        params[i] = (HLint) values[i];
}

void hlGetEffectbv(HLuint id, HLenum pname, HLboolean *params)
{
    HLdouble values[3] = {0, 0, 0};
    hlGetEffectdv(id, pname, values);
    for (int i = 0; i < 3; i++)
        params[i] = values[i] != 0;
}

/* ------------------------------------------------------------------ callbacks and events */

void hlCallback(HLenum type, HLcallbackProc fn, void *userdata)
{
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < CALLBACK_TYPES && callbackTypes[i] != type)
        i++;
    if (context(0) && i == CALLBACK_TYPES)
        error(HL_INVALID_ENUM);
    else if (current) {
        current->callbacks[i] = fn;
        current->callbackData[i] = userdata;
    }
    pthread_mutex_unlock(&lock);
}

void hlAddEventCallback(HLenum event, HLuint shapeId, HLenum thread, HLeventProc fn,
                        void *userdata)
{
    pthread_mutex_lock(&lock);
    if (!context(0))
        ;
    else if (event < HL_EVENT_MOTION || event > HL_EVENT_CALIBRATION_INPUT ||
             (thread != HL_CLIENT_THREAD && thread != HL_COLLISION_THREAD) || !fn)
        error(HL_INVALID_ENUM);
    else if (current->eventCount == MAX_EVENTS)
        error(HL_OUT_OF_MEMORY);
    else
        current->events[current->eventCount++] = (EventCallback) {event, thread, shapeId, fn,
                                                                  userdata};
    pthread_mutex_unlock(&lock);
}

void hlRemoveEventCallback(HLenum event, HLuint shapeId, HLenum thread, HLeventProc fn)
{
    pthread_mutex_lock(&lock);
    int i = 0;
    while (current && i < current->eventCount &&
           !(current->events[i].event == event && current->events[i].shape == shapeId &&
             current->events[i].thread == thread && current->events[i].fn == fn))
        i++;
    if (context(0) && i == current->eventCount)
        error(HL_INVALID_VALUE);
    else if (current) {
        current->events[i] = current->events[--current->eventCount];
    }
    pthread_mutex_unlock(&lock);
}

/* Delivers the client thread's events, on the calling thread. */
void hlCheckEvents(void)
{
    pthread_mutex_lock(&lock);
    struct HLcache c;
    if (context(0) && readDevice(current->device, &c))
        fireEvents(current, HL_CLIENT_THREAD, &c);
    pthread_mutex_unlock(&lock);
}

void hlEventd(HLenum pname, HLdouble param)
{
    pthread_mutex_lock(&lock);
    if (!context(0))
        ;
    else if (pname == HL_EVENT_MOTION_LINEAR_TOLERANCE)
        current->tolerance = param;
    else if (pname == HL_EVENT_MOTION_ANGULAR_TOLERANCE)
        current->angularTolerance = param;
    else
        error(HL_INVALID_ENUM);
    pthread_mutex_unlock(&lock);
}
