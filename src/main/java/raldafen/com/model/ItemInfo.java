/*
 * Mutable holder pairing a numeric id with a title and a label, starting at 0 and null until set.
 */
package raldafen.com.model;

public final class ItemInfo {
  private int id;
  private String title;
  private String label;
public int getId() {
	return id;
}
public void setId(int id) {
	this.id = id;
}
public void setTitle(String title) {
	this.title = title;
}
public String getTitle() {
	return title;
}
public void setLabel(String label) {
	this.label = label;
}
public String getLabel() {
	return label;
}
 
  
}
