/*
 * Fixed int shape numbers; PROXY_IS_TOUCHING repeats Parameter's value, 28.
 */
package fenlera.hlapi;

public class Shapes {

    public static final int TYPE_FEEDBACK_BUFFER = 24;
    public static final int TYPE_DEPTH_BUFFER = 25;
    public static final int TYPE_CALLBACK = 26;

    public static final int PROXY_IS_TOUCHING = 28;
    public static final int REACTION_FORCE = 30;

}
