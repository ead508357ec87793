package fenlera;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static holder of API availability flags; never instantiated, and only init() writes the flags.
 */
public abstract class OH {

    private static boolean HLAPIloaded = false;
    private static boolean HDAPIloaded = false;
    private static boolean initialized = false;
    private static final Object initLock = new Object();

    public static boolean isHLApiAvailable() {
        return HLAPIloaded;
    }

    public static boolean isHDApiAvailable() {
        return HDAPIloaded;
    }

    /**
     * Sets the API availability flags once.
     */
    public static void init() {
        // The lock makes concurrent first calls from the Device and Scheduler static blocks set
        // the flags only once.
        synchronized (initLock) {
            if (!initialized) {
                try {
                    HLAPIloaded = false;
                    // Flags are fixed here, no library is probed: HD reports available, HL never
                    // does.
                    HDAPIloaded = true;
                } catch (Exception ex) {
                    Logger.getLogger(OH.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Set even if the try block failed, so a later call never retries.
                initialized = true;
            }
        }
    }
}
