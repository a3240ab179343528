/*
 * Empty final utility class with no fields or methods, holding no state.
 */
package raldafen.com.common;

public final class Defaults {

}
