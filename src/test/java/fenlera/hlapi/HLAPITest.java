/*
 * Exercises the HL layer on top of the context that ContextFixture opens and makes current:
 * context lookup, proxy and device positions read in a frame, capabilities, the HLEnum constants,
 * frames nested under frameLock, strings, calibration, licence refusal and the error queue. main
 * serves only the enum test, which runs it in a child JVM so that HLEnum is initialised before any
 * other class of the library.
 */
package fenlera.hlapi;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import fenlera.Wait;
import fenlera.hdapi.Device;
import fenlera.hdapi.misc.CalibrationState;
import fenlera.hdapi.misc.ErrorCode;

public class HLAPITest extends ContextFixture {

    /** Run in a JVM of its own: prints two HLEnum values, HLEnum being the first class touched. */
    public static void main(String[] args) {
        // Printed without a newline because the parent test compares the whole output exactly.
        System.out.print(HLEnum.EFFECT_CONSTANT + " " + HLEnum.NO_ERROR);
    }

    @Test
    public void contextIsCurrentAndBoundToItsDevice() {
        assertSame(context, Context.getCurrentContext());
        assertEquals(hhd, Context.getCurrentDevice());
        // An unknown device handle raises HLException carrying the device layer's BAD_HANDLE.
        HLException e = assertThrows(HLException.class, () -> Context.contextDevice(12345));
        assertEquals(ErrorCode.BAD_HANDLE, e.getDeviceErrorInfo().errorCode);
    }

    @Test
    public void frameStateFollowsTheDevice() throws Exception {
        double[] proxy = new double[3], device = new double[3], golden = new double[3];
        HLAPI.beginFrame();
        // Both the HLEnum and the Parameter overloads of getDoublev are used; at rest the proxy,
        // device and golden positions all equal the device's current position.
        HLAPI.getDoublev(HLEnum.PROXY_POSITION, proxy);
        HLAPI.getDoublev(Parameter.DEVICE_POSITION, device);
        HLAPI.getDoublev(Parameter.GOLDEN_POSITION, golden);
        HLAPI.endFrame();
        assertArrayEquals(fenlera.Wait.read(fenlera.hdapi.misc.Parameter.CURRENT_POSITION), proxy, 0);
        assertArrayEquals(proxy, device, 0);
        assertArrayEquals(proxy, golden, 0);

        // A force of 1 along y moves the stylus, and the proxy read in a fresh frame must follow
        // it past y = 2.
        Device.setDoublev(fenlera.hdapi.misc.Parameter.CURRENT_FORCE, new double[] {0, 1, 0});
        Wait.until("moved", () -> Wait.read(fenlera.hdapi.misc.Parameter.CURRENT_POSITION)[1] > 2);
        HLAPI.beginFrame();
        HLAPI.getDoublev(Parameter.PROXY_POSITION, proxy);
        HLAPI.endFrame();
        assertTrue(proxy[1] > 2);
    }

    @Test
    public void enablesCapabilities() throws HLException {
        // Capability and HLEnum forms name the same capability; CW is not one and enable reports
        // INVALID_ENUM as the exception message.
        HLAPI.enable(Capability.HL_ADAPTIVE_VIEWPORT, false);
        assertFalse(HLAPI.isEnabled(HLEnum.ADAPTIVE_VIEWPORT));
        HLAPI.enable(HLEnum.ADAPTIVE_VIEWPORT, true);
        assertTrue(HLAPI.isEnabled(Capability.HL_ADAPTIVE_VIEWPORT));
        HLException e = assertThrows(HLException.class, () -> HLAPI.enable(HLEnum.CW, true));
        assertEquals("INVALID_ENUM", e.getMessage());
    }

    @Test
    public void enumHoldsDistinctApiValues() throws Exception {
        Set<Long> values = new HashSet<>();
        for (Field field : HLEnum.class.getFields()) {
            // Every public field is read as a static long, so the set size equals the field count
            // only if no two constants share a value.
            values.add(field.getLong(null));
        }
        assertEquals(HLEnum.class.getFields().length, values.size());
        assertEquals("INVALID_OPERATION", HLEnum.getAsString(HLEnum.INVALID_OPERATION));

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child JVM reuses this classpath and native library path; merging stderr into the
        // output makes any warning or stack trace break the exact comparison.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            HLAPITest.class.getName()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertEquals(HLEnum.EFFECT_CONSTANT + " " + HLEnum.NO_ERROR, out);
    }

    @Test
    public void nestedFramesBeginAndEndOneFrame() throws HLException {
        // beginFrameS and endFrameS require frameLock to be held, and they nest: three begins need
        // three ends, a fourth end gives INVALID_OPERATION, and plain beginFrame and endFrame
        // throw meanwhile.
        synchronized (HLAPI.frameLock) {
            for (int i = 0; i < 3; i++) {
                HLAPI.beginFrameS();
            }
            assertThrows(HLException.class, HLAPI::beginFrame);
            for (int i = 0; i < 3; i++) {
                HLAPI.endFrameS();
            }
            HLException e = assertThrows(HLException.class, HLAPI::endFrameS);
            assertEquals("INVALID_OPERATION", e.getMessage());
            assertThrows(HLException.class, HLAPI::endFrame);
        }
        // Outside frameLock beginFrameS throws IllegalStateException, and none of these failures
        // is left in the error queue.
        assertThrows(IllegalStateException.class, HLAPI::beginFrameS);
        assertNull(HLAPI.getError());
    }

    @Test
    public void stringsCalibrationAndLicence() throws Exception {
        assertEquals("Stand-in HL 1.0", HLAPI.getString(MiscParams.VERSION));
        assertEquals("Stand-in", HLAPI.getString(HLEnum.VENDOR));
        assertEquals(CalibrationState.NEEDS_UPDATE, Device.checkCalibration());
        // An HL calibration update moves the device layer's state from NEEDS_UPDATE to OK.
        HLAPI.updateCalibration();
        assertEquals(CalibrationState.OK, Device.checkCalibration());
        assertFalse(HLAPI.deploymentLicense("company", "serial", "licence"));
        // setEventsParameter with CW does not throw; its INVALID_ENUM is queued, and getError
        // removes it so the next call returns null.
        fenlera.hlapi.callbacks.Callbacks.setEventsParameter(HLEnum.CW, 1);
        assertEquals("INVALID_ENUM", HLAPI.getError().getMessage());
        assertNull(HLAPI.getError());
    }
}
