/*
 * Declares no members, so it carries no values or behavior.
 */
package fenlera.hlapi;

public class ThreadType {

}
