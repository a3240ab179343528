/*
 * Shared username and password bounds, each from 5 to 15, public and reassignable.
 */
package raldafen.com.util;

public final class Limits {
	
	public static int usernameMin = 5;
	public static int usernameMax = 15;
	public static int passwordMin = 5;
	public static int passwordMax = 15;
	
}
