package fenlera.hdapi.misc;

/**
 * Values for the waitCode argument of Scheduler.waitForCompletion.
 */
public class WaitCode {
    
    /**
     * Check the callback's status and return immediately.
     */
    public final static int CHECK_STATUS = 0;
    /**
     * Wait for the callback to complete before returning.
     */
    public final static int INFINITE = 1;
}
