/*
 * Exercises the device layer against the default device opened before each test: opening several
 * devices and switching the current one, reading and writing parameters inside a frame, toggling
 * capabilities, the codes behind thrown and stacked errors, calibration and licence refusal. Each
 * test gets a fresh handle in hhd, and teardown disables it and drains the error stack, so errors
 * left by one test cannot surface in the next. Thrown failures are compared by code through the
 * code helper, while errors that do not throw are read back with getError.
 */
package fenlera.hdapi;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import fenlera.hdapi.misc.CalibrationState;
import fenlera.hdapi.misc.CalibrationStyle;
import fenlera.hdapi.misc.CapabilityParameter;
import fenlera.hdapi.misc.ErrorCode;
import fenlera.hdapi.misc.Parameter;
import fenlera.visapi.PhantomDevice;

public class DeviceTest {

    private int hhd;

    @Before
    public void open() throws HDException {
        hhd = Device.initDevice(PhantomDevice.DEFAULT_PHANTOM);
    }

    @After
    public void close() {
        Device.disableDevice(hhd);
        // Pops stacked errors until SUCCESS comes back, leaving an empty error stack for the next
        // test.
        while (Device.getError().errorCode != ErrorCode.SUCCESS) {
        }
    }

    /**
     * Runs the call, requires it to throw HDException and returns that exception's numeric code,
     * so an assertion can compare it with ErrorCode.getCode().
     */
    private static int code(ThrowingRunnable call) {
        return assertThrows(HDException.class, call).getErrorCode();
    }

    @Test
    public void opensDevicesByNameAndSwitchesBetweenThem() throws HDException {
        assertEquals(hhd, Device.getCurrentDevice());
        // Opening a second device makes it current at once; switching back with makeCurrentDevice
        // is needed before its handle is disabled.
        int second = Device.initDevice("Second");
        assertNotEquals(hhd, second);
        assertEquals(second, Device.getCurrentDevice());
        Device.makeCurrentDevice(hhd);
        assertEquals(hhd, Device.getCurrentDevice());
        Device.disableDevice(second);
        // A disabled handle can no longer be made current and is refused with BAD_HANDLE.
        assertEquals(ErrorCode.BAD_HANDLE.getCode(), code(() -> Device.makeCurrentDevice(second)));
    }

    @Test
    public void readsAndSetsParametersInAFrame() throws HDException {
        Device.beginFrame(hhd);
        double[] position = new double[3], transform = new double[16];
        Device.getDoublev(Parameter.CURRENT_POSITION, position);
        Device.getDoublev(Parameter.CURRENT_TRANSFORM, transform);
        // The transform is expected as sixteen values with an identity rotation and the position
        // in elements 12 to 14, for example position (3, 4, 5) gives {1,0,0,0, 0,1,0,0, 0,0,1,0,
        // 3,4,5,1}.
        assertArrayEquals(new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, position[0], position[1],
            position[2], 1}, transform, 0);
        assertFalse(Device.getString(Parameter.DEVICE_MODEL_TYPE).isEmpty());
        int dof = Device.getInteger(Parameter.INPUT_DOF);
        assertEquals(6, dof);
        // The same parameter read through the float, double and long getters must yield the same 6
        // as the integer getter.
        assertEquals(dof, Device.getFloat(Parameter.INPUT_DOF), 0);
        assertEquals(dof, Device.getDouble(Parameter.INPUT_DOF), 0);
        assertEquals(dof, Device.getLong(Parameter.INPUT_DOF));
        // A force written in the frame reads back unchanged within that frame.
        Device.setDoublev(Parameter.CURRENT_FORCE, new double[] {0.1, 0.2, 0.3});
        double[] force = new double[3];
        Device.getDoublev(Parameter.CURRENT_FORCE, force);
        assertArrayEquals(new double[] {0.1, 0.2, 0.3}, force, 0);
        // Writing CURRENT_POSITION is refused with INVALID_ENUM.
        assertEquals(ErrorCode.INVALID_ENUM.getCode(),
            code(() -> Device.setDoublev(Parameter.CURRENT_POSITION, force)));
        // Reading DEVICE_VENDOR through the integer getter is refused with INVALID_INPUT_TYPE.
        assertEquals(ErrorCode.INVALID_INPUT_TYPE.getCode(),
            code(() -> Device.getInteger(Parameter.DEVICE_VENDOR)));
        Device.endFrame(hhd);
    }

    @Test
    public void enablesCapabilities() {
        Device.enable(CapabilityParameter.FORCE_OUTPUT, false);
        assertFalse(Device.isEnabled(CapabilityParameter.FORCE_OUTPUT));
        Device.enable(CapabilityParameter.FORCE_OUTPUT, true);
        assertTrue(Device.isEnabled(CapabilityParameter.FORCE_OUTPUT));
        // The Parameter and CapabilityParameter forms of enable and isEnabled are mixed here, so
        // both must refer to the same capability.
        Device.enable(Parameter.USER_STATUS_LIGHT, true);
        assertTrue(Device.isEnabled(CapabilityParameter.USER_STATUS_LIGHT));
        Device.enable(CapabilityParameter.USER_STATUS_LIGHT, false);
        assertFalse(Device.isEnabled(Parameter.USER_STATUS_LIGHT));
    }

    @Test
    public void reportsFrameDeviceAndStackedErrors() throws HDException {
        // Ending a frame that was never begun gives ILLEGAL_END, and a second beginFrame inside an
        // open frame gives ILLEGAL_BEGIN.
        assertEquals(ErrorCode.ILLEGAL_END.getCode(), code(() -> Device.endFrame(hhd)));
        Device.beginFrame(hhd);
        assertEquals(ErrorCode.ILLEGAL_BEGIN.getCode(), code(() -> Device.beginFrame(hhd)));
        Device.endFrame(hhd);
        // Opening the already open default device again is refused with DEVICE_ALREADY_INITIATED.
        assertEquals(ErrorCode.DEVICE_ALREADY_INITIATED.getCode(),
            code(() -> Device.initDevice(PhantomDevice.DEFAULT_PHANTOM)));
        assertEquals(ErrorCode.INVALID_VALUE.getCode(), code(() -> Device.initDevice("")));
        Device.disableDevice(hhd);
        // With the current device disabled, enable does not throw; its BAD_HANDLE is stacked
        // instead, and the first getError pops it so the second finds SUCCESS.
        Device.enable(CapabilityParameter.FORCE_OUTPUT, true);
        assertEquals(ErrorCode.BAD_HANDLE, Device.getError().errorCode);
        assertEquals(ErrorCode.SUCCESS, Device.getError().errorCode);
    }

    @Test
    public void calibratesWithASupportedStyle() throws HDException {
        assertEquals(CalibrationState.NEEDS_UPDATE, Device.checkCalibration());
        int styles = Device.getSupportedCalibrationStyles();
        // Supported styles come back as a bit mask, here AUTO or INKWELL; ENCODER_RESET is outside
        // that mask and is refused with INVALID_VALUE.
        assertEquals(CalibrationStyle.AUTO | CalibrationStyle.INKWELL, styles);
        assertEquals(ErrorCode.INVALID_VALUE.getCode(),
            code(() -> Device.updateCalibration(CalibrationStyle.ENCODER_RESET)));
        Device.updateCalibration(CalibrationStyle.INKWELL);
        assertEquals(CalibrationState.OK, Device.checkCalibration());
        assertEquals(CalibrationState.OK, Device.checkCalibrationStyle());
        Device.updateCalibrationMessage(50);
        assertEquals(ErrorCode.SUCCESS, Device.getError().errorCode);
    }

    @Test
    public void refusesEveryLicence() {
        assertFalse(Device.deployLicense("vendor", "app", "password"));
        // A null vendor is rejected in Java with IllegalArgumentException rather than returning
        // false.
        assertThrows(IllegalArgumentException.class, () -> Device.deployLicense(null, "app", "p"));
    }
}
