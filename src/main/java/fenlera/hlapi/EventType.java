/*
 * Abstract and memberless, so it can't be instantiated and carries no values.
 */
package fenlera.hlapi;

public abstract class EventType {

}
