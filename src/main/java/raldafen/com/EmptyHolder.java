/*
 * Declares a public final class with no fields or methods.
 */
package raldafen.com;

public final class EmptyHolder {
}
