package fenlera;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/**
 * Waits for a condition of the servo loop with a generous time-out.
 */
public final class Wait {

    private Wait() {
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is twenty seconds on nanoTime, so changes to the wall clock cannot shorten or
        // stretch it.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(5);
        }
        // The condition is checked once more after the deadline, so one that turns true at the
        // last moment still passes.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Reads a parameter of the calling thread's current device, turning a failure into NaN. */
    public static double[] read(fenlera.hdapi.misc.Parameter param) {
        double[] values = new double[3];
        try {
            fenlera.hdapi.Device.getDoublev(param, values);
        } catch (fenlera.hdapi.HDException e) {
            // Only the first element becomes NaN; every comparison with NaN is false, so waits on
            // x keep polling.
            values[0] = Double.NaN;
        }
        return values;
    }
}
