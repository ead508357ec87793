/*
 * Fixed int touch-model numbers, independent of HLEnum's library-set CONTACT and CONSTRAINT.
 */
package fenlera.hlapi;

public class TouchModel {

    public static final int CONTACT = 18;
    public static final int CONSTRAINT = 19;

}
