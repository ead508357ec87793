/*
 * Fixed int parameter numbers, inlined into any code compiled against them, so changing a value
 * means recompiling callers. They widen to the long pname of HLAPI's getters, unlike HLEnum's
 * fields, whose values come from the library at load.
 */
package fenlera.hlapi;

public class Parameter {

    public static final int TOUCH_MODEL = 17;

    // FIXME: there are other HL_PROXY_ values that conflict with Shapes HL_PROXY_ values.
    public static final int PROXY_IS_TOUCHING = 28;
    public static final int PROXY_TOUCH_NORMAL = 29;

    // FIXME: look at the C++ VC macros to see how the conflicts are resolved.
    public static final int PROXY_POSITION = 42;
    public static final int PROXY_ROTATION = 43;
    public static final int PROXY_TRANSFORM = 44;
    public static final int DEVICE_POSITION = 45;
    public static final int DEVICE_ROTATION = 46;
    public static final int DEVICE_TRANSFORM = 47;
    public static final int DEVICE_FORCE = 48;
    public static final int DEVICE_TORQUE = 49;
    public static final int BUTTON1_STATE = 50;
    public static final int BUTTON2_STATE = 51;
    public static final int BUTTON3_STATE = 52;
    public static final int SAFETY_STATE = 53;
    public static final int INKWELL_STATE = 54;
    public static final int DEPTH_OF_PENETRATION = 55;
    public static final int GOLDEN_POSITION = 56;
    public static final int GOLDEN_RADIUS = 57;

    /**
     * The constants are out of numeric order: 73 and 74 here, then 37, 38 and 35 below, so finding
     * a free number means scanning the whole class.
     */
    public static final int EVENT_MOTION_LINEAR_TOLERANCE = 73;
    public static final int EVENT_MOTION_ANGULAR_TOLERANCE = 74;

    public static final int VIEWTOUCH_MATRIX = 37;
    public static final int TOUCHWORKSPACE_MATRIX = 38;

    public static final int MODELVIEW = 35;

}
