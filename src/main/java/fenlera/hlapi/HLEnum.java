/*
 * Holds the HL API's enum values as long fields, grouped by the API's sections, plus getAsString
 * to name a value. None of the fields is a constant variable, so the first read of any of them
 * initializes the class, and the library loads before the value is seen. HLAPI's natives take
 * these longs as cap and pname arguments, and HLException compares against the error codes and
 * names them through getAsString.
 */
package fenlera.hlapi;

import fenlera.OH;

/**
 * The fields start at 0; the static initializer, placed after them, runs OH.init, whose library
 * load sets them to the HL API's values.
 */
public abstract class HLEnum {

    /**
     * These are non-final, so they are set at run time, when the native library loads.
     */
    public static long NO_ERROR = 0;
    /**
     * HLAPI.endFrameS throws with INVALID_OPERATION and HLException checks DEVICE_ERROR, so a
     * write to either public field changes how those classes report errors.
     */
    public static long INVALID_ENUM = 0;
    public static long INVALID_VALUE = 0;
    public static long INVALID_OPERATION = 0;
    public static long STACK_OVERFLOW = 0;
    public static long STACK_UNDERFLOW = 0;
    public static long OUT_OF_MEMORY = 0;
    /**
     * Only the four-argument HLException constructor, given this code, builds an ErrorInfo; with
     * any other code, getDeviceErrorInfo returns null.
     */
    public static long DEVICE_ERROR = 0;


    /***********************************************************************/
    /*****                       MATERIAL PARAMS                       *****/
    /***********************************************************************/

    public static long STIFFNESS = 0;
    /**
     * These are typed long like every field here, to match the pname and cap arguments of HLAPI's
     * natives.
     */
    public static long DAMPING = 0;
    public static long STATIC_FRICTION = 0;
    public static long DYNAMIC_FRICTION = 0;


    /***********************************************************************/
    /****                      MATERIAL SHAPE PROPERTIES              ******/
    /***********************************************************************/

    public static long TOUCHABLE_FACE = 0;
    /**
     * MaterialProperty declares fixed ints under these two names, and nothing links them to these
     * fields, so changing one set leaves the other as it was.
     */
    public static long POPTHROUGH = 0;

    /***********************************************************************/
    /****       POLYGON CULL FACE AND DIRECTION FOR TOUCHABLE FACE    ******/
    /***********************************************************************/

    public static long FRONT = 0;
    /**
     * FaceType holds compile-time ints with these three names, which are inlined into callers;
     * these fields are read at run time instead.
     */
    public static long BACK = 0;
    public static long FRONT_AND_BACK = 0;

    /***********************************************************************/
    /****           ENUMS FOR HLINTEGERV/HLDOUBLEV FUNCTIONS          ******/
    /***********************************************************************/

    public static long TOUCH_MODEL = 0;
    /**
     * TouchModel has fixed ints for CONTACT and CONSTRAINT, and Parameter has one for TOUCH_MODEL;
     * code that passes those passes their literal numbers, not these fields.
     */
    public static long CONTACT = 0;
    public static long CONSTRAINT = 0;
    public static long SNAP_DISTANCE = 0;
    /**
     * Capability's HL_-prefixed ints share these names. Both compile as HLAPI.enable arguments,
     * because an int widens to long, but these fields hold whatever the library set.
     */
    public static long PROXY_RESOLUTION = 0;
    public static long HAPTIC_CAMERA_VIEW = 0;
    public static long ADAPTIVE_VIEWPORT = 0;
    public static long SHAPE_FEEDBACK_BUFFER = 0;
    public static long SHAPE_DEPTH_BUFFER = 0;
    public static long SHAPE_CALLBACK = 0;
    public static long SHAPE_PRIMITIVE = 0;
    /**
     * Parameter and Shapes each declare PROXY_IS_TOUCHING as 28, while HLEnum has a single field
     * of that name.
     */
    public static long PROXY_IS_TOUCHING = 0;
    public static long PROXY_TOUCH_NORMAL = 0;
    public static long REACTION_FORCE = 0;
    public static long SHAPE_FEEDBACK_BUFFER_VERTICES = 0;
    public static long SHAPE_DYNAMIC_SURFACE_CHANGE = 0;
    public static long VIEWTOUCH = 0;
    public static long TOUCHWORKSPACE = 0;
    public static long MODELVIEW = 0;
    public static long USE_GL_MODELVIEW = 0;
    public static long VIEWTOUCH_MATRIX = 0;
    public static long TOUCHWORKSPACE_MATRIX = 0;
    public static long MODELVIEW_MATRIX = 0;
    public static long WORKSPACE = 0;
    public static long MAX_WORKSPACE_DIMS = 0;
    /**
     * HLAPI's array getters fill an array that the caller supplies, so the caller must size it for
     * the value it asks for.
     */
    public static long PROXY_POSITION = 0;
    public static long PROXY_ROTATION = 0;
    public static long PROXY_TRANSFORM = 0;
    public static long DEVICE_POSITION = 0;
    public static long DEVICE_ROTATION = 0;
    public static long DEVICE_TRANSFORM = 0;
    public static long DEVICE_FORCE = 0;
    public static long DEVICE_TORQUE = 0;
    public static long BUTTON1_STATE = 0;
    public static long BUTTON2_STATE = 0;
    public static long BUTTON3_STATE = 0;
    public static long SAFETY_STATE = 0;
    public static long INKWELL_STATE = 0;
    public static long DEPTH_OF_PENETRATION = 0;
    public static long GOLDEN_POSITION = 0;
    public static long GOLDEN_RADIUS = 0;
    /**
     * EventType declares no members, so event kinds are named by these long values.
     */
    public static long EVENT_MOTION = 0;
    public static long EVENT_1BUTTONDOWN = 0;
    public static long EVENT_1BUTTONUP = 0;
    public static long EVENT_2BUTTONDOWN = 0;
    public static long EVENT_2BUTTONUP = 0;
    public static long EVENT_3BUTTONDOWN = 0;
    public static long EVENT_3BUTTONUP = 0;
    public static long EVENT_SAFETYDOWN = 0;
    public static long EVENT_SAFETYUP = 0;
    public static long EVENT_INKWELLDOWN = 0;
    public static long EVENT_INKWELLUP = 0;
    public static long EVENT_TOUCH = 0;
    public static long EVENT_UNTOUCH = 0;
    public static long EVENT_CALIBRATION_UPDATE = 0;
    public static long EVENT_CALIBRATION_INPUT = 0;
    /**
     * These two tolerance names also appear in Parameter, as the fixed ints 73 and 74.
     */
    public static long EVENT_MOTION_LINEAR_TOLERANCE = 0;
    public static long EVENT_MOTION_ANGULAR_TOLERANCE = 0;
    public static long SHAPE_INTERSECT_LS = 0;
    public static long SHAPE_CLOSEST_FEATURES = 0;
    public static long LOCAL_FEATURE_POINT = 0;
    public static long LOCAL_FEATURE_LINE = 0;
    public static long LOCAL_FEATURE_PLANE = 0;
    /**
     * ThreadType is empty, so thread kinds are named by these fields.
     */
    public static long CLIENT_THREAD = 0;
    public static long COLLISION_THREAD = 0;


    /***********************************************************************/
    /*****                          EFFECTS                            *****/
    /***********************************************************************/

    public static long EFFECT_CALLBACK = 0;
    /**
     * No int constant class beside HLEnum repeats these effect names.
     */
    public static long EFFECT_CONSTANT = 0;
    public static long EFFECT_SPRING = 0;
    public static long EFFECT_VISCOUS = 0;
    public static long EFFECT_FRICTION = 0;
    public static long EFFECT_PROPERTY_TYPE = 0;
    public static long EFFECT_PROPERTY_GAIN = 0;
    public static long EFFECT_PROPERTY_MAGNITUDE = 0;
    public static long EFFECT_PROPERTY_FREQUENCY = 0;
    public static long EFFECT_PROPERTY_DURATION = 0;
    public static long EFFECT_PROPERTY_POSITION = 0;
    public static long EFFECT_PROPERTY_DIRECTION = 0;
    public static long EFFECT_PROPERTY_ACTIVE = 0;
    public static long EFFECT_COMPUTE_FORCE = 0;
    public static long EFFECT_START = 0;
    public static long EFFECT_STOP = 0;

    /***********************************************************************/
    /*****                        Misc Params                          *****/
    /***********************************************************************/

    public static long VERSION = 0;
    /**
     * HLAPI.getString takes a long pname such as these; MiscParams declares the fixed ints 98 and
     * 99 under the same names.
     */
    public static long VENDOR = 0;


    /***********************************************************************/
    /****            Hints for optimizing feedback buffers              ****/
    /***********************************************************************/

    public static long SHAPE_PERSISTENCE = 0;

    /***********************************************************************/
    /****              Primitives in HL_SHAPE_PRIMITIVE                 ****/
    /***********************************************************************/

    public static long TRIANGLES = 0;
    public static long TRIANGLE_STRIP = 0;
    public static long QUADS = 0;
    public static long QUAD_STRIP = 0;
    public static long POLYGON = 0;
    public static long LINES = 0;
    public static long LINE_STRIP = 0;
    public static long LINE_LOOP = 0;
    public static long POINTS = 0;

    /***********************************************************************/
    /****             Definition of Polygon Front Face                  ****/
    /***********************************************************************/

    public static long CW = 0;
    public static long CCW = 0;

    /**
     * Native lookup of an enum value's name; HLException.getMessage calls it once per exception
     * and caches the string.
     */
    public static native String getAsString(long HLEnum);

    static {
        // After the field initializers, so values set while the library loads are not reset.
        OH.init();
    }
}
