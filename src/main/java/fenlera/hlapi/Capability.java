/*
 * Fixed int capability numbers that widen to the long cap argument of HLAPI.enable.
 */
package fenlera.hlapi;

public class Capability {

    public static final int HL_PROXY_RESOLUTION = 21;
    public static final int HL_HAPTIC_CAMERA_VIEW = 22;
    public static final int HL_ADAPTIVE_VIEWPORT = 23;

    public static final int HL_USE_GL_MODELVIEW = 36;
}
