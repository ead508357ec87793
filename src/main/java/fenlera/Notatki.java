package fenlera;

/**
 * Empty class with no members; nothing in the shown code refers to it.
 */
public class Notatki {
}
