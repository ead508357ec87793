/*
 * Fixed int face numbers, separate from HLEnum's library-set FRONT and BACK fields.
 */
package fenlera.hlapi;

public class FaceType {

    public static final int FRONT = 14;
    public static final int BACK = 15;
    public static final int FRONT_AND_BACK = 16;

}
