package fenlera.hdapi.misc;

/**
 * Defines the calibration state of the Phantom.
 */
public class CalibrationState {

    /**
     * Calibration does not need to be updated.
     */
    public final static int OK = 0x5000;
    /**
     * Calibration can be updated automatically by the device drivers, and
     * will not affect user programs.
     */
    public final static int NEEDS_UPDATE = 0x5001;
    /**
     * Calibration cannot be updated automatically; the user must be 
     * prompted before proceeding.
     */
    public final static int NEEDS_MANUAL_INPUT = 0x5002;

}
