/*
 * Fixed int hint numbers, compiled into callers as constants.
 */
package fenlera.hlapi;

public class Hint {

    public static final int HL_SHAPE_FEEDBACK_BUFFER_VERTICES = 31;
    public static final int HL_SHAPE_DYNAMIC_SURFACE_CHANGE = 32;

    public static final int HL_SHAPE_PERSISTENCE = 100;

}
