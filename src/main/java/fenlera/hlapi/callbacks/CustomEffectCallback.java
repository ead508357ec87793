/*
 * Callback for a custom effect. Callbacks registers one implementation under the effect start,
 * stop and compute-force codes.
 */
package fenlera.hlapi.callbacks;

import javax.vecmath.Vector3d;

import fenlera.hlapi.Cache;

/**
 *
 * @see Callbacks
 */
public interface CustomEffectCallback {

    public void startForceProc(Cache cache);

    public void stopForceProc(Cache cache);

    /**
     * Force display callback
     *
     * @param force
     */
    public void computeForce(Vector3d force, Cache cache);
}
