package fenlera.hdapi.misc;

public enum ErrorCode {

    //  No error
    SUCCESS(0x0000),
    //  General purpose errors
    /**
     * An enumerated type parameter was set to an illegal value.
     */
    INVALID_ENUM(0x0100),
    /**
     * A function parameter was assigned an illegal value.
     */
    INVALID_VALUE(0x0101),
    /**
     * This operation cannot be completed at this time or with the current
     * device.
     */
    INVALID_OPERATION(0x0102),
    /**
     * A function parameter was passed an illegal input type.
     */
    INVALID_INPUT_TYPE(0x0103),
    /**
     * A device handle parameter was passed an invalid handle.
     */
    BAD_HANDLE(0x0104),
    //  Motor overheating error
    /**
     * Device thermostats are tripped and inaudible overheating message is
     * present.
     */
    WARM_MOTORS(0x0200),
    //  Exceeded force errors
    /**
     * Exceeded continuous force output limit
     */
    EXCEEDED_MAX_FORCE(0x0201),
    /**
     * Exceeded instantaneous force output limit
     */
    EXCEEDED_MAX_FORCE_IMPULSE(0x0202),
    /**
     * Exceeded velocity impulse limit
     */
    EXCEEDED_MAX_VELOCITY(0x0203),
    /**
     * Has no description of its own.
     */
    FORCE_ERROR(0x0204),
    // device errors
    /**
     * Device fault caused by dangerous forces or technical difficulty. Close
     * then re-open scheduler thread to clear.
     */
    DEVICE_FAULT(0x0300),
    /**
     * Initialized an already initiolized device
     */
    DEVICE_ALREADY_INITIATED(0x0301),
    /**
     * Error communicating with device. Check device connection to power and
     * serial cable, then power cycle device.
     */
    COMM_ERROR(0x0302),
    /**
     * Error configuring device communication(e.g. serial or IEEE1394).
     */
    COMM_CONFIG_ERROR(0x0303),
    /**
     * Timer error. Restart application and/or computer.
     */
    TIMER_ERROR(0x0304),
    // frame errors
    /**
     * Indicates a beginFrame() call without a corresponding endFrame().
     */
    ILLEGAL_BEGIN(0x0400),
    /**
     * Same reasoning as ILLEGAL_BEGIN. Ending a frame that had not been begun
     * via beginFrame()
     */
    ILLEGAL_END(0x0401),
    /**
     * General frame error
     */
    FRAME_ERROR(0x0402),
    // scheduler errors
    /**
     * The priority assigned to a scheduler was invalid.
     */
    INVALID_PRIORITY(0x0500),
    /**
     * Trying to add too many schedulers.
     */
    SCHEDULER_FULL(0x0501),
    // license errors
    /**
     * Invalid license string.
     */
    INVALID_LICENSE(0x0600);

    /**
     * Codes are grouped by high byte: 0x01 general, 0x02 force, 0x03 device, 0x04 frame, 0x05
     * scheduler, 0x06 license.
     */
    private int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Maps a raw code to its constant with a hand-written switch; each case must match the
     * constant's constructor argument.
     */
    public static ErrorCode get(int errorCode) {
        // A constant added without a matching case here makes get() throw for that code, in
        // getError() and in the ErrorInfo constructor.
        switch (errorCode) {
            case 0x0000:
                return SUCCESS;
            case 0x0100:
                return INVALID_ENUM;
            case 0x0101:
                return INVALID_VALUE;
            case 0x0102:
                return INVALID_OPERATION;
            case 0x0103:
                return INVALID_INPUT_TYPE;
            case 0x0104:
                return BAD_HANDLE;
            case 0x0200:
                return WARM_MOTORS;
            case 0x0201:
                return EXCEEDED_MAX_FORCE;
            case 0x0202:
                return EXCEEDED_MAX_FORCE_IMPULSE;
            case 0x0203:
                return EXCEEDED_MAX_VELOCITY;
            case 0x0204:
                return FORCE_ERROR;
            case 0x0300:
                return DEVICE_FAULT;
            case 0x0301:
                return DEVICE_ALREADY_INITIATED;
            case 0x0302:
                return COMM_ERROR;
            case 0x0303:
                return COMM_CONFIG_ERROR;
            case 0x0304:
                return TIMER_ERROR;
            case 0x0400:
                return ILLEGAL_BEGIN;
            case 0x0401:
                return ILLEGAL_END;
            case 0x0402:
                return FRAME_ERROR;
            case 0x0500:
                return INVALID_PRIORITY;
            case 0x0501:
                return SCHEDULER_FULL;
            case 0x0600:
                return INVALID_LICENSE;

            default:
                // Unknown codes throw instead of returning null, so callers never receive a null
                // ErrorCode.
                throw new IllegalArgumentException("Invalid errorCode value: " + errorCode);
        }
    }
}
