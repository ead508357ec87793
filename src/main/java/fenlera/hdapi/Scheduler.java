package fenlera.hdapi;

import fenlera.OH;

/**
 * Allows your application to schedule functions to run at a high rate. Rate is
 * typically 1000Hz. Scheduled "callback" functions are executed in a separate,
 * high-priority thread.
 */
public class Scheduler {

    static {
        // Sets the OH flags before any native scheduler call.
        OH.init();
    }

    /**
     * Starts the scheduler thread.
     */
    public native static void start() throws HDException;

    /**
     * Stops the scheduler thread.
     */
    public native static void stop() throws HDException;

    /**
     * Sets the rate at which the Scheduler operates.
     *
     * @param rate Callback frequency given in Hz. Typically this is around 1000 Hz.
     */
    public native static void setSchedulerRate(long rate) throws HDException;

    /**
     *
     * Schedule a scheduler callback for immediate synchronous execution.
     *
     * The callback is guaranteed to complete the next time the scheduler updates.
     *
     * The callback given to scheduleSynchronous will be executed only once.
     *
     * @param callback The function pointer to be scheduled.
     * @param userData Generic pointer a used to pass user data to callback.
     * @param priority Short integer specifying the priority of this callback.
     *
     */
    public native static void scheduleSynchronous(SchedulerCallback callback, Object userData, int priority) throws HDException;

    /**
     * Schedule a scheduler callback for immediate asynchronous execution.
     *
     * The callback given to scheduleAsynchronous will be executed repeatedly
     * until unschedule is called or the callback returns
     * CallbackCode.DONE.
     *
     * @param callback The function pointer to be scheduled.
     * @param userData Optional pointer to be passed to the callback.
     * @param priority Short integer specifying the priority of this callback.
     * @return handle Used to unschedule.
     */
    public native static long scheduleAsynchronous(SchedulerCallback callback, Object userData, int priority) throws HDException;

    /**
     * Stops a currently scheduled asynchronous callback function.
     *
     * @param handle Handle of callback to stop.
     */
    public native static void unschedule(long handle) throws HDException;

    /**
     * Similar to WaitForSingleObject. Allows you to block the current thread until a callback completes.
     *
     * @param handle The handle to wait for.
     * @param waitCode Setting to indicate whether to check status or wait indefinitely for completion of a task
     * @return true if completed successfully.
     */
    public native static boolean waitForCompletion(long handle, int waitCode);

    /**
     * Returns the amount of time in milliseconds between the start of the current frame and the beginning of the current callback frame.
     *
     * @return The number of milliseconds.
     */
    public native static double getSchedulerTimeStamp();

    /**
     * Returns the default priority for an asynchronous scheduler callback.
     *
     * @return The default callback priority.
     */
    public static int getDefaultPriority() {
        // DEFAULT_PRIORITY, MIN_PRIORITY and MAX_PRIORITY are never assigned in Java code; the
        // native library sets them from the HD API's values when it loads.
        return DEFAULT_PRIORITY;
    }

    /**
     * Returns the minimum priority for an asynchronous scheduler callback.
     *
     * @return The minimum callback priority.
     */
    public static int getMinPriority() {
        return MIN_PRIORITY;
    }


    /**
     * Returns the maximum priority for an asynchronous scheduler callback.
     *
     * @return The maximum callback priority.
     */
    public static int getMaxPriority() {
        return MAX_PRIORITY;
    }

    /**
     * Non-final and private, so only this class or native code can set these values.
     */
    private static int DEFAULT_PRIORITY;
    private static int MIN_PRIORITY;
    private static int MAX_PRIORITY;
}
