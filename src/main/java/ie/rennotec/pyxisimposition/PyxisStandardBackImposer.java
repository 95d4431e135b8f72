/*
 * Declares an empty public class with no fields or methods.
 */
package ie.rennotec.pyxisimposition;

public class PyxisStandardBackImposer {
}
