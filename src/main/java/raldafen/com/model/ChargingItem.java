/*
 * Record of a charging option with a name, type, gold amount, command, prefix and Vietnamese and
 * English descriptions; it has no setters, so the values never change after construction.
 */
package raldafen.com.model;

public final class ChargingItem {
	private String name;
	private int type;
	private int gold;
	private String command;
	private String descriptionVi;
	private String descriptionEn;
	private String prefix;

	// The SMS goes to numer_prefix (getCommand); its text starts with command (getPrefix), as login's number and cmd.
	public ChargingItem(int providerId, String name, int type, int gold, String prefix,
			String descriptionVi, String descriptionEn, String id, String command) {
		this.name = name;
		this.type = type;
		this.gold = gold;
		// The parameters come in a different order than the fields: prefix is fifth and command
		// last, so callers that swap them get the values mixed up with no error.
		this.command = command;
		this.descriptionVi = descriptionVi;
		this.descriptionEn = descriptionEn;
		this.prefix = prefix;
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

	public String getCommand() {
		return command;
	}

	public String getDescriptionVi() {
		return descriptionVi;
	}

	public String getDescriptionEn() {
		return descriptionEn;
	}

	public String getPrefix() {
		return prefix;
	}
}
