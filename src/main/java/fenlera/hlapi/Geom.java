/*
 * Opaque handle whose only state is a native address in ptr.
 */
package fenlera.hlapi;

public class Geom {

    @SuppressWarnings("unused")
    private long ptr;

    private Geom(long ptr) {
        this.ptr = ptr;
    }
}
