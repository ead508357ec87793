/*
 * Maps each capability to its integer code, which Device's enable and isEnabled overloads pass to
 * the native calls.
 */
package fenlera.hdapi.misc;

public enum CapabilityParameter {

    FORCE_OUTPUT(0x4000),
    MAX_FORCE_CLAMPING(0x4001),
    FORCE_RAMPING(0x4002),
    SOFTWARE_FORCE_LIMIT(0x4003),
    ONE_FRAME_LIMIT(0x4004),
    USER_STATUS_LIGHT(0x2900);
    private int code;

    private CapabilityParameter(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
