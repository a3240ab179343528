/*
 * Text view that, when built from layout attributes, reads a customFont asset path and sets that
 * font; the context-only constructor keeps the default typeface.
 */
package raldafen.com.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import raldafen.com.R;

/**
 * The textview that can load and use its own ttf font.
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public TextViewPlus(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(final Context context, final AttributeSet attrs) {
		// Recycle must come after the string is read, since the array is returned for reuse and
		// must not be read afterwards.
		final TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);

		final String fontName = values.getString(R.styleable.TextViewPlus_customFont);
		loadTypeface(context, fontName);

		values.recycle();
	}

	private boolean loadTypeface(final Context context, final String fontName) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(context.getAssets(), fontName);
		} catch (Exception e) {
			Log.e("TextView", "Could not get typeface: " + e.getMessage());
			return false;
		}

		setTypeface(tf);
		return true;
	}

}
