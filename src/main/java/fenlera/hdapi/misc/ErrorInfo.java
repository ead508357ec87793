package fenlera.hdapi.misc;

/**
 * Mutable holder filled by native code in Device.getError or built by HDException.
 */
public class ErrorInfo {

    /**
     * Id of the device in which the error occured
     */
    public int hhd;
    /**
     * An HDErorr identifier.
     */
    public ErrorCode errorCode;
    /**
     * Type depends on device. If meaningful, contains more information about
     * the error.
     */
    public int internalErrorCode;

    /**
     * Leaves errorCode null until the caller sets it.
     */
    public ErrorInfo() {
    }

    public ErrorInfo(int hhd, int errorCode, int internalErrorCode) {
        this.hhd = hhd;
        // Throws IllegalArgumentException for a code the enum does not list.
        this.errorCode = ErrorCode.get(errorCode);
        this.internalErrorCode = internalErrorCode;
    }
}
