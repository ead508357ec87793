/*
 * Registers Java callback objects with the native layer. Each public setCallback overload maps one
 * callback interface to one or more HLEnum codes and forwards to the private native setter. Event
 * callbacks are added and removed per event, thread and shape id. checkEvents and
 * setEventsParameter are native calls as well.
 */
package fenlera.hlapi.callbacks;

import fenlera.OH;
import fenlera.hlapi.HLEnum;
import fenlera.hlapi.HLException;

public abstract class Callbacks {

    static {
        // This runs when the class is first initialized, which happens before any of its static
        // methods run.
        OH.init();
    }

    /**
     * Sets a <code>CustomEffectCallback</code> to a <code>HL_EFFECT_CALLBACK
     * </code>
     *
     * @param cb the callback code for the effect
     * @throws HLException if an HLAPI error occured
     */
    public static void setCallback(CustomEffectCallback cb) throws HLException {
	// The same object is registered under three codes (start, stop and compute force), so it
	// receives all three calls of the effect.
	setCallback(HLEnum.EFFECT_START, cb);
	setCallback(HLEnum.EFFECT_STOP, cb);
	setCallback(HLEnum.EFFECT_COMPUTE_FORCE, cb);
    }

    public static void setCallback(ClosestFeaturesCallback cb) throws HLException {
	setCallback(HLEnum.SHAPE_CLOSEST_FEATURES, cb);
    }

    public static void setCallback(ShapeIntersectCallback cb) throws HLException {
	setCallback(HLEnum.SHAPE_INTERSECT_LS, cb);
    }

    private static native void setCallback(long param, Object obj) throws HLException;

    native public static void addEventCallback(long event, int thread, long shapeId, EventCallback cb) throws HLException;

    native public static void removeEventCallback(long event, int thread, long shapeId, EventCallback cb) throws HLException;

    native public static void checkEvents() throws HLException;

    native public static void setEventsParameter(long param, double value);
}
