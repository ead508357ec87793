/*
 * Static bindings to the native HL API, plus a counted frame wrapper. beginFrameS and endFrameS
 * require the caller to hold frameLock and share frameLockNestedLevel, so nested pairs issue one
 * native beginFrame and one native endFrame.
 */
package fenlera.hlapi;

import fenlera.OH;

public final class HLAPI {

    static {
        OH.init();
    }

    /**
     * Also guards frameLockNestedLevel, which both counted methods touch only after checking that
     * the lock is held.
     */
    public final static Object frameLock = new Object();
    private static int frameLockNestedLevel = 0;

    public static void beginFrameS() throws HLException {
        if (!Thread.holdsLock(frameLock)) {
            throw new IllegalStateException("beginFrameS not in synchronized context");
        }

        // Only the outermost begin calls native code: two nested calls take the level 0→1 with
        // beginFrame, then 1→2 without it. If beginFrame throws, the level stays unchanged.
        if (frameLockNestedLevel == 0) {
            beginFrame();
        }

        frameLockNestedLevel++;
    }

    public static void endFrameS() throws HLException {
        if (!Thread.holdsLock(frameLock)) {
            throw new IllegalStateException("beginFrameS not in synchronized context");
        }

        frameLockNestedLevel--;

        // An end with no open frame takes the level to -1; resetting it to 0 before throwing keeps
        // later pairs balanced.
        if (frameLockNestedLevel < 0) {
            frameLockNestedLevel = 0;
            throw new HLException(HLEnum.INVALID_OPERATION);
        }

        // Going from level 2 to 1 does nothing here; going from 1 to 0 calls endFrame.
        if (frameLockNestedLevel == 0) {
            endFrame();
        }

    }

    public static native void beginFrame() throws HLException;

    public static native void endFrame() throws HLException;

    public static native void enable(long cap, boolean enable) throws HLException;

    public static native boolean isEnabled(long cap) throws HLException;

    public static native void getBooleanv(long pname, boolean[] params) throws HLException;

    public static native boolean getBoolean(long pname) throws HLException;

    public static native void getDoublev(long pname, double[] params) throws HLException;

    public static native double getDouble(long pname) throws HLException;

    public static native void getIntegerv(long pname, int[] params) throws HLException;

    public static native int getInteger(long pname) throws HLException;

    public static native HLException getError();

    public static native String getString(long pname) throws HLException;

    public static native void cacheGetBooleanv(Cache cache, long pname, boolean[] params) throws HLException;

    public static native void cacheGetDoublev(Cache cache, long pname, double[] params) throws HLException;

    public static native void updateCalibration();

    public static native boolean deploymentLicense(String companyName, String deviceSerialNumber, String licenseString);
}
