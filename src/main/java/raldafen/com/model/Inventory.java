package raldafen.com.model;

import java.util.ArrayList;

public final class Inventory {
	private String title;
	private int level;
	private int gold;
	private int capacity;
	private int weight;
	private int slots;
	private int rank;
	private String owner;
	private int energy;
	private ArrayList items;
	
	public Inventory(){
		this.items=new ArrayList();
	}
	public String getTitle() {
		return title;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * The caller's list replaces the current one and is then held directly; the current list is
	 * left as it is.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}
	public String getOwner() {
		return owner;
	}
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public int getLevel() {
		return level;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getCapacity() {
		return capacity;
	}
	public void setSlots(int slots) {
		this.slots = slots;
	}
	public int getWeight() {
		return weight;
	}
	public void setGold(int gold) {
		this.gold = gold;
	}
	public int getSlots() {
		return slots;
	}
	public void setEnergy(int energy) {
		this.energy = energy;
	}
	public int getGold() {
		return gold;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getEnergy() {
		return energy;
	}
	/**
	 * The int is boxed to Integer; the raw list accepts any object.
	 */
	public void addItem(int item){
		this.items.add(item);
	}
	public int getRank() {
		return rank;
	}
	public void clearItems(){
		this.items.clear();
	}
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList getItems() {
		return items;
	} 
 
	
}
