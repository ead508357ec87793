/*
 * A viscous effect set by a gain and a capping value. The two-argument constructor uses a capping
 * of 1.0. The setters skip unchanged values and otherwise call updateProps, which sends the new
 * values only while the effect is live and active. The static trigger plays a one-shot viscous
 * force lasting duration_ms without creating an instance.
 */
package fenlera.hlapi.effects;

import fenlera.hlapi.Context;
import fenlera.hlapi.HLAPI;
import fenlera.hlapi.HLEnum;
import fenlera.hlapi.HLException;

public class Viscous extends BaseEffect {

    private double gain;
    private double capping;

    public Viscous(Context context, double gain) throws HLException {
        this(context, gain, 1.0);
    }

    public Viscous(Context context, double gain, double capping) throws HLException {
        super(context);
        effectType = HLEnum.EFFECT_VISCOUS;
        this.gain = gain;
        this.capping = capping;
    }

    @Override
    protected void setEffectProps() throws HLException {
        Effects.setProperty(HLEnum.EFFECT_PROPERTY_GAIN, gain);
        // The capping is sent under the magnitude property code, as in trigger.
        Effects.setProperty(HLEnum.EFFECT_PROPERTY_MAGNITUDE, capping);
    }

    public double getCapping() {
        return capping;
    }

    public void setCapping(double capping) throws HLException {
        if (this.capping != capping) {
            this.capping = capping;
            updateProps();
        }
    }

    public double getGain() {
        return gain;
    }

    public void setGain(double gain) throws HLException {
        if (this.gain != gain) {
            this.gain = gain;
            updateProps();
        }
    }

    /**
     * A function for quick triggering.
     *
     * @param duration_ms
     * @param gain
     * @param capping
     * @throws HLException
     */
    public static void trigger(Context context, int duration_ms, double gain, double capping) throws HLException {
	// Wait for frame to be executed
	synchronized (HLAPI.frameLock) {
	    // The lock is taken and the context made current before the frame opens, in the same order
	    // BaseEffect uses.
	    context.makeCurrent();
	    HLAPI.beginFrame();
	    // These properties apply to the triggerEffect call below, which takes only the effect
	    // type.
	    Effects.setProperty(HLEnum.EFFECT_PROPERTY_DURATION, duration_ms);
	    Effects.setProperty(HLEnum.EFFECT_PROPERTY_GAIN, gain);
	    Effects.setProperty(HLEnum.EFFECT_PROPERTY_MAGNITUDE, capping);
	    Effects.triggerEffect(HLEnum.EFFECT_VISCOUS);
	    HLAPI.endFrame();
	}
    }
}
