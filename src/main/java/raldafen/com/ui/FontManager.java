/*
 * Holds one shared instance that loads three typefaces from assets and applies one of them to
 * buttons, check boxes, edit texts or text views. Callers choose the font by passing one of the
 * public path fields. loadTypefaces must run with a Context before any apply call, since until
 * then the typeface fields are null and would be set as null on the widgets.
 */
package raldafen.com.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public final class FontManager {
	
	private static FontManager instance = null;
	
	/**
	 * These are public and non-final, and the apply methods compare against them, so reassigning
	 * one changes which argument selects that font.
	 */
	public static String azukiFontPath = "fonts/UTM Azuki.ttf";
	public static String verdanaFontPath = "fonts/verdana.ttf";
	public static String banhMiFontPath = "fonts/UVNBanhMi.TTF";
	
	protected Typeface azukiTypeface;
	protected Typeface verdanaTypeface;
	protected Typeface banhMiTypeface;
	
	private FontManager() {
	}
	
	/**
	 * @return Unique instance of FontManager.
	 */
	public final static FontManager getInstance() {
		// Created lazily on the first call; later calls return the same object, so the loaded
		// typefaces stay shared.
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}
	
	/**
	 * Load font assets.
	 */
	public final void loadTypefaces(Context context) {
		// Each call creates new Typeface objects, replacing any from an earlier load.
		azukiTypeface = Typeface.createFromAsset(context.getAssets(), azukiFontPath);
		verdanaTypeface = Typeface.createFromAsset(context.getAssets(), verdanaFontPath);
		banhMiTypeface = Typeface.createFromAsset(context.getAssets(), banhMiFontPath);
	}
	
	/**
	 * Apply typeface to buttons.
	 * @param btns Buttons to apply the font to.
	 */
	public final void applyToButtons(String fontPath, Button... btns) {
		for (Button btn : btns) {
			// Exact, case-sensitive match: fonts/UTM Azuki.ttf selects Azuki, but any other
			// string, even fonts/uvnbanhmi.ttf, falls through to Verdana; a null fontPath throws
			// once there is a widget to loop over.
			if (fontPath.equals(azukiFontPath)) {
				btn.setTypeface(azukiTypeface);
			} else if (fontPath.equals(banhMiFontPath)) {
				btn.setTypeface(banhMiTypeface);
			} else {
				btn.setTypeface(verdanaTypeface);
			}
		}
	}
	
	/**
	 * Apply typeface to check-boxes.
	 */
	public final void applyToCheckBoxes(String fontPath, CheckBox... cbs) {
		for (CheckBox cb : cbs) {
			if (fontPath.equals(azukiFontPath)) {
				cb.setTypeface(azukiTypeface);
			} else if (fontPath.equals(banhMiFontPath)) {
				cb.setTypeface(banhMiTypeface);
			} else {
				cb.setTypeface(verdanaTypeface);
			}
		}
	}
	
	/**
	 * Apply typeface to textboxes.
	 * @param textViews Textboxes to apply the font to.
	 */
	public final void applyToEditTexts(String fontPath, EditText... textViews) {
		for (EditText textView : textViews) {
			if (fontPath.equals(azukiFontPath)) {
				textView.setTypeface(azukiTypeface);
			} else if (fontPath.equals(banhMiFontPath)) {
				textView.setTypeface(banhMiTypeface);
			} else {
				textView.setTypeface(verdanaTypeface);
			}
		}
	}
	
	/**
	 * Apply typeface to textviews.
	 * @param textViews Textviews to apply the font to.
	 */
	public final void applyToTextViews(String fontPath, TextView... textViews) {
		for (TextView textView : textViews) {
			if (fontPath.equals(azukiFontPath)) {
				textView.setTypeface(azukiTypeface);
			} else if (fontPath.equals(banhMiFontPath)) {
				textView.setTypeface(banhMiTypeface);
			} else {
				textView.setTypeface(verdanaTypeface);
			}
		}
	}
	
}
