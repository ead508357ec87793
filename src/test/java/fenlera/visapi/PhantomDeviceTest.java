/*
 * Exercises PhantomDevice, whose haptic callback runs on the servo loop. The Pushing callback
 * checks on each tick that transform and positions agree, then sends a fixed force and torque and
 * counts its calls. Tests cover reading state and sending output, replacing and removing the
 * callback, devices sharing the scheduler until the last is destroyed, and a refused device name.
 */
package fenlera.visapi;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import fenlera.Wait;
import fenlera.hdapi.HDException;
import fenlera.hdapi.Scheduler;
import fenlera.hdapi.misc.CallbackCode;
import fenlera.hdapi.misc.Parameter;

public class PhantomDeviceTest {

    /** Counts its calls and pushes the stylus along x with a small torque. */
    private static class Pushing implements HapticCallback {
        final AtomicInteger calls = new AtomicInteger();
        /**
         * Written on the servo thread and read by the test thread, hence the atomic and volatile
         * fields.
         */
        volatile boolean consistent = true;

        public void callback(PhantomDevice phantom) {
            Vector3d translation = new Vector3d();
            phantom.getTransform().get(translation);
            // The &= keeps false once any tick saw the transform's translation differ from the
            // position or the last x exceed the current x.
            consistent &= translation.epsilonEquals(new Vector3d(phantom.getPosition()), 1e-9)
                && phantom.getLastPosition().x <= phantom.getPosition().x;
            phantom.setForce(new Point3d(1, 0, 0));
            phantom.setTorque(new Point3d(0.01, 0.02, 0.03));
            calls.incrementAndGet();
        }
    }

    @Test
    public void callbackReadsTheStateAndSendsForceAndTorque() throws Exception {
        PhantomDevice phantom = new PhantomDevice(PhantomDevice.DEFAULT_PHANTOM);
        Pushing pushing = new Pushing();
        phantom.setCallback(pushing);
        Wait.until("moved", () -> Wait.read(Parameter.CURRENT_POSITION)[0] > 1);
        assertSame(pushing, phantom.getCallback());
        assertTrue(pushing.consistent);
        // The torque sent in the callback reads back exactly from the device.
        assertArrayEquals(new double[] {0.01, 0.02, 0.03}, Wait.read(Parameter.CURRENT_TORQUE), 0);

        Pushing other = new Pushing();
        phantom.setCallback(other);
        Wait.until("replaced", () -> other.calls.get() > 0);
        // The old callback's count is taken after the new one has run, and must not grow while the
        // new one runs five more times.
        int calls = pushing.calls.get();
        Wait.until("other called", () -> other.calls.get() > 5);
        assertEquals(calls, pushing.calls.get());
        assertTrue(phantom.getVelocity().x > 0);

        // Null removes the callback; once getCallback returns null the old callback's count must
        // stay fixed.
        phantom.setCallback(null);
        Wait.until("removed", () -> phantom.getCallback() == null);
        int otherCalls = other.calls.get();
        Thread.sleep(20);
        assertEquals(otherCalls, other.calls.get());
        phantom.destroy();
    }

    @Test
    public void devicesShareTheSchedulerUntilTheLastIsDestroyed() throws Exception {
        PhantomDevice first = new PhantomDevice(PhantomDevice.DEFAULT_PHANTOM);
        PhantomDevice second = new PhantomDevice("Second");
        Pushing pushing = new Pushing();
        second.setCallback(pushing);
        // Destroying the first device leaves the second one's callback running, so the scheduler
        // is shared.
        first.destroy();
        int calls = pushing.calls.get();
        Wait.until("second still called", () -> pushing.calls.get() > calls + 5);
        second.destroy();

        AtomicInteger ticks = new AtomicInteger();
        // After the last device is destroyed the scheduler is expected stopped, so a freshly
        // scheduled callback gets no ticks in 20 ms.
        long handle = Scheduler.scheduleAsynchronous(data -> {
            ticks.incrementAndGet();
            return CallbackCode.CONTINUE;
        }, null, Scheduler.getDefaultPriority());
        Thread.sleep(20);
        Scheduler.unschedule(handle);
        assertEquals("the scheduler stopped", 0, ticks.get());
    }

    @Test
    public void refusedNameThrows() {
        assertThrows(HDException.class, () -> new PhantomDevice(""));
    }
}
