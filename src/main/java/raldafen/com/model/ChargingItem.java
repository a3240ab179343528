package raldafen.com.model;

public final class ChargingItem {
	private String name;
	private int type;
	private int gold;
	private String number;
	private String descriptionVi;
	private String descriptionEn;
	private String command;

	public ChargingItem(int providerId, String name, int type, int gold, String command,
			String descriptionVi, String descriptionEn, String id, String number) {
		this.name = name;
		this.type = type;
		this.gold = gold;
		this.number = number;
		this.descriptionVi = descriptionVi;
		this.descriptionEn = descriptionEn;
		this.command = command;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getGold() {
		return gold;
	}

	public String getNumber() {
		return number;
	}

	public String getDescriptionVi() {
		return descriptionVi;
	}

	public String getDescriptionEn() {
		return descriptionEn;
	}

	public String getCommand() {
		return command;
	}
}
