package fenlera.example;

import javax.vecmath.Point3d;

import fenlera.visapi.HapticCallback;
import fenlera.visapi.PhantomDevice;

/**
 * Example: opens the default device and pulls its stylus toward a target point with a spring
 * force, printing the position while it settles.
 */
public class SpringExample {

    /**
     * The spring force is (target - position) * stiffness; with the stylus at the origin it is
     * (40, 20, -10) * 0.05 = (2, 1, -0.5) N.
     */
    public static void main(String[] args) throws Exception {
        // Positions in millimetres, the stiffness in newtons per millimetre.
        final Point3d target = new Point3d(40, 20, -10);
        final double stiffness = 0.05;

        PhantomDevice phantom = new PhantomDevice(PhantomDevice.DEFAULT_PHANTOM);
        phantom.setCallback(new HapticCallback() {
            // One vector is reused on every servo tick, so the callback allocates nothing per
            // call.
            private final Point3d force = new Point3d();

            public void callback(PhantomDevice device) {
                force.sub(target, device.getPosition());
                force.scale(stiffness);
                device.setForce(force);
            }
        });
        // Twelve reads 30 ms apart give about a third of a second of settling.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(30);
            Point3d position = new Point3d(phantom.getPosition());
            System.out.printf("position (%.1f, %.1f, %.1f) mm, %.2f mm from the target%n",
                position.x, position.y, position.z, position.distance(target));
        }
        phantom.destroy();
    }
}
