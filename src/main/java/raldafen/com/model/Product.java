/*
 * Record of a product's code, key, Vietnamese and English descriptions, extra text and hint. Its
 * image resource id is looked up from key through MiscUtils. Only the two descriptions and the
 * image id can be read back.
 */
package raldafen.com.model;

import raldafen.com.util.MiscUtils;

public  final class Product {
	private String code;
	private String key;
	private int imageResId;
	private String descriptionVi;
	private String extra;
	private String descriptionEn;
	private String hint;
	/**
	 * Leaves every field null, so getImageResId passes a null key.
	 */
	public Product(){
		
	}
	
	
	public Product(String code, String key, String descriptionVi, String extra,
			String descriptionEn, String hint) {
		super();
		this.code = code;
		this.key = key;
		this.descriptionVi = descriptionVi;
		this.extra = extra;
		this.descriptionEn = descriptionEn;
		this.hint = hint;
	}


	/**
	 * Recomputes imageResId from key on every call; the stored field only caches the last result.
	 */
	public int getImageResId() {
		this.imageResId= MiscUtils.getDrawableResource(this.key);
		return imageResId;
	}
	public String getDescriptionVi() {
		return descriptionVi;
	}
	
	public String getDescriptionEn() {
		return descriptionEn;
	}
	
	
}
