/*
 * Exercises the servo-loop scheduler with the default device opened and the scheduler started
 * before each test, then stopped before the device is disabled. The shared counter calls and the
 * counting callback, which always asks to continue, let tests see how often and whether the loop
 * still runs a callback. Tests cover asynchronous callbacks ending by DONE or by unscheduling,
 * synchronous callbacks, priorities, device access from inside callbacks, refused handles and
 * rates, and stop and restart.
 */
package fenlera.hdapi;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fenlera.Wait;
import fenlera.hdapi.misc.CallbackCode;
import fenlera.hdapi.misc.CapabilityParameter;
import fenlera.hdapi.misc.Parameter;
import fenlera.hdapi.misc.WaitCode;
import fenlera.visapi.PhantomDevice;

public class SchedulerTest {

    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Returns CONTINUE, so the scheduler calls it on every tick until it is unscheduled or the
     * scheduler stops.
     */
    private final SchedulerCallback counting = data -> {
        calls.incrementAndGet();
        return CallbackCode.CONTINUE;
    };
    private int hhd;

    @Before
    public void start() throws HDException {
        hhd = Device.initDevice(PhantomDevice.DEFAULT_PHANTOM);
        Scheduler.start();
    }

    @After
    public void stop() throws HDException {
        Scheduler.stop();
        Device.disableDevice(hhd);
    }

    @Test
    public void asynchronousCallbackRunsUntilDone() throws Exception {
        long handle = Scheduler.scheduleAsynchronous(
            data -> calls.incrementAndGet() == 5 ? CallbackCode.DONE : CallbackCode.CONTINUE,
            null, Scheduler.getDefaultPriority());
        assertTrue(Scheduler.waitForCompletion(handle, WaitCode.INFINITE));
        Thread.sleep(20);
        assertEquals(5, calls.get());
    }

    @Test
    public void continuingCallbackRunsUntilUnscheduled() throws Exception {
        long handle = Scheduler.scheduleAsynchronous(counting, null, Scheduler.getMaxPriority());
        Wait.until("called", () -> calls.get() > 3);
        // CHECK_STATUS returns without blocking and reports false while the callback is still
        // scheduled.
        assertFalse(Scheduler.waitForCompletion(handle, WaitCode.CHECK_STATUS));
        Scheduler.unschedule(handle);
        // The count taken after unschedule must stay fixed through the sleep, and the status then
        // reports completion.
        int count = calls.get();
        Thread.sleep(20);
        assertEquals(count, calls.get());
        assertTrue(Scheduler.waitForCompletion(handle, WaitCode.CHECK_STATUS));
    }

    @Test
    public void synchronousCallbackRunsOnceBeforeReturning() throws HDException {
        int[] box = new int[1];
        Scheduler.scheduleSynchronous(data -> {
            ((int[]) data)[0] += 42;
            return CallbackCode.CONTINUE;
        }, box, Scheduler.getDefaultPriority());
        // The callback returns CONTINUE yet the box holds 42 and not 84, so a synchronous call
        // runs it once only.
        assertEquals(42, box[0]);
    }

    @Test
    public void prioritiesComeFromTheApi() {
        assertTrue(Scheduler.getMinPriority() < Scheduler.getDefaultPriority());
        assertTrue(Scheduler.getDefaultPriority() <= Scheduler.getMaxPriority());
    }

    @Test
    public void stylusMovesUnderTheForceOnlyWithForceOutput() throws Exception {
        double[] last = new double[3];
        SchedulerCallback push = data -> {
            try {
                Device.beginFrame(hhd);
                // Pushes with 1 along x on every tick and records the last position; any device
                // error ends the callback with DONE.
                Device.setDoublev(Parameter.CURRENT_FORCE, new double[] {1, 0, 0});
                Device.getDoublev(Parameter.LAST_POSITION, last);
                Device.endFrame(hhd);
            } catch (HDException e) {
                return CallbackCode.DONE;
            }
            return counting.callback(data);
        };
        Device.enable(CapabilityParameter.FORCE_OUTPUT, false);
        long handle = Scheduler.scheduleAsynchronous(push, null, Scheduler.getDefaultPriority());
        Wait.until("ticks", () -> calls.get() > 20);
        // With force output disabled the stylus stays at x = 0 even after more than 20 pushing
        // ticks.
        assertEquals(0, Wait.read(Parameter.CURRENT_POSITION)[0], 0);
        Device.enable(CapabilityParameter.FORCE_OUTPUT, true);
        Wait.until("moved", () -> Wait.read(Parameter.CURRENT_POSITION)[0] > 1);
        Scheduler.unschedule(handle);
        // Once the stylus moves in +x, the last position read in the callback lags behind the
        // current one.
        assertTrue(last[0] < Wait.read(Parameter.CURRENT_POSITION)[0]);
    }

    @Test
    public void callbackReadsTheCurrentDeviceOfTheApplication() throws Exception {
        Device.setDoublev(Parameter.CURRENT_FORCE, new double[] {3, 0, 0});
        // A force of 3 along x drives the stylus until its x reads exactly 200, where the test
        // expects it to stop.
        Wait.until("at the wall", () -> Wait.read(Parameter.CURRENT_POSITION)[0] == 200);
        double[] position = new double[3];
        Scheduler.scheduleSynchronous(data -> {
            try {
                // Inside the servo callback getCurrentDevice is expected to return the device made
                // current by the test thread; a failure stores NaN, which fails the assertion
                // below.
                int current = Device.getCurrentDevice();
                Device.beginFrame(current);
                Device.getDoublev(Parameter.CURRENT_POSITION, position);
                Device.endFrame(current);
            } catch (HDException e) {
                position[0] = Double.NaN;
            }
            return CallbackCode.DONE;
        }, null, Scheduler.getDefaultPriority());
        assertEquals(200, position[0], 0);
    }

    @Test
    public void refusesUnknownHandlesAndRates() {
        assertThrows(HDException.class, () -> Scheduler.unschedule(987654321L));
        assertThrows(HDException.class, () -> Scheduler.setSchedulerRate(0));
    }

    @Test
    public void stopHaltsCallbacksAndStartResumesThem() throws Exception {
        long handle = Scheduler.scheduleAsynchronous(counting, null, Scheduler.getDefaultPriority());
        Wait.until("called", () -> calls.get() > 0);
        // After stop, the count must stay unchanged through the sleep, and start must let the same
        // scheduled callback run again.
        Scheduler.stop();
        int count = calls.get();
        Thread.sleep(20);
        assertEquals(count, calls.get());
        Scheduler.start();
        Wait.until("resumed", () -> calls.get() > count);
        Scheduler.unschedule(handle);
    }
}
