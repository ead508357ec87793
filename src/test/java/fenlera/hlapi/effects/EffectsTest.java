/*
 * Exercises HL force effects in the context from ContextFixture, reading the resulting device
 * force back through CURRENT_FORCE on the test thread. moveStylus first sets the stylus moving
 * along +x with a device force, which a started effect then replaces, so motion-dependent effects
 * have something to oppose. Tests cover constant, viscous, friction and custom effects through
 * their classes, triggered effects that end on their own, and the raw Effects calls with pending
 * properties set inside a frame.
 */
package fenlera.hlapi.effects;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import javax.vecmath.Vector3d;

import org.junit.Test;

import fenlera.Wait;
import fenlera.hdapi.Device;
import fenlera.hdapi.misc.Parameter;
import fenlera.hlapi.Cache;
import fenlera.hlapi.ContextFixture;
import fenlera.hlapi.HLAPI;
import fenlera.hlapi.HLEnum;
import fenlera.hlapi.HLException;
import fenlera.hlapi.callbacks.CustomEffectCallback;

public class EffectsTest extends ContextFixture {

    /**
     * Reads one axis of the device force; the waits compare it exactly with the values the effects
     * set.
     */
    private static double force(int axis) {
        return Wait.read(Parameter.CURRENT_FORCE)[axis];
    }

    /** Sets the stylus moving along x with a device force that the next effect replaces. */
    private static void moveStylus() throws Exception {
        Device.setDoublev(Parameter.CURRENT_FORCE, new double[] {0.5, 0, 0});
        Wait.until("moving", () -> Wait.read(Parameter.CURRENT_VELOCITY)[0] > 50);
    }

    @Test
    public void constantEffectStartsUpdatesStopsAndDeletes() throws Exception {
        Constant constant = new Constant(context, 0.5, new Vector3d(1, 0, 0));
        constant.start();
        assertTrue(constant.isActive());
        // The constant effect's 0.5 along +x appears as the device force, and setMagnitude changes
        // it while running.
        Wait.until("force", () -> force(0) == 0.5);
        constant.setMagnitude(0.2);
        Wait.until("updated", () -> force(0) == 0.2);
        constant.stop();
        assertFalse(constant.isActive());
        Wait.until("no force", () -> force(0) == 0);
        // The id stays valid after stop and becomes invalid only after delete; a second delete
        // does not throw, but stop on a deleted effect does.
        int id = constant.effectId;
        assertTrue(Effects.isValid(id));
        constant.delete();
        assertFalse(Effects.isValid(id));
        constant.delete();
        assertThrows(HLException.class, constant::stop);
        // An empty frame afterwards checks that the context still works.
        HLAPI.beginFrame();
        HLAPI.endFrame();
    }

    @Test
    public void viscousAndFrictionOpposeTheMotionWithinTheirCapping() throws Exception {
        for (BaseEffect effect : new BaseEffect[] {new Viscous(context, 0.01, 0.1),
            new Friction(context, 0.3, 0.1)}) {
            moveStylus();
            effect.start();
            Wait.until("against the motion", () -> force(0) < 0);
            // Force must oppose the +x motion yet stay no lower than -0.1, the second constructor
            // argument of both effects.
            assertTrue(force(0) >= -0.1);
            if (effect instanceof Viscous) {
                ((Viscous) effect).setGain(0.02);
            } else {
                ((Friction) effect).setGain(0.2);
            }
            // The gain set through the class must read back exactly through getPropertyd.
            assertEquals(effect instanceof Viscous ? 0.02 : 0.2,
                Effects.getPropertyd(effect.effectId, HLEnum.EFFECT_PROPERTY_GAIN), 0);
            effect.stop();
            Wait.until("stopped", () -> force(0) == 0);
            effect.delete();
        }
    }

    @Test
    public void triggeredEffectsEndByThemselves() throws Exception {
        // A triggered effect needs no stop: each one shows its force and then returns to 0 after
        // its duration of 100.
        Constant.trigger(context, 100, 0.5, new Vector3d(0, 0, 1));
        Wait.until("triggered", () -> force(2) == 0.5);
        Wait.until("ended", () -> force(2) == 0);
        moveStylus();
        Viscous.trigger(context, 100, 0.01, 0.1);
        Wait.until("viscous", () -> force(0) < 0);
        Wait.until("viscous ended", () -> force(0) == 0);
        moveStylus();
        Friction.trigger(context, 100, 0.3, 0.1);
        Wait.until("friction", () -> force(0) < 0);
        Wait.until("friction ended", () -> force(0) == 0);
    }

    @Test
    public void customEffectComputesTheForce() throws Exception {
        AtomicInteger starts = new AtomicInteger(), stops = new AtomicInteger();
        CustomEffect custom = new CustomEffect(context, new CustomEffectCallback() {
            public void startForceProc(Cache cache) {
                starts.incrementAndGet();
            }

            public void stopForceProc(Cache cache) {
                stops.incrementAndGet();
            }

            public void computeForce(Vector3d force, Cache cache) {
                force.set(0, 0.3, 0);
            }
        });
        custom.start();
        Wait.until("computed", () -> force(1) == 0.3);
        custom.stop();
        Wait.until("stopped", () -> force(1) == 0);
        // Starting and stopping the custom effect calls startForceProc and stopForceProc once
        // each.
        assertEquals(1, starts.get());
        assertEquals(1, stops.get());
        HLAPI.beginFrame();
        Effects.setProperty(HLEnum.EFFECT_PROPERTY_DURATION, 50);
        // Triggering a callback effect with a duration of 50 reaches the same callback object, so
        // both counts reach 2 after it ends.
        Effects.triggerEffect(HLEnum.EFFECT_CALLBACK);
        HLAPI.endFrame();
        Wait.until("triggered, then stopped", () -> starts.get() == 2 && stops.get() == 2);
        custom.delete();
        // A null callback is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new CustomEffect(context, null));
    }

    @Test
    public void rawCallsTakePropertiesInAFrameOnly() throws HLException {
        HLAPI.beginFrame();
        int id = Effects.genEffects(1);
        // Properties set in the frame apply to the next startEffect; the direction goes in as ints
        // and reads back as doubles.
        Effects.setProperty(HLEnum.EFFECT_PROPERTY_MAGNITUDE, 0.7);
        Effects.setProperty(HLEnum.EFFECT_PROPERTY_DIRECTION, new int[] {0, 1, 0});
        Effects.startEffect(HLEnum.EFFECT_CONSTANT, id);
        HLAPI.endFrame();
        assertEquals(0.7, Effects.getPropertyd(id, HLEnum.EFFECT_PROPERTY_MAGNITUDE), 0);
        double[] direction = new double[3];
        Effects.getProperty(id, HLEnum.EFFECT_PROPERTY_DIRECTION, direction);
        assertArrayEquals(new double[] {0, 1, 0}, direction, 0);
        // Starting an id that is already running fails with INVALID_OPERATION.
        HLException e = assertThrows(HLException.class,
            () -> Effects.startEffect(HLEnum.EFFECT_CONSTANT, id));
        assertEquals("INVALID_OPERATION", e.getMessage());
        Effects.deleteEffects(id, 1);
        // After deleteEffects the id's properties can no longer be read.
        assertThrows(HLException.class, () -> Effects.getPropertyb(id, HLEnum.EFFECT_PROPERTY_ACTIVE));
    }
}
