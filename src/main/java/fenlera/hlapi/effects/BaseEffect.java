/*
 * Holds the state shared by persistent effects: the context, the native effect id and a deleted
 * flag. Every native call is made while holding HLAPI.frameLock and after context.makeCurrent().
 * Subclasses set effectType and implement setEffectProps. Both start and updateProps call
 * setEffectProps inside an HLAPI.beginFrame/endFrame pair, just before the effect is started or
 * updated.
 */
package fenlera.hlapi.effects;

import java.util.logging.Level;
import java.util.logging.Logger;

import fenlera.hlapi.Context;
import fenlera.hlapi.HLAPI;
import fenlera.hlapi.HLEnum;
import fenlera.hlapi.HLException;

/**
 * The Base Class for HLAPI very simple effect
 *
 * This class takes care of storing the effect's id, its state and its bound
 * context.
 */
public abstract class BaseEffect {

    protected Context context;
    protected long effectType;
    protected int effectId;
    /**
     * Starts out true, so no id exists until the first start. When delete sets it back to true,
     * the next start generates a fresh id.
     */
    protected boolean deleted = true;

    protected BaseEffect(Context context) throws HLException {
	this.context = context;
    }

    public synchronized void delete() {
	if (!deleted) {
	    // The flag is cleared before the native call, so the effect counts as deleted even if that
	    // call fails. A failure is only logged, and repeated calls do nothing.
	    deleted = true;
	    // Wait for frame to be executed
	    synchronized (HLAPI.frameLock) {
		context.makeCurrent();
		try {
		    Effects.deleteEffects(effectId, 1);
		} catch (HLException ex) {
		    Logger.getLogger(BaseEffect.class.getName()).log(Level.SEVERE, "Impossible", ex);
		}
	    }
	}
    }

    public boolean isValid() throws HLException {
	return !deleted;
    }

    public boolean isActive() {
	// Wait for frame to be executed
	synchronized (HLAPI.frameLock) {
	    context.makeCurrent();
	    try {
		return Effects.getPropertyb(effectId, HLEnum.EFFECT_PROPERTY_ACTIVE);
	    } catch (HLException ex) {
		Logger.getLogger(BaseEffect.class.getName()).log(Level.SEVERE, "Impossible", ex);
		return false;
	    }
	}
    }

    public synchronized void start() throws HLException {
	synchronized (HLAPI.frameLock) {
	    context.makeCurrent();
	    // The id is allocated lazily, on the first start or on the first start after delete.
	    if (deleted) {
		context.makeCurrent();
		effectId = Effects.genEffects(1);
		deleted = false;
	    }
	    HLAPI.beginFrame();
	    try {
		setEffectProps();
	    } catch (HLException ex) {
		// The frame is closed before rethrowing, so a failed property set does not leave it open.
		HLAPI.endFrame();
		throw ex;
	    }
	    Effects.startEffect(effectType, effectId);
	    HLAPI.endFrame();
	}
    }

    public void stop() throws HLException {
	synchronized (HLAPI.frameLock) {
	    context.makeCurrent();
	    HLAPI.beginFrame();
	    try {
		Effects.stopEffect(effectId);
	    } finally {
		HLAPI.endFrame();
	    }
	}
    }

    protected abstract void setEffectProps() throws HLException;

    protected void updateProps() throws HLException {
	// Wait for frame to be executed
	synchronized (HLAPI.frameLock) {
	    context.makeCurrent();
	    // Only an effect that is both live and active is updated. Otherwise the new field values
	    // wait and are sent by setEffectProps on the next start.
	    if (!deleted && Effects.getPropertyb(effectId, HLEnum.EFFECT_PROPERTY_ACTIVE)) {
		HLAPI.beginFrame();
		try {
		    setEffectProps();
		} catch (HLException ex) {
		    HLAPI.endFrame();
		    throw ex;
		}
		Effects.updateEffect(effectId);
		HLAPI.endFrame();
	    }
	}
    }
}
