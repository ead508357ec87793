/*
 * Pairs a public int HL error code with device error details. The fixed codes 0–7 here are
 * separate from HLEnum's library-set longs, which HLException compares against.
 */
package fenlera.hlapi;

import fenlera.hdapi.misc.ErrorInfo;

public class HLError {

    // HL error codes
    public static final int NO_ERROR = 0;
    public static final int INVALID_ENUM = 1;
    public static final int INVALID_VALUE = 2;
    public static final int INVALID_OPERATION = 3;
    public static final int STACK_OVERFLOW = 4;
    public static final int STACK_UNDERFLOW = 5;
    public static final int OUT_OF_MEMORY = 6;
    public static final int DEVICE_ERROR = 7;

    // HL error code
    public int hlErrorCode;

    // HL device error
    public ErrorInfo errorInfo;
}
