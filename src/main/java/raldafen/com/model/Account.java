/*
 * Mutable record of id, name, background, lock flag, reward type, reward item and reward amount,
 * plus a list of missions. Fields start at null, 0 or false until set, and rewardItemId can be set
 * but not read back here.
 */
package raldafen.com.model;

import java.util.ArrayList;

/**
 * level has no setter, so it is always 0.
 */
public final class Account {
	private String id;
	private int level;
	private int rewardType;
	private String background;
	private int rewardItemId;
	private int rewardAmount;
	private String name;
	private boolean locked;
	/**
	 * Created with the object, so getMissions never returns null and needs no setter.
	 */
	private ArrayList missions=new ArrayList();
	public String getId() {
		return id;
	}
	public void setRewardAmount(int rewardAmount) {
		this.rewardAmount = rewardAmount;
	}
	public int getRewardAmount() {
		return rewardAmount;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public void setRewardItemId(int rewardItemId) {
		this.rewardItemId = rewardItemId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isLocked() {
		return locked;
	}
	public int getLevel() {
		return level;
	}
	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getName() {
		return name;
	}
	public int getRewardType() {
		return rewardType;
	}
	public String getBackground() {
		return background;
	}
	/**
	 * Returns the internal list; callers add and remove missions on it directly.
	 */
	public ArrayList getMissions() {
		return missions;
	}
	
	
}
