/*
 * Opaque handle holding a native address in ptr; HLAPI's cache getters take it as an argument.
 */
package fenlera.hlapi;

public class Cache {

    @SuppressWarnings("unused")
    private long ptr;

    private Cache(long ptr) {
        this.ptr = ptr;
    }
}
