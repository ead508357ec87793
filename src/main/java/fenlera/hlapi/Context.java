/*
 * Wraps a native HL context address in ptr, and its static natives create, select and query
 * contexts; the static block runs OH.init so the library loads before any native call.
 */
package fenlera.hlapi;

import fenlera.OH;

public final class Context {

    static {
        OH.init();
    }

    @SuppressWarnings("unused")
    private long ptr;

    private Context(long ptr) {
        this.ptr = ptr;
    }

    public native void makeCurrent();

    public native void delete();

    // TODO: Do something better to indicate what HDDevice is desired.
    public static native Context createContext(int HDDevice);

    public static native void contextDevice(int HDDevice) throws HLException;

    public static native Context getCurrentContext();

    public static native int getCurrentDevice();
}
