package fenlera.hdapi.misc;

/**
 * Values that define the result of a scheduler callback routine.
 */
public class CallbackCode {

    /**
     * Stop the callback from being called again.
     */
    public final static int DONE = 0;
    /**
     * Return to the scheduler for further callback scheduling.
     */
    public final static int CONTINUE = 1;
}
