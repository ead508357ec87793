/*
 * Closest-features callback, registered through Callbacks under the shape closest-features code.
 */
package fenlera.hlapi.callbacks;

import javax.vecmath.Point3d;

import fenlera.hlapi.Geom;

/**
 *
 * @see Callbacks
 */
public interface ClosestFeaturesCallback {

    public boolean closestFeatures(Point3d p, Point3d ray, Geom shape, Point3d closestFeature);
}
