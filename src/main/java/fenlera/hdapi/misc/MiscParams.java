package fenlera.hdapi.misc;

/**
 * A collection of miscelanuous parameters
 */
public class MiscParams {

    /**
     * Bitwise ORed buttons available to the haptic device.
     */
    public final static int BUTTON_1 = 0x1;
    /**
     * Each button is a separate bit, so several can be ORed: BUTTON_1 | BUTTON_3 is 0x5.
     */
    public final static int BUTTON_2 = 0x1 << 1;
    public final static int BUTTON_3 = 0x1 << 2;
    public final static int BUTTON_4 = 0x1 << 3;
    /**
     * LED status modes for USER_STATUS_LIGHT.
     */
    public final static int LED_MASK = 0x7;
    /**
     * LED modes are values 0 to 7, not bits; they all fit within LED_MASK (0x7), so value &
     * LED_MASK keeps the mode.
     */
    public final static int LED_STATUS_FAST_GRNYEL = 0;
    public final static int LED_STATUS_SLOW_YEL = 1;
    public final static int LED_STATUS_SLOW_GRN = 2;
    public final static int LED_STATUS_FAST_GRN = 3;
    public final static int LED_STATUS_SOLID_GRNYEL = 4;
    public final static int LED_STATUS_SOLID_YEL = 5;
    public final static int LED_STATUS_SOLID_GRN = 6;
    public final static int LED_STATUS_FAST_YEL = 7;
}
