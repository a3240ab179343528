package raldafen.com.util;

public final class Limits {
	
	public static int lowMin = 5;
	public static int lowMax = 15;
	public static int highMin = 5;
	public static int highMax = 15;
	
}
