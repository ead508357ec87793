/*
 * A constant-force effect set by a magnitude and a direction. The direction is kept as a
 * three-element array so it can be passed directly to Effects.setProperty. The setters store the
 * value and call updateProps, which sends it only while the effect is live and active. The static
 * trigger plays a one-shot constant force of a given duration without creating an instance.
 */
package fenlera.hlapi.effects;

import javax.vecmath.Vector3d;

import fenlera.hlapi.Context;
import fenlera.hlapi.HLAPI;
import fenlera.hlapi.HLEnum;
import fenlera.hlapi.HLException;

public class Constant extends BaseEffect {

    private double magnitude;
    /**
     * This is the effect's own copy of the direction. getDirection returns a new Vector3d, so
     * callers cannot change it through the returned vector.
     */
    private double[] direction = new double[3];

    public Constant(Context context, double magnitude, Vector3d direction) throws HLException {
	super(context);
	effectType = HLEnum.EFFECT_CONSTANT;
	this.magnitude = magnitude;
	direction.get(this.direction);
    }

    @Override
    protected void setEffectProps() throws HLException {
	Effects.setProperty(HLEnum.EFFECT_PROPERTY_DIRECTION, direction);
	Effects.setProperty(HLEnum.EFFECT_PROPERTY_MAGNITUDE, magnitude);
    }

    public Vector3d getDirection() {
	return new Vector3d(direction);
    }

    public void setDirection(Vector3d direction) throws HLException {
	// Unlike setMagnitude, this sends an update even when the direction is unchanged.
	direction.get(this.direction);
	updateProps();
    }

    public double getMagnitude() {
	return magnitude;
    }

    public void setMagnitude(double magnitude) throws HLException {
	if (this.magnitude != magnitude) {
	    this.magnitude = magnitude;
	    updateProps();
	}
    }

    /**
     * A function for quick triggering.
     *
     * @param duration_ms
     * @param magnitude
     * @param direction
     * @throws HLException
     */
    public static void trigger(Context context, int duration_ms, double magnitude, Vector3d direction) throws HLException {
	// Wait for frame to be executed
	synchronized (HLAPI.frameLock) {
	    context.makeCurrent();
	    HLAPI.beginFrame();
	    Effects.setProperty(HLEnum.EFFECT_PROPERTY_DURATION, duration_ms);
	    // Switch from vector to double[3]
	    double[] d = new double[3];
	    direction.get(d);
	    Effects.setProperty(HLEnum.EFFECT_PROPERTY_DIRECTION, d);
	    Effects.setProperty(HLEnum.EFFECT_PROPERTY_MAGNITUDE, magnitude);
	    Effects.triggerEffect(HLEnum.EFFECT_CONSTANT);
	    HLAPI.endFrame();
	}
    }
}
