/*
 * An effect whose force comes from a user-supplied CustomEffectCallback. On each start, or update
 * while active, setEffectProps registers that callback through Callbacks before the native effect
 * is started or updated.
 */
package fenlera.hlapi.effects;

import fenlera.hlapi.Context;
import fenlera.hlapi.HLEnum;
import fenlera.hlapi.HLException;
import fenlera.hlapi.callbacks.Callbacks;
import fenlera.hlapi.callbacks.CustomEffectCallback;

public class CustomEffect extends BaseEffect {

    private final CustomEffectCallback callback;

    public CustomEffect(Context context, CustomEffectCallback effect) throws HLException {
	super(context);
	if (effect == null) {
	    throw new IllegalArgumentException("Effect cannot be null");
	}
	effectType = HLEnum.EFFECT_CALLBACK;
	callback = effect;
    }

    @Override
    protected void setEffectProps() throws HLException {
	Callbacks.setCallback(callback);
    }
}
