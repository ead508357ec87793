package fenlera.hdapi;

import fenlera.hdapi.misc.ErrorInfo;

/**
 * Checked exception for HD failures; info is null when built with the no-argument constructor.
 */
public class HDException extends Exception {

    private ErrorInfo info;

    public HDException() {
    }
    
    public HDException(int hhd, int errorCode, int internalErrorCode) {
        // Throws IllegalArgumentException if errorCode is not one ErrorCode lists.
        info = new ErrorInfo(hhd, errorCode, internalErrorCode);
    }

    @Override
    public String getMessage() {
        // Without info the message is fixed text.
        if (info == null) {
            return "Uknown HD error";
        }
        return info.errorCode.toString();
    }
    
    /**
     * Returns the error code
     * 
     * @return Error code
     */
    public int getErrorCode() {
        // Throws NullPointerException when info is null (no-argument constructor);
        // getInternalErrorCode does the same.
        return info.errorCode.getCode();
    }
    
    /**
     * Returns the internal error code 
     * 
     * @return Internal error code
     */
    public int getInternalErrorCode() {
        return info.internalErrorCode;
    }
}
