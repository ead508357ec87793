/*
 * Stand-in for the vendor's HD (device-level) C API and for the haptic device itself. It is a
 * plain simulation written from what the project's native library calls: devices opened by name,
 * a parameter table with current and last values, frames, capabilities, a per-thread error stack,
 * calibration, the servo loop that moves a simulated stylus under the force sent and runs the
 * scheduled callbacks, and a licence call that always refuses.
 */
#include <HD/hd.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAX_DEVICES 4
#define MAX_VALUES 36
#define MAX_ERRORS 16
#define MAX_CALLBACKS 64
#define DEFAULT_NAME "Default PHANToM"
#define MASS 0.1      /* kg, the simulated stylus */
#define DAMPING 2.0   /* N s/m */

typedef struct {
    HDenum code;
    int count;      /* number of values; 0 for a string */
    int settable;
    HDenum last;    /* the LAST_ parameter that takes this value each tick, or 0 */
} Param;

static const Param params[] = {
    {HD_CURRENT_BUTTONS, 1, 0, HD_LAST_BUTTONS},
    {HD_CURRENT_SAFETY_SWITCH, 1, 0, HD_LAST_SAFETY_SWITCH},
    {HD_CURRENT_INKWELL_SWITCH, 1, 0, HD_LAST_INKWELL_SWITCH},
    {HD_CURRENT_ENCODER_VALUES, 6, 0, HD_LAST_ENCODER_VALUES},
    {HD_CURRENT_PINCH_VALUE, 1, 0, HD_LAST_PINCH_VALUE},
    {HD_CURRENT_POSITION, 3, 0, HD_LAST_POSITION},
    {HD_CURRENT_VELOCITY, 3, 0, HD_LAST_VELOCITY},
    {HD_CURRENT_TRANSFORM, 16, 0, HD_LAST_TRANSFORM},
    {HD_CURRENT_ANGULAR_VELOCITY, 3, 0, HD_LAST_ANGULAR_VELOCITY},
    {HD_CURRENT_JACOBIAN, 36, 0, HD_LAST_JACOBIAN},
    {HD_CURRENT_JOINT_ANGLES, 3, 0, HD_LAST_JOINT_ANGLES},
    {HD_CURRENT_GIMBAL_ANGLES, 3, 0, HD_LAST_GIMBAL_ANGLES},
    {HD_CURRENT_FORCE, 3, 1, HD_LAST_FORCE},
    {HD_CURRENT_TORQUE, 3, 1, HD_LAST_TORQUE},
    {HD_CURRENT_JOINT_TORQUE, 3, 1, HD_LAST_JOINT_TORQUE},
    {HD_CURRENT_GIMBAL_TORQUE, 3, 1, HD_LAST_GIMBAL_TORQUE},
    {HD_CURRENT_MOTOR_DAC_VALUES, 6, 1, HD_LAST_MOTOR_DAC_VALUES},
    {HD_LAST_BUTTONS, 1, 0, 0},
    {HD_LAST_SAFETY_SWITCH, 1, 0, 0},
    {HD_LAST_INKWELL_SWITCH, 1, 0, 0},
    {HD_LAST_ENCODER_VALUES, 6, 0, 0},
    {HD_LAST_PINCH_VALUE, 1, 0, 0},
    {HD_LAST_POSITION, 3, 0, 0},
    {HD_LAST_VELOCITY, 3, 0, 0},
    {HD_LAST_TRANSFORM, 16, 0, 0},
    {HD_LAST_ANGULAR_VELOCITY, 3, 0, 0},
    {HD_LAST_JACOBIAN, 36, 0, 0},
    {HD_LAST_JOINT_ANGLES, 3, 0, 0},
    {HD_LAST_GIMBAL_ANGLES, 3, 0, 0},
    {HD_LAST_FORCE, 3, 0, 0},
    {HD_LAST_TORQUE, 3, 0, 0},
    {HD_LAST_JOINT_TORQUE, 3, 0, 0},
    {HD_LAST_GIMBAL_TORQUE, 3, 0, 0},
    {HD_LAST_MOTOR_DAC_VALUES, 6, 0, 0},
    {HD_VERSION, 1, 0, 0},
    {HD_DEVICE_MODEL_TYPE, 0, 0, 0},
    {HD_DEVICE_DRIVER_VERSION, 0, 0, 0},
    {HD_DEVICE_VENDOR, 0, 0, 0},
    {HD_DEVICE_SERIAL_NUMBER, 0, 0, 0},
    {HD_DEVICE_FIRMWARE_VERSION, 1, 0, 0},
    {HD_MAX_WORKSPACE_DIMENSIONS, 6, 0, 0},
    {HD_USABLE_WORKSPACE_DIMENSIONS, 6, 0, 0},
    {HD_TABLETOP_OFFSET, 1, 0, 0},
    {HD_INPUT_DOF, 1, 0, 0},
    {HD_OUTPUT_DOF, 1, 0, 0},
    {HD_CALIBRATION_STYLE, 1, 0, 0},
    {HD_UPDATE_RATE, 1, 0, 0},
    {HD_INSTANTANEOUS_UPDATE_RATE, 1, 0, 0},
    {HD_NOMINAL_MAX_STIFFNESS, 1, 0, 0},
    {HD_NOMINAL_MAX_DAMPING, 1, 0, 0},
    {HD_NOMINAL_MAX_FORCE, 1, 0, 0},
    {HD_NOMINAL_MAX_CONTINUOUS_FORCE, 1, 0, 0},
    {HD_MOTOR_TEMPERATURE, 6, 0, 0},
    {HD_SOFTWARE_VELOCITY_LIMIT, 1, 1, 0},
    {HD_SOFTWARE_FORCE_IMPULSE_LIMIT, 1, 1, 0},
    {HD_FORCE_RAMPING_RATE, 1, 1, 0},
    {HD_NOMINAL_MAX_TORQUE_STIFFNESS, 1, 0, 0},
    {HD_NOMINAL_MAX_TORQUE_DAMPING, 1, 0, 0},
    {HD_NOMINAL_MAX_TORQUE_FORCE, 1, 0, 0},
    {HD_NOMINAL_MAX_TORQUE_CONTINUOUS_FORCE, 1, 0, 0},
    {HD_JOINT_ANGLE_REFERENCES, 3, 1, 0},
    {HD_USER_STATUS_LIGHT, 1, 1, 0},
};
#define NPARAMS ((int) (sizeof params / sizeof params[0]))

/* The values every device starts with, beside zeros and the identity transforms. */
static const struct { HDenum code; double v[6]; } initial[] = {
    {HD_VERSION, {3.0}},
    {HD_DEVICE_FIRMWARE_VERSION, {1.0}},
    {HD_MAX_WORKSPACE_DIMENSIONS, {-200, -100, -80, 200, 200, 120}},
    {HD_USABLE_WORKSPACE_DIMENSIONS, {-150, -60, -50, 150, 160, 80}},
    {HD_TABLETOP_OFFSET, {-100}},
    {HD_INPUT_DOF, {6}},
    {HD_OUTPUT_DOF, {3}},
    {HD_CALIBRATION_STYLE, {HD_CALIBRATION_AUTO | HD_CALIBRATION_INKWELL}},
    {HD_NOMINAL_MAX_STIFFNESS, {1.0}},
    {HD_NOMINAL_MAX_DAMPING, {0.005}},
    {HD_NOMINAL_MAX_FORCE, {3.0}},
    {HD_NOMINAL_MAX_CONTINUOUS_FORCE, {1.0}},
    {HD_SOFTWARE_VELOCITY_LIMIT, {1000}},
    {HD_SOFTWARE_FORCE_IMPULSE_LIMIT, {500}},
    {HD_FORCE_RAMPING_RATE, {1000}},
    {HD_NOMINAL_MAX_TORQUE_STIFFNESS, {1.0}},
    {HD_NOMINAL_MAX_TORQUE_DAMPING, {0.005}},
    {HD_NOMINAL_MAX_TORQUE_FORCE, {0.2}},
    {HD_NOMINAL_MAX_TORQUE_CONTINUOUS_FORCE, {0.1}},
};

static const HDenum capabilities[] = {
    HD_FORCE_OUTPUT, HD_MAX_FORCE_CLAMPING, HD_FORCE_RAMPING, HD_SOFTWARE_FORCE_LIMIT,
    HD_ONE_FRAME_LIMIT,
};

typedef struct {
    int open;
    char name[64];
    char serial[16];
    HDboolean caps[5];
    HDenum calibration;
    double val[NPARAMS][MAX_VALUES];
} Device;

static Device devices[MAX_DEVICES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static __thread HHD current = HD_INVALID_HANDLE;
static HHD appCurrent = HD_INVALID_HANDLE;   /* the application's current device, for the servo */
static __thread int onServo;
static __thread int inFrame[MAX_DEVICES];
static __thread HDErrorInfo errors[MAX_ERRORS];
static __thread int errorCount;

static void error(HDErrorCode code, HHD hHD)
{
    if (errorCount == MAX_ERRORS) {
        memmove(errors, errors + 1, sizeof errors[0] * (MAX_ERRORS - 1));
        errorCount--;
    }
    errors[errorCount++] = (HDErrorInfo) {code, 0, hHD};
}

HDErrorInfo hdGetError(void)
{
    if (errorCount > 0)
        return errors[--errorCount];
    return (HDErrorInfo) {HD_SUCCESS, 0, current};
}

static int paramIndex(HDenum code)
{
    for (int i = 0; i < NPARAMS; i++)
        if (params[i].code == code)
            return i;
    return -1;
}

static double *value(Device *d, HDenum code)
{
    return d->val[paramIndex(code)];
}

/* The open device of a handle, or NULL with BAD_HANDLE on the error stack. */
static Device *device(HHD hHD)
{
    if (hHD < MAX_DEVICES && devices[hHD].open)
        return &devices[hHD];
    error(HD_BAD_HANDLE, hHD);
    return NULL;
}

static HDulong rate = 1000;

HHD hdInitDevice(HDstring pConfigName)
{
    const char *name = pConfigName ? pConfigName : DEFAULT_NAME;
    HHD h = HD_INVALID_HANDLE;
    pthread_mutex_lock(&lock);
    for (HHD i = 0; i < MAX_DEVICES; i++)
        if (devices[i].open && strcmp(devices[i].name, name) == 0) {
            error(HD_DEVICE_ALREADY_INITIATED, i);
            pthread_mutex_unlock(&lock);
            return HD_INVALID_HANDLE;
        }
    if (name[0] == '\0' || strlen(name) >= sizeof devices[0].name) {
        error(HD_INVALID_VALUE, HD_INVALID_HANDLE);
        pthread_mutex_unlock(&lock);
        return h;
    }
    for (HHD i = strcmp(name, DEFAULT_NAME) ? 1 : 0; i < MAX_DEVICES && h == HD_INVALID_HANDLE; i++)
        if (!devices[i].open)
            h = i;
    if (h == HD_INVALID_HANDLE) {
        error(HD_COMM_CONFIG_ERROR, HD_INVALID_HANDLE);
        pthread_mutex_unlock(&lock);
        return h;
    }
    Device *d = &devices[h];
    memset(d, 0, sizeof *d);
    strcpy(d->name, name);
    snprintf(d->serial, sizeof d->serial, "SN-%04u", h + 1);
    d->open = 1;
    d->caps[0] = HD_TRUE;
    d->calibration = HD_CALIBRATION_NEEDS_UPDATE;
    for (size_t i = 0; i < sizeof initial / sizeof initial[0]; i++)
        memcpy(value(d, initial[i].code), initial[i].v, sizeof initial[i].v);
    value(d, HD_UPDATE_RATE)[0] = value(d, HD_INSTANTANEOUS_UPDATE_RATE)[0] = rate;
    for (int k = 0; k < 16; k += 5)
        value(d, HD_CURRENT_TRANSFORM)[k] = value(d, HD_LAST_TRANSFORM)[k] = 1;
    inFrame[h] = 0;
    current = appCurrent = h;
    pthread_mutex_unlock(&lock);
    return h;
}

void hdDisableDevice(HHD hHD)
{
    pthread_mutex_lock(&lock);
    Device *d = device(hHD);
    if (d) {
        d->open = 0;
        inFrame[hHD] = 0;
        if (current == hHD)
            current = HD_INVALID_HANDLE;
        if (appCurrent == hHD)
            appCurrent = HD_INVALID_HANDLE;
    }
    pthread_mutex_unlock(&lock);
}

void hdMakeCurrentDevice(HHD hHD)
{
    pthread_mutex_lock(&lock);
    if (device(hHD))
        current = onServo ? hHD : (appCurrent = hHD);
    pthread_mutex_unlock(&lock);
}

HHD hdGetCurrentDevice(void)
{
    return current;
}

void hdBeginFrame(HHD hHD)
{
    pthread_mutex_lock(&lock);
    if (device(hHD)) {
        current = hHD;
        if (inFrame[hHD])
            error(HD_ILLEGAL_BEGIN, hHD);
        inFrame[hHD] = 1;
    }
    pthread_mutex_unlock(&lock);
}

void hdEndFrame(HHD hHD)
{
    pthread_mutex_lock(&lock);
    if (device(hHD)) {
        if (!inFrame[hHD])
            error(HD_ILLEGAL_END, hHD);
        inFrame[hHD] = 0;
    }
    pthread_mutex_unlock(&lock);
}

/* Sets (out NULL) or reads a capability, or a settable one-value parameter (USER_STATUS_LIGHT). */
static void setEnabled(HDenum cap, HDboolean on, HDboolean *out)
{
    pthread_mutex_lock(&lock);
    Device *d = device(current);
    int p = paramIndex(cap);
    if (d) {
        int i = 0;
        while (i < 5 && capabilities[i] != cap)
            i++;
        if (i < 5 && out)
            *out = d->caps[i];
        else if (i < 5)
            d->caps[i] = on;
        else if (p >= 0 && params[p].settable && params[p].count == 1 && out)
            *out = d->val[p][0] != 0;
        else if (p >= 0 && params[p].settable && params[p].count == 1)
            d->val[p][0] = on;
        else
            error(HD_INVALID_ENUM, current);
    }
    pthread_mutex_unlock(&lock);
}

void hdEnable(HDenum cap)
{
    setEnabled(cap, HD_TRUE, NULL);
}

void hdDisable(HDenum cap)
{
    setEnabled(cap, HD_FALSE, NULL);
}

HDboolean hdIsEnabled(HDenum cap)
{
    HDboolean on = HD_FALSE;
    setEnabled(cap, 0, &on);
    return on;
}

/* Copies a numeric parameter of the current device into out, or out into it when set. */
static int transfer(HDenum pname, double *out, const double *in)
{
    int n = 0;
    pthread_mutex_lock(&lock);
    Device *d = device(current);
    int p = paramIndex(pname);
    if (d && p < 0)
        error(HD_INVALID_ENUM, current);
    else if (d && params[p].count == 0)
        error(HD_INVALID_INPUT_TYPE, current);
    else if (d && in && !params[p].settable)
        error(HD_INVALID_ENUM, current);
    else if (d && in) {
        n = params[p].count;
        memcpy(d->val[p], in, n * sizeof *in);
        double max = value(d, HD_NOMINAL_MAX_FORCE)[0], *f = d->val[p];
        double norm = sqrt(f[0] * f[0] + f[1] * f[1] + f[2] * f[2]);
        if (pname == HD_CURRENT_FORCE && d->caps[1] && norm > max)
            for (int k = 0; k < 3; k++)
                f[k] *= max / norm;
    } else if (d) {
        n = params[p].count;
        memcpy(out, d->val[p], n * sizeof *out);
    }
    pthread_mutex_unlock(&lock);
    return n;
}

#define GETTER(name, type)                                  \
    void name(HDenum pname, type *values)                   \
    {                                                       \
        double v[MAX_VALUES];                               \
        int n = transfer(pname, v, NULL);                   \
        for (int i = 0; i < n; i++)                         \
            values[i] = (type) v[i];                        \
    }
#define SETTER(name, type)                                  \
    void name(HDenum pname, const type *values)             \
    {                                                       \
        double v[MAX_VALUES];                               \
        int p = paramIndex(pname);                          \
        for (int i = 0; p >= 0 && i < params[p].count; i++) \
            v[i] = (double) values[i];                      \
        transfer(pname, NULL, v);                           \
    }

GETTER(hdGetIntegerv, HDint)
GETTER(hdGetFloatv, HDfloat)
GETTER(hdGetDoublev, HDdouble)
GETTER(hdGetLongv, HDlong)
SETTER(hdSetBooleanv, HDboolean)
SETTER(hdSetIntegerv, HDint)
SETTER(hdSetFloatv, HDfloat)
SETTER(hdSetDoublev, HDdouble)
SETTER(hdSetLongv, HDlong)

void hdGetBooleanv(HDenum pname, HDboolean *values)
{
    double v[MAX_VALUES];
    int n = transfer(pname, v, NULL);
    for (int i = 0; i < n; i++)
        values[i] = v[i] != 0;
}

HDstring hdGetString(HDenum pname)
{
    const char *s = NULL;
    pthread_mutex_lock(&lock);
    Device *d = device(current);
    if (d && pname == HD_DEVICE_MODEL_TYPE)
        s = "Stand-in haptic device";
    else if (d && pname == HD_DEVICE_DRIVER_VERSION)
        s = "stand-in 1.0";
    else if (d && pname == HD_DEVICE_VENDOR)
        s = "Stand-in";
    else if (d && pname == HD_DEVICE_SERIAL_NUMBER)
        s = d->serial;
    else if (d)
        error(paramIndex(pname) < 0 ? HD_INVALID_ENUM : HD_INVALID_INPUT_TYPE, current);
    pthread_mutex_unlock(&lock);
    return s;
}

HDenum hdCheckCalibration(void)
{
    HDenum state = HD_CALIBRATION_OK;
    pthread_mutex_lock(&lock);
    Device *d = device(current);
    if (d)
        state = d->calibration;
    pthread_mutex_unlock(&lock);
    return state;
}

/* The stand-in has a single enabled style, so its state is the device's calibration state. */
HDenum hdCheckCalibrationStyle(void)
{
    return hdCheckCalibration();
}

void hdUpdateCalibration(HDenum style)
{
    pthread_mutex_lock(&lock);
    Device *d = device(current);
    HDenum supported = d ? (HDenum) value(d, HD_CALIBRATION_STYLE)[0] : 0;
    if (d && (style == 0 || (style & supported) != style))
        error(HD_INVALID_VALUE, current);
    else if (d)
        d->calibration = HD_CALIBRATION_OK;
    pthread_mutex_unlock(&lock);
}

/* The stand-in has no screen to show the message on; it only checks the device and the value. */
void hdUpdateCalibrationMessage(HDint percentage)
{
    pthread_mutex_lock(&lock);
    if (device(current) && (percentage < 0 || percentage > 100))
        error(HD_INVALID_VALUE, current);
    pthread_mutex_unlock(&lock);
}

/* No licence is ever valid for the stand-in. */
HDboolean hdDeploymentLicense(const char *vendorName, const char *applicationName,
                              const char *password)
{
    (void) vendorName, (void) applicationName, (void) password;
    return HD_FALSE;
}

/* ------------------------------------------------------------------ the servo loop */

typedef struct {
    HDSchedulerCallback callback;
    void *userData;
    HDushort priority;
    HDSchedulerHandle handle;
    int synchronous;
} Entry;

static Entry entries[MAX_CALLBACKS];
static int entryCount;
static HDSchedulerHandle nextHandle = 1, runningHandle;
static pthread_mutex_t schedLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t schedCond = PTHREAD_COND_INITIALIZER;
static int running;
static pthread_t servo;
static struct timespec tickStart;

static double seconds(struct timespec t)
{
    return t.tv_sec + t.tv_nsec * 1e-9;
}

static int entryIndex(HDSchedulerHandle handle)
{
    for (int i = 0; i < entryCount; i++)
        if (entries[i].handle == handle)
            return i;
    return -1;
}

static void removeEntry(int i)
{
    memmove(entries + i, entries + i + 1, sizeof entries[0] * (entryCount - i - 1));
    entryCount--;
}

/* Last values take the current ones, then the stylus moves under the force, inside the
 * workspace; the transform's translation follows the position. */
static void moveStylus(Device *d, double dt)
{
    for (int i = 0; i < NPARAMS; i++)
        if (params[i].last)
            memcpy(value(d, params[i].last), d->val[i], sizeof d->val[i]);
    double *p = value(d, HD_CURRENT_POSITION), *v = value(d, HD_CURRENT_VELOCITY);
    double *f = value(d, HD_CURRENT_FORCE), *ws = value(d, HD_MAX_WORKSPACE_DIMENSIONS);
    for (int k = 0; k < 3; k++) {
        double force = d->caps[0] ? f[k] : 0;
        /* positions in mm, velocities in mm/s, forces in N */
        v[k] += (1000 * force - DAMPING * v[k]) / MASS * dt;
        p[k] += v[k] * dt;
        if (p[k] < ws[k] || p[k] > ws[k + 3]) {
            p[k] = p[k] < ws[k] ? ws[k] : ws[k + 3];
            v[k] = 0;
        }
        value(d, HD_CURRENT_TRANSFORM)[12 + k] = p[k];
    }
}

static void *servoLoop(void *unused)
{
    (void) unused;
    onServo = 1;
    struct timespec next;
    clock_gettime(CLOCK_MONOTONIC, &next);
    pthread_mutex_lock(&schedLock);
    while (running) {
        double dt = 1.0 / rate;
        pthread_mutex_unlock(&schedLock);
        clock_gettime(CLOCK_MONOTONIC, &tickStart);
        pthread_mutex_lock(&lock);
        HHD appHandle = appCurrent;
        for (int i = 0; i < MAX_DEVICES; i++)
            if (devices[i].open)
                moveStylus(&devices[i], dt);
        pthread_mutex_unlock(&lock);

        pthread_mutex_lock(&schedLock);
        Entry tick[MAX_CALLBACKS];
        int count = entryCount;
        memcpy(tick, entries, sizeof entries[0] * count);
        for (int i = 0; i < count; i++) {
            if (entryIndex(tick[i].handle) < 0)
                continue;
            runningHandle = tick[i].handle;
            pthread_mutex_unlock(&schedLock);
            current = appHandle;   /* each callback starts on the application's current device */
            HDCallbackCode code = tick[i].callback(tick[i].userData);
            pthread_mutex_lock(&schedLock);
            runningHandle = 0;
            int at = entryIndex(tick[i].handle);
            if (at >= 0 && (tick[i].synchronous || code == HD_CALLBACK_DONE))
                removeEntry(at);
            pthread_cond_broadcast(&schedCond);
        }
        pthread_mutex_unlock(&schedLock);

        double period = 1.0 / rate, now;
        struct timespec t;
        clock_gettime(CLOCK_MONOTONIC, &t);
        now = seconds(t);
        double target = seconds(next) + period;
        if (target < now - period)
            target = now;
        next.tv_sec = (time_t) target;
        next.tv_nsec = (long) ((target - next.tv_sec) * 1e9);
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
        pthread_mutex_lock(&schedLock);
    }
    pthread_mutex_unlock(&schedLock);
    return NULL;
}

void hdStartScheduler(void)
{
    pthread_mutex_lock(&schedLock);
    if (!running) {
        running = 1;
        if (pthread_create(&servo, NULL, servoLoop, NULL) != 0) {
            running = 0;
            error(HD_TIMER_ERROR, current);
        }
    }
    pthread_mutex_unlock(&schedLock);
}

void hdStopScheduler(void)
{
    pthread_mutex_lock(&schedLock);
    int wasRunning = running;
    running = 0;
    pthread_cond_broadcast(&schedCond);
    pthread_mutex_unlock(&schedLock);
    if (wasRunning && !onServo)
        pthread_join(servo, NULL);
    else if (wasRunning)
        pthread_detach(servo);
}

void hdSetSchedulerRate(HDulong newRate)
{
    if (newRate < 100 || newRate > 2000) {
        error(HD_INVALID_VALUE, current);
        return;
    }
    pthread_mutex_lock(&lock);
    rate = newRate;
    for (int i = 0; i < MAX_DEVICES; i++)
        devices[i].val[paramIndex(HD_UPDATE_RATE)][0] =
            devices[i].val[paramIndex(HD_INSTANTANEOUS_UPDATE_RATE)][0] = newRate;
    pthread_mutex_unlock(&lock);
}

/* Adds an entry after those of the same or a higher priority; the caller holds schedLock. */
static HDSchedulerHandle schedule(HDSchedulerCallback cb, void *data, HDushort priority, int sync)
{
    if (entryCount == MAX_CALLBACKS) {
        error(HD_SCHEDULER_FULL, current);
        return 0;
    }
    int i = entryCount;
    while (i > 0 && entries[i - 1].priority < priority)
        i--;
    memmove(entries + i + 1, entries + i, sizeof entries[0] * (entryCount - i));
    entries[i] = (Entry) {cb, data, priority, nextHandle++, sync};
    entryCount++;
    return entries[i].handle;
}

void hdScheduleSynchronous(HDSchedulerCallback pCallback, void *pUserData, HDushort priority)
{
    pthread_mutex_lock(&schedLock);
    if (!running || onServo) {
        /* No servo tick will come, or this is the servo thread itself: run it here. */
        pthread_mutex_unlock(&schedLock);
        pCallback(pUserData);
        return;
    }
    HDSchedulerHandle h = schedule(pCallback, pUserData, priority, 1);
    while (h && entryIndex(h) >= 0 && running)
        pthread_cond_wait(&schedCond, &schedLock);
    pthread_mutex_unlock(&schedLock);
}

HDSchedulerHandle hdScheduleAsynchronous(HDSchedulerCallback pCallback, void *pUserData,
                                         HDushort priority)
{
    pthread_mutex_lock(&schedLock);
    HDSchedulerHandle h = schedule(pCallback, pUserData, priority, 0);
    pthread_mutex_unlock(&schedLock);
    return h;
}

/* Once it returns, the callback is not running and will not run again. */
void hdUnschedule(HDSchedulerHandle handle)
{
    pthread_mutex_lock(&schedLock);
    int i = entryIndex(handle);
    if (i >= 0)
        removeEntry(i);
    else if (handle == 0 || handle >= nextHandle)
        error(HD_INVALID_VALUE, current);
    while (!onServo && runningHandle == handle && handle != 0)
        pthread_cond_wait(&schedCond, &schedLock);
    pthread_mutex_unlock(&schedLock);
}

HDboolean hdWaitForCompletion(HDSchedulerHandle handle, HDWaitCode waitCode)
{
    pthread_mutex_lock(&schedLock);
    if (handle == 0 || handle >= nextHandle) {
        pthread_mutex_unlock(&schedLock);
        return HD_FALSE;
    }
    while (waitCode == HD_WAIT_INFINITE && entryIndex(handle) >= 0)
        pthread_cond_wait(&schedCond, &schedLock);
    HDboolean done = entryIndex(handle) < 0;
    pthread_mutex_unlock(&schedLock);
    return done;
}

/* Milliseconds since the current servo tick began. */
HDdouble hdGetSchedulerTimeStamp(void)
{
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (seconds(now) - seconds(tickStart)) * 1000;
}
