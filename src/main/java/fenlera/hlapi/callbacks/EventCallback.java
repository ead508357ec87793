/*
 * Listener that Callbacks.addEventCallback registers per event, thread and shape id.
 */
package fenlera.hlapi.callbacks;

import fenlera.hlapi.Cache;

/**
 *
 * @see Callbacks
 *
 */
public interface EventCallback {

    void event(long event, int thread, long property, Cache c);
}
