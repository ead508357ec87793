/*
 * Checked exception carrying an HL error code as a long, plus device details when the code is
 * HLEnum.DEVICE_ERROR. Its message is looked up natively through HLEnum.getAsString on first
 * request and then cached.
 */
package fenlera.hlapi;

import fenlera.hdapi.misc.ErrorInfo;

public class HLException extends Exception {

    private long errorCode;
    private ErrorInfo deviceErrorInfo;

    private String message;

    HLException(long errorCode, int hHD, int HDerrorCode, int internalErrorCode) {

        this.errorCode = errorCode;

        // Any other code leaves deviceErrorInfo null.
        if (errorCode == HLEnum.DEVICE_ERROR) {
            deviceErrorInfo = new ErrorInfo(hHD, HDerrorCode, internalErrorCode);
        }

    }

    HLException(long HLenum) {
        errorCode = HLenum;
    }

    public String getMessage() {
        if (message == null) {
            message = HLEnum.getAsString(errorCode);
        }
        return message;
    }

    public ErrorInfo getDeviceErrorInfo() {
        return deviceErrorInfo;
    }
}
