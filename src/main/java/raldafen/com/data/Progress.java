/*
 * Mutable record of one player: identity, device data, money, experience, win, draw and loss
 * counts, energy and owned items. Items live in two places: items is a list of item ids and counts
 * maps an item id to how many are held. putCount and addItem fill them separately, and
 * decrementCount is the only method that touches both. getCounts and getItems return the live
 * collections, so caller changes alter this object directly. Equality is by id alone.
 */
package raldafen.com.data;

import java.util.ArrayList;
import java.util.HashMap;

public final class Progress {

	/**
	 * Starts as an empty string rather than null, so equals and GameContext.matchesSession can
	 * call methods on it right away.
	 */
	private String id = "";
	private String name = "";
	private int money = 0;
	private int experience;
	private String password = "";
	private String deviceId, softwareVersion;
	private boolean online;
	private int wins;
	private int energyCountdown = 60;
	private int draws, losses;
	private boolean locked = false;
	private String tag = "";
	private int avatar;
	private String note = "";
	/**
	 * Energy starts at 0 and maxEnergy at 100. No method here keeps energy within maxEnergy.
	 */
	private int energy;
	private int providerId = 1;
	private String hint = "";
	private String tip = "";
	private boolean facebook;
	private String deviceToken = "";
	/**
	 * Raw map with autoboxed Integer item ids as keys and Integer counts as values.
	 */
	private HashMap counts = new HashMap();
	private ArrayList items = new ArrayList();
	private int maxEnergy = 100;
	private boolean friend;
	private String os;

	public final void setMoney(int money) {
		this.money = money;
	}

	/**
	 * Replaces any earlier count for the id and leaves the items list unchanged.
	 */
	public final void putCount(int itemId, int count) {
		counts.put(itemId, count);
	}

	public Progress() {
	}

	public Progress(String id) {

		this.id = id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setFriend(boolean friend) {
		this.friend = friend;
	}

	public final boolean isFriend() {
		return friend;
	}

	public final void setAvatar(int avatar) {
		this.avatar = avatar;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final void setOnline(boolean online) {
		this.online = online;
	}

	public final boolean isFacebook() {
		return facebook;
	}

	public final String getId() {
		return id;
	}

	public final void setExperience(int experience) {
		this.experience = experience;
	}

	public final void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public final String getPassword() {
		return password;
	}

	public final void setProviderId(int providerId) {
		this.providerId = providerId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final String getDeviceToken() {
		return deviceToken;
	}

	public final void setWins(int wins) {
		this.wins = wins;
	}

	public final void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	/**
	 * Only the ids are compared, so two profiles with the same id but different money or stats are
	 * equal.
	 */
	@Override
	public final boolean equals(Object object) {
		return object != null && object instanceof Progress
				&& ((Progress) object).id.equals(this.id);
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setLosses(int losses) {
		this.losses = losses;
	}

	public final void setOs(String os) {
		this.os = os;
	}

	public final String getOs() {
		return os;
	}

	public final void setDraws(int draws) {
		this.draws = draws;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getMoney() {
		return money;
	}

	public final void setEnergy(int energy) {
		this.energy = energy;
	}

	public final int getAvatar() {
		return avatar;
	}

	public final void setMaxEnergy(int maxEnergy) {
		this.maxEnergy = maxEnergy;
	}

	public final int getExperience() {
		return experience;
	}

	/**
	 * Appends without checking, so the same item id can appear several times.
	 */
	public final void addItem(int item) {
		items.add(item);
	}

	public final String getName() {
		return name;
	}

	public final void setEnergyCountdown(int energyCountdown) {
		this.energyCountdown = energyCountdown;
	}

	public final int getProviderId() {
		return providerId;
	}

	/**
	 * Linear scan that unboxes each element and stops at the first match. An empty list gives
	 * false.
	 */
	public final boolean containsItem(int item) {
		boolean found = false;
		for (int i = 0; i < items.size(); i++) {
			// Every element must be an Integer, or the cast throws ClassCastException.
			if (((Integer) items.get(i)) == item) {
				found = true;
				break;
			}
		}
		return found;
	}

	public final int getWins() {
		return wins;
	}

	/**
	 * An id missing from counts does nothing. A count above 1 drops by one, for example 3 becomes
	 * 2. A count of 1 or less removes the map entry and every matching id from the items list, so
	 * stored 1 leaves neither.
	 */
	public final void decrementCount(int itemId) {
		if (counts.containsKey(itemId)) {
			int count = (Integer) counts.get(itemId);
			if (count > 1) {
				counts.put(itemId, count - 1);
			} else {
				counts.remove(itemId);
				for (int i = 0; i < items.size(); i++) {
					if (((Integer) items.get(i)) == itemId) {
						// remove(int) removes by index, not by value. The i-- steps back after the
						// shift so the element that moved into slot i is not skipped.
						items.remove(i--);
					}
				}
			}
		}
	}

	public final int getLosses() {
		return losses;
	}

	public final int getDraws() {
		return draws;
	}

	public final int getEnergy() {
		return energy;
	}

	public final int getMaxEnergy() {
		return maxEnergy;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public final HashMap getCounts() {
		return counts;
	}

	public final void clearCounts() {
		counts.clear();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final ArrayList getItems() {
		return items;
	}

	public final void clearItems() {
		items.clear();
	}

	/**
	 * Integer division by 100. For example, an experience of 250 gives 2, and any experience under
	 * 100 gives 0.
	 */
	public final int getLevel() {
		return experience / 100;
	}

	public final int getEnergyCountdown() {
		return energyCountdown;
	}

}
