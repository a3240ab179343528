package raldafen.com.model;

import java.util.ArrayList;

/**
 * level has no setter, so it is always 0.
 */
public final class Account {
	private String name;
	private int level;
	private int ranking;
	private String avatar;
	private int gems;
	private int points;
	private String email;
	private boolean active;
	private ArrayList friends=new ArrayList();
	public String getName() {
		return name;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public int getPoints() {
		return points;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public void setGems(int gems) {
		this.gems = gems;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public boolean isActive() {
		return active;
	}
	public int getLevel() {
		return level;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getEmail() {
		return email;
	}
	public int getRanking() {
		return ranking;
	}
	public String getAvatar() {
		return avatar;
	}
	/**
	 * Returns the internal list; callers add and remove friends on it directly.
	 */
	public ArrayList getFriends() {
		return friends;
	}
	
	
}
