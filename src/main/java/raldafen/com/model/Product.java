package raldafen.com.model;

import raldafen.com.util.MiscUtils;

public  final class Product {
	private String code;
	private String key;
	private int keyHash;
	private String value;
	private String extra;
	private String url;
	private String hint;
	public Product(){
		
	}
	
	
	public Product(String code, String key, String value, String extra,
			String url, String hint) {
		super();
		this.code = code;
		this.key = key;
		this.value = value;
		this.extra = extra;
		this.url = url;
		this.hint = hint;
	}


	/**
	 * Recomputes keyHash from key on every call; the stored field only caches the last result.
	 */
	public int getKeyHash() {
		this.keyHash= MiscUtils.getDrawableResource(this.key);
		return keyHash;
	}
	public String getValue() {
		return value;
	}
	
	public String getUrl() {
		return url;
	}
	
	
}
