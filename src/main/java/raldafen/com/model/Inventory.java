/*
 * Mutable player record of user id, display name, avatar, money, wins, losses, draws, rank,
 * experience and a list of item ids.
 */
package raldafen.com.model;

import java.util.ArrayList;

public final class Inventory {
	private String userId;
	private int avatar;
	private int draws;
	private int money;
	private int losses;
	private int wins;
	private int rank;
	private String displayName;
	private int experience;
	private ArrayList items;
	
	public Inventory(){
		// Creating the list here lets addItem and clearItems work before setItems; passing null to
		// setItems later makes both throw NullPointerException.
		this.items=new ArrayList();
	}
	public String getUserId() {
		return userId;
	}
	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * The caller's list replaces the current one and is then held directly; the current list is
	 * left as it is.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public int getAvatar() {
		return avatar;
	}
	public void setLosses(int losses) {
		this.losses = losses;
	}
	public int getMoney() {
		return money;
	}
	public void setWins(int wins) {
		this.wins = wins;
	}
	public int getLosses() {
		return losses;
	}
	public void setDraws(int draws) {
		this.draws = draws;
	}
	public int getWins() {
		return wins;
	}
	public void setExperience(int experience) {
		this.experience = experience;
	}
	public int getDraws() {
		return draws;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getExperience() {
		return experience;
	}
	public void addItem(int item){
		// The int is boxed to an Integer and added to whatever list setItems last installed.
		this.items.add(item);
	}
	public int getRank() {
		return rank;
	}
	public void clearItems(){
		this.items.clear();
	}
	public ArrayList getItems() {
		// The live list is returned, so changes by the caller alter this inventory.
		return items;
	} 
 
	
}
