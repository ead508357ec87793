/*
 * Line-segment intersection callback, registered through Callbacks under the shape intersect-LS
 * code.
 */
package fenlera.hlapi.callbacks;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 *
 * @see Callbacks
 */
public interface ShapeIntersectCallback {

    boolean intersectLS(Point3d from, Point3d to, Point3d hitPos, Vector3d hitNormal);
}
