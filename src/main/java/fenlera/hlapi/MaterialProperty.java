/*
 * Abstract holder of two fixed int material-shape property numbers.
 */
package fenlera.hlapi;

public abstract class MaterialProperty {

    public static final int TOUCHABLE_FACE = 12;
    public static final int POPTHROUGH = 13;

}
