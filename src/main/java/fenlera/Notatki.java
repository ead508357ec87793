package fenlera;

/**
 * Empty class with no members; nothing refers to it.
 */
public class Notatki {
}
