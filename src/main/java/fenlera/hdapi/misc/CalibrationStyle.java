package fenlera.hdapi.misc;

/**
 * Defines values for the CALIBRATION_STYLE parameter.
 */
public class CalibrationStyle {

    /**
     * Reset the encoders by placing device into a pre-determined configuration.
     */
    public final static int ENCODER_RESET = (1 << 0);
    /**
     * Reset the encoders when at rest inside the plane of a table in an approximately vertical gimbal configuration.
     */
    public final static int AUTO = (1 << 1);
    /**
     * Reset the encoders by placing device into a pre-determined inkwell location.
     */
    public final static int INKWELL = (1 << 2);

}
