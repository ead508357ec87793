/*
 * Gives each HD device parameter a fixed integer code; Device's typed get and set overloads accept
 * a Parameter and pass getCode() to the matching native call. Codes cluster by range:
 * 0x20xx–0x23xx device state, 0x25xx device info, 0x26xx rates and force or torque limits,
 * 0x27xx–0x28xx forces, torques and motor values, 0x29xx status light.
 */
package fenlera.hdapi.misc;

/**
 * Declaration order does not follow code order, so ordinal() and values() order must not be used
 * to derive or sort codes.
 */
public enum Parameter {

    //State parameters
    CURRENT_BUTTONS(0x2000),
    CURRENT_SAFETY_SWITCH(0x2001),
    CURRENT_INKWELL_SWITCH(0x2002),
    CURRENT_ENCODER_VALUES(0x2010),
    CURRENT_PINCH_VALUE(0x2011),
    CURRENT_POSITION(0x2050),
    CURRENT_VELOCITY(0x2051),
    CURRENT_TRANSFORM(0x2052),
    CURRENT_ANGULAR_VELOCITY(0x2053),
    CURRENT_JACOBIAN(0x2054),
    CURRENT_JOINT_ANGLES(0x2100),
    CURRENT_GIMBAL_ANGLES(0x2150),
    /**
     * Each LAST_ code here is its CURRENT_ counterpart plus 0x200, e.g. CURRENT_BUTTONS 0x2000
     * gives LAST_BUTTONS 0x2200; LAST_PINCH_VALUE is the exception at 0x2012.
     */
    LAST_BUTTONS(0x2200),
    LAST_SAFETY_SWITCH(0x2201),
    LAST_INKWELL_SWITCH(0x2202),
    LAST_PINCH_VALUE(0x2012),
    LAST_ENCODER_VALUES(0x2210),
    LAST_POSITION(0x2250),
    LAST_VELOCITY(0x2251),
    LAST_TRANSFORM(0x2252),
    LAST_ANGULAR_VELOCITY(0x2253),
    LAST_JACOBIAN(0x2254),
    LAST_JOINT_ANGLES(0x2300),
    LAST_GIMBAL_ANGLES(0x2350),
    //Device info parameters
    VERSION(0x2500),
    DEVICE_MODEL_TYPE(0x2501),
    DEVICE_DRIVER_VERSION(0x2502),
    DEVICE_VENDOR(0x2503),
    DEVICE_SERIAL_NUMBER(0x2504),
    DEVICE_FIRMWARE_VERSION(0x2505),
    MAX_WORKSPACE_DIMENSIONS(0x2550),
    USABLE_WORKSPACE_DIMENSIONS(0x2551),
    TABLETOP_OFFSET(0x2552),
    INPUT_DOF(0x2553),
    OUTPUT_DOF(0x2554),
    /**
     * Device.getSupportedCalibrationStyles reads this with getInteger and returns
     * CalibrationStyle.AUTO if the call throws HDException.
     */
    CALIBRATION_STYLE(0x2555),
    //Rate information parameters
    UPDATE_RATE(0x2600),
    INSTANTANEOUS_UPDATE_RATE(0x2601),
    //Force control parameters
    NOMINAL_MAX_STIFFNESS(0x2602),
    NOMINAL_MAX_DAMPING(0x2609),
    NOMINAL_MAX_FORCE(0x2603),
    NOMINAL_MAX_CONTINUOUS_FORCE(0x2604),
    MOTOR_TEMPERATURE(0x2605),
    SOFTWARE_VELOCITY_LIMIT(0x2606),
    SOFTWARE_FORCE_IMPULSE_LIMIT(0x2607),
    FORCE_RAMPING_RATE(0x2608),
    //Torque/gimbal force control parameters
    NOMINAL_MAX_TORQUE_STIFFNESS(0x2620),
    NOMINAL_MAX_TORQUE_DAMPING(0x2621),
    NOMINAL_MAX_TORQUE_FORCE(0x2622),
    NOMINAL_MAX_TORQUE_CONTINUOUS_FORCE(0x2623),
    /*
    New haptic device hooke parameters:
    Pass these parameters to hdGetDouble/hdGet/hdSetDouble/hdSetDoublev.
     */
    CURRENT_FORCE(0x2700),
    JOINT_ANGLE_REFERENCES(0x2702),
    CURRENT_JOINT_TORQUE(0x2703),
    CURRENT_GIMBAL_TORQUE(0x2704),
    LAST_FORCE(0x2800),
    LAST_JOINT_TORQUE(0x2802),
    LAST_GIMBAL_TORQUE(0x2803),
    //Misc state parameters
    USER_STATUS_LIGHT(0x2900),
    CURRENT_TORQUE(0x2701),
    CURRENT_MOTOR_DAC_VALUES(0x2750),
    LAST_TORQUE(0x2801),
    LAST_MOTOR_DAC_VALUES(0x2850);

    private int value;

    private Parameter(int value) {
        this.value = value;
    }

    public int getCode() {
        return value;
    }
}
