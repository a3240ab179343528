/*
 * Holds one shop entry: the item id it sells, the level required to buy it, its price and a
 * description in two languages, each set by the constructor and only read back through getters.
 */
package raldafen.com.model;

public final class ShopItem {
	private int itemId;
	private int levelRequire;
	private int price;
	private String descriptionVi;
	private String descriptionEn;

	public ShopItem(String id, int itemId, int levelRequire, int price,
			String descriptionVi, String descriptionEn) {
		this.itemId = itemId;
		this.levelRequire = levelRequire;
		this.price = price;
		this.descriptionVi = descriptionVi;
		this.descriptionEn = descriptionEn;
	}

	public int getItemId() {
		return itemId;
	}

	public int getLevelRequire() {
		return levelRequire;
	}

	public int getPrice() {
		return price;
	}

	public String getDescriptionVi() {
		return descriptionVi;
	}

	public String getDescriptionEn() {
		return descriptionEn;
	}
}
