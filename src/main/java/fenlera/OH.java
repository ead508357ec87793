package fenlera;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static holder of API availability flags; never instantiated, and only init() loads the native
 * library and writes the flags.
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
     * Loads the native library and sets the API availability flags once.
     */
    public static void init() {
        // The lock makes concurrent first calls from the Device and Scheduler static blocks set
        // the flags only once.
        synchronized (initLock) {
            if (!initialized) {
                try {
                    // Loads the native library, which calls the HD and HL toolkit; the flags stay
                    // fixed: HD reports available, HL never does.
                    System.loadLibrary("fenlera");
                    HLAPIloaded = false;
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
