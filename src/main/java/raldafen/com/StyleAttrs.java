package raldafen.com;

/**
 * The attributes TextViewPlus reads: index 0 is the font asset path.
 */
public final class StyleAttrs {
	public static final int[] styleable = { R.attr.customFont };
}
