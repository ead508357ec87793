/*
 * Exercises HL event callbacks in the context from ContextFixture. The recording callback stores
 * the proxy position from each event's cache and the thread it ran on, and move pushes the stylus
 * along x and returns where it stopped. Client-thread events fire only inside checkEvents on the
 * caller's thread, while collision-thread events arrive on their own, so those tests poll with
 * Wait.until.
 */
package fenlera.hlapi.callbacks;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import fenlera.Wait;
import fenlera.hdapi.Device;
import fenlera.hdapi.misc.Parameter;
import fenlera.hlapi.ContextFixture;
import fenlera.hlapi.HLAPI;
import fenlera.hlapi.HLEnum;
import fenlera.hlapi.HLException;

public class CallbacksTest extends ContextFixture {

    /** The proxy positions its calls saw, and the threads they came on. */
    private final List<double[]> seen = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists because collision-thread events append from another thread while the
     * test thread reads.
     */
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final EventCallback recording = (event, thread, property, cache) -> {
        double[] position = new double[3];
        try {
            HLAPI.cacheGetDoublev(cache, HLEnum.PROXY_POSITION, position);
        } catch (HLException e) {
            // A failed cache read is recorded as NaN in x so that position assertions fail.
            position[0] = Double.NaN;
        }
        seen.add(position);
        threads.add(Thread.currentThread());
    };

    /** Moves the stylus along x past x0 + distance (mm) and stops pushing. */
    private static double move(double distance) throws Exception {
        double x0 = Wait.read(Parameter.CURRENT_POSITION)[0];
        Device.setDoublev(Parameter.CURRENT_FORCE, new double[] {0.3, 0, 0});
        Wait.until("moved", () -> Wait.read(Parameter.CURRENT_POSITION)[0] > x0 + distance);
        Device.setDoublev(Parameter.CURRENT_FORCE, new double[] {0, 0, 0});
        return Wait.read(Parameter.CURRENT_POSITION)[0];
    }

    @Test
    public void motionEventsComeOnTheClientThreadPastTheTolerance() throws Exception {
        // A 1000 mm tolerance keeps a 5 mm move from counting as motion; checking events before
        // the move sets the starting point.
        Callbacks.setEventsParameter(HLEnum.EVENT_MOTION_LINEAR_TOLERANCE, 1000);
        int client = (int) HLEnum.CLIENT_THREAD;
        Callbacks.addEventCallback(HLEnum.EVENT_MOTION, client, 0, recording);
        Callbacks.checkEvents();
        double x = move(5);
        Callbacks.checkEvents();
        assertTrue("within the tolerance", seen.isEmpty());

        // Lowering the tolerance to 1 mm makes the 5 mm already moved count, so one event fires,
        // on the test thread, with a proxy x at least as far as move left the stylus.
        Callbacks.setEventsParameter(HLEnum.EVENT_MOTION_LINEAR_TOLERANCE, 1);
        Callbacks.checkEvents();
        assertEquals(1, seen.size());
        assertTrue(seen.get(0)[0] >= x);
        assertSame(Thread.currentThread(), threads.get(0));
        // Without further motion past the tolerance a second check fires nothing.
        Callbacks.checkEvents();
        assertEquals("not moved since", 1, seen.size());

        Callbacks.removeEventCallback(HLEnum.EVENT_MOTION, client, 0, recording);
        move(5);
        Callbacks.checkEvents();
        assertEquals(1, seen.size());
    }

    @Test
    public void calibrationEventsComeWhileAnUpdateIsNeeded() throws HLException {
        // The calibration event fires while an update is needed and stops after updateCalibration.
        Callbacks.addEventCallback(HLEnum.EVENT_CALIBRATION_UPDATE, (int) HLEnum.CLIENT_THREAD, 0,
            recording);
        Callbacks.checkEvents();
        assertEquals(1, seen.size());
        HLAPI.updateCalibration();
        Callbacks.checkEvents();
        assertEquals(1, seen.size());
    }

    @Test
    public void collisionThreadEventsComeFromTheServoThread() throws Exception {
        Callbacks.addEventCallback(HLEnum.EVENT_MOTION, (int) HLEnum.COLLISION_THREAD, 0, recording);
        move(5);
        // No checkEvents call is made; the event comes from another thread, so the test waits for
        // it.
        Wait.until("motion event", () -> !threads.isEmpty());
        assertNotSame(Thread.currentThread(), threads.get(0));
        Callbacks.removeEventCallback(HLEnum.EVENT_MOTION, (int) HLEnum.COLLISION_THREAD, 0,
            recording);
    }

    @Test
    public void shapeCallbacksRegister() throws HLException {
        // The casts pick the setCallback overload for each callback type.
        Callbacks.setCallback((ShapeIntersectCallback) (from, to, hitPos, hitNormal) -> false);
        Callbacks.setCallback((ClosestFeaturesCallback) (p, ray, shape, closest) -> false);
        assertNull(HLAPI.getError());
        // An unknown thread id 12345 is refused with HLException.
        assertThrows(HLException.class,
            () -> Callbacks.addEventCallback(HLEnum.EVENT_MOTION, 12345, 0, recording));
    }
}
