package fenlera.hdapi;

import java.util.logging.Level;
import java.util.logging.Logger;

import fenlera.OH;
import fenlera.hdapi.misc.CalibrationStyle;
import fenlera.hdapi.misc.CapabilityParameter;
import fenlera.hdapi.misc.ErrorCode;
import fenlera.hdapi.misc.ErrorInfo;
import fenlera.hdapi.misc.Parameter;

/**
 * Static front for the native HD calls; every overload taking an enum forwards its numeric code to
 * the int version.
 */
public class Device {

    /**
     * Sentinel handle value of a device that is not open.
     */
    public final static int INVALID_HANDLE = -1;

    static {
        // Runs before any native method of this class can be called, so the availability flags are
        // set first.
        OH.init();
    }
    
    /**
     * Initializes a haptic device and returns the device handle.
     *
     * @param deviceName New device name
     * @return New device handler
     */
    public static native int initDevice(String deviceName) throws HDException;

    /**
     * Makes the given haptic device the current device.
     *
     * @param hhd Device handle
     */
    public static native void makeCurrentDevice(int hhd) throws HDException;

    /**
     * Disables the haptic device.
     *
     * @param hhd Device handle
     */
    public static native void disableDevice(int hhd);

    /**
     * Returns the current HHD.
     *
     */
    public static native int getCurrentDevice() throws HDException;

    /**
     * Starts a haptic frame for the device and locks haptic state.
     * 
     * @param hhd Device handle
     */
    public static native void beginFrame(int hhd) throws HDException;

    /**
     * Ends a haptic frame for the device and unlocks haptic state.
     * 
     * @param hhd Device handle
     */
    public static native void endFrame(int hhd) throws HDException;

    /**
     * Returns error information
     */
    public static ErrorInfo getError() {
        // The native call fills the other fields of eInfo and returns the raw code, which is
        // mapped to the enum here.
        ErrorInfo eInfo = new ErrorInfo();
        int errorCode = getError(eInfo);
        // ErrorCode.get throws IllegalArgumentException for a code it does not list, so an unknown
        // native code escapes getError().
        eInfo.errorCode = ErrorCode.get(errorCode);

        return eInfo;
    }

    private static native int getError(ErrorInfo eInfo);

    /**
     * Enables or disables a capability HD parameter.
     * 
     * @param cap Capability to enable or disable
     * @param value True to enable false to disable
     */
    public static void enable(CapabilityParameter cap, boolean value) {
        // A null cap throws NullPointerException here, before the native call.
        enable(cap.getCode(), value);
    }
    
    /**
     * Enables or disables a standard HD parameter.
     * 
     * @param param Parameter to enable or disable
     * @param value True to enable false to disable
     */
    public static void enable(Parameter param, boolean value) {
        enable(param.getCode(), value);
    }
    
    /**
     * The capability and standard parameter enums both end up here as plain ints, so equal codes
     * reach the same native setting.
     */
    private static native void enable(int param, boolean value);
    
    /**
     * Returns enable value of a "capability" parameter.
     * 
     * @param cap Capability to get enable value of
     * @return Enable value for the given parameter 
     */
    public static boolean isEnabled(CapabilityParameter cap) {
        return isEnabled(cap.getCode());
    }
    
    /**
     * Returns enable value of a standard HD parameter.
     * 
     * @param param Parameter to get enable value of
     * @return Enable value for the given parameter 
     */
    public static boolean isEnabled(Parameter param) {
        return isEnabled(param.getCode());
    }
    
    /**
     * USER_STATUS_LIGHT has code 0x2900 in both enums, so either form queries the same value.
     */
    private static native boolean isEnabled(int param);

    /**
     * Returns the specified boolean array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static native void getBooleanv(int param, boolean[] values) throws HDException;
    
    /**
     * Returns the specified boolean array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static void getBooleanv(Parameter param, boolean[] values) throws HDException {
        // The caller supplies the array; its length must fit what the parameter returns, and this
        // wrapper does not check it.
        getBooleanv(param.getCode(), values);
    }

    /**
     * Returns the specified boolean value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static native boolean getBoolean(int param) throws HDException;
    
    /**
     * Returns the specified boolean value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static boolean getBoolean(Parameter param) throws HDException {
        return getBoolean(param.getCode());
    }

    /**
     * Returns the specified integer array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static native void getIntegerv(int param, int[] values) throws HDException;
    
    /**
     * Returns the specified integer array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static void getIntegerv(Parameter param, int[] values) throws HDException {
        getIntegerv(param.getCode(), values);
    }

    /**
     * Returns the specified integer value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static native int getInteger(int param) throws HDException; 
    
    /**
     * Returns the specified integer value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static int getInteger(Parameter param) throws HDException {
        return getInteger(param.getCode());
    }

    /**
     * Returns the specified float array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static native void getFloatv(int param, float[] values) throws HDException;
    
    /**
     * Returns the specified float array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static void getFloatv(Parameter param, float[] values) throws HDException {
        getFloatv(param.getCode(), values);
    }

    /**
     * Returns the specified float value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static native float getFloat(int param) throws HDException;
    
    /**
     * Returns the specified float value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static float getFloat(Parameter param) throws HDException {
        return getFloat(param.getCode());
    }

    /**
     * Returns the specified double array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static native void getDoublev(int param, double[] values) throws HDException;
    
    /**
     * Returns the specified double array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static void getDoublev(Parameter param, double[] values) throws HDException {
        getDoublev(param.getCode(), values);
    }

    /**
     * Returns the specified double value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static native double getDouble(int param) throws HDException;
    
    /**
     * Returns the specified double value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static double getDouble(Parameter param) throws HDException {
        return getDouble(param.getCode());
    }

    /**
     * Returns the specified long array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static native void getLongv(int param, long[] values) throws HDException;
    
    /**
     * Returns the specified long array value of the device parameter
     * 
     * @param param Value to get
     * @param values Parameter value
     */
    public static  void getLongv(Parameter param, long[] values) throws HDException {
        getLongv(param.getCode(), values);
    }

    /**
     * Returns the specified long value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static native long getLong(int param) throws HDException;
    
    /**
     * Returns the specified long value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static long getLong(Parameter param) throws HDException {
        return getLong(param.getCode());
    }

    /**
     * Returns the specified string value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static native String getString(int param) throws HDException;
    
    /**
     * Returns the specified string value of the device parameter
     * 
     * @param param Value to get
     * @return Parameter value
     */
    public static String getString(Parameter param) throws HDException {
        return getString(param.getCode());
    }

    /**
     * Enables one or more boolean array HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static native void setBooleanv(int param, boolean[] values) throws HDException;
    
    /**
     * Enables one or more boolean array HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static void setBooleanv(Parameter param, boolean[] values) throws HDException {
        setBooleanv(param.getCode(), values);
    }

    /**
     * Enables one boolean HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static native void setBoolean(int param, boolean value) throws HDException;
    
    /**
     * Enables one boolean HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static void setBoolean(Parameter param, boolean value) throws HDException {
        setBoolean(param.getCode(), value);
    }

    /**
     * Sets one or more integer HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static native void setIntegerv(int param, int[] values) throws HDException;
    
    /**
     * Sets one or more integer HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static void setIntegerv(Parameter param, int[] values) throws HDException {
        setIntegerv(param.getCode(), values);
    }

    /**
     * Sets the value of one integer HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static native void setInteger(int param, int value) throws HDException;
    
    /**
     * Sets the value of one integer HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static void setInteger(Parameter param, int value) throws HDException {
        setInteger(param.getCode(), value);
    }

    /**
     * Sets the value of one or more float HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static native void setFloatv(int param, float[] values) throws HDException;
    
    /**
     * Sets the value of one or more float HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static void setFloatv(Parameter param, float[] values) throws HDException {
        setFloatv(param.getCode(), values);
    }

    /**
     * Sets the value of one float HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static native void setFloat(int param, float value) throws HDException;
    
    /**
     * Sets the value of one float HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static void setFloat(Parameter param, float value) throws HDException {
        setFloat(param.getCode(), value);
    }

    /**
     * Sets the value of one or more double HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static native void setDoublev(int param, double[] values) throws HDException;
    
    /**
     * Sets the value of one or more double HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static void setDoublev(Parameter param, double[] values) throws HDException {
        setDoublev(param.getCode(), values);
    }

    /**
     * Sets the value of one double HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static native void setDouble(int param, double value) throws HDException;
    
    /**
     * Sets the value of one double HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static void setDouble(Parameter param, double value) throws HDException {
        setDouble(param.getCode(), value);
    }

    /**
     * Sets the value of one or more long HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static native void setLongv(int param, long[] values) throws HDException;
    
    /**
     * Sets the value of one or more long HD parameters.
     * 
     * @param param Parameter to set
     * @param values Parameter value
     */
    public static void setLongv(Parameter param, long[] values) throws HDException {
        setLongv(param.getCode(), values);
    }

    /**
     * Sets the value of one long HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static native void setLong(int param, long value) throws HDException;
    
    /**
     * Sets the value of one long HD parameter.
     * 
     * @param param Parameter to set
     * @param value Parameter value
     */
    public static void setLong(Parameter param, long value) throws HDException {
        setLong(param.getCode(), value);
    }

    /**
     * Returns the current calibration state.
     * 
     * @return Calibration state
     */
    public static native int checkCalibration() throws HDException;

    /**
     * Return whether the type of calibration update specified 
     * for the currently enabled style is necessary, as defined by the calibration style.
     * 
     * @return True if update is necessary
     */
    public static native int checkCalibrationStyle();

    /**
     * Updates the calibration message displayed while waiting for service manager to update above.
     *
     * @param percentage Percentage
     */
    public static native void updateCalibrationMessage(int percentage);

    /**
     * Returns calibration styles supported by hardware
     * 
     * @return Calibration styles supported by hardware
     */
    public static int getSupportedCalibrationStyles() {
        // A failed read is logged and not rethrown, so callers cannot tell a failure from a real
        // answer.
        try {
            return getInteger(Parameter.CALIBRATION_STYLE);
        } catch (HDException ex) {
            Logger.getLogger(Device.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Fallback after a failure: AUTO (bit 1, value 2) is returned as if the hardware supported
        // it.
        return CalibrationStyle.AUTO;
    }
    
    /**
     * Updates the calibration of the device with respect to its environment.
     *  
     * @param style Specifies the calibration style
     */
    public static native void updateCalibration(int style) throws HDException;

    /**
     * Deploys a license.
     * 
     * @param vendorName name of the vendor
     * @param applicationName name of the application
     * @param password license password
     */
    public static boolean deployLicense(String vendorName, String applicationName, String password) {
        // Nulls are rejected here, before the native call.
        if (vendorName == null || applicationName == null || password == null)
            throw new IllegalArgumentException("Arguments to DeploumentLicense cannot be null");
        return deploymentLicense(vendorName, applicationName, password);
    }

    private static native boolean deploymentLicense(String vendorName, String applicationName, String password);
}
