/*
 * Abstract holder of fixed ints for the VERSION and VENDOR parameters.
 */
package fenlera.hlapi;

public abstract class MiscParams {

    public static final int VERSION = 98;
    public static final int VENDOR = 99;

}
