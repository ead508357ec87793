/*
 * Prints index 2 of a new four-slot Integer array, which is null.
 */
package fenlera.hdapi;

public class Main {

    public static void main(String[] args) {

        Object[] stLong = new Integer[4];
        System.out.println(stLong[2]);
    }
}
