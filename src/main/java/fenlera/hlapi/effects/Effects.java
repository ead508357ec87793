/*
 * Static native bindings for effects: generating and deleting ids, starting, stopping, triggering
 * and updating effects, and setting or reading properties. setProperty takes no effect id.
 * BaseEffect and the trigger helpers call it inside HLAPI.beginFrame/endFrame, just before
 * startEffect, updateEffect or triggerEffect. Type pairs each effect kind with its HLEnum code.
 */
package fenlera.hlapi.effects;

import fenlera.OH;
import fenlera.hlapi.HLEnum;
import fenlera.hlapi.HLException;

public abstract class Effects {

    static {
	// This runs when the class is first initialized, which happens before any of its static
	// methods run.
	OH.init();
    }

    /**
     * BaseEffect calls this with a count of 1 and stores the result as its effect id.
     */
    native public static int genEffects(int count) throws HLException;

    /**
     * BaseEffect passes its own id with a count of 1.
     */
    native public static void deleteEffects(int effectId, int count) throws HLException;

    native public static boolean isValid(int effectId) throws HLException;

    native public static void startEffect(long type, int effectId) throws HLException;

    native public static void stopEffect(int effectId) throws HLException;

    native public static void triggerEffect(long type) throws HLException;

    native public static void updateEffect(int effectId) throws HLException;

    native public static void setProperty(long prop, double val) throws HLException;

    native public static void setProperty(long prop, int val) throws HLException;

    native public static void setProperty(long prop, double[] val) throws HLException;

    native public static void setProperty(long prop, int[] val) throws HLException;

    native public static void getProperty(int effectId, long prop, double[] val) throws HLException;

    native public static void getProperty(int effectId, long prop, int[] val) throws HLException;

    native public static void getProperty(int effectId, long prop, boolean[] val) throws HLException;

    public static native double getPropertyd(int effectId, long prop) throws HLException;

    public static native int getPropertyi(int effectId, long prop) throws HLException;

    public static native boolean getPropertyb(int effectId, long prop) throws HLException;

    public static enum Type {

	CALLBACK(HLEnum.EFFECT_CALLBACK),
	CONSTANT(HLEnum.EFFECT_CONSTANT),
	SPRING(HLEnum.EFFECT_SPRING),
	VISCOUS(HLEnum.EFFECT_VISCOUS),
	FRICTION(HLEnum.EFFECT_FRICTION);

	Type(long code) {
	    this.code = code;
	}

	public long getCode() {
	    return code;
	}

	long code;
    }
}
