/*
 * Plain mutable record of an event's name, description, date, category and active flag, each
 * starting null or false until its setter runs.
 */
package raldafen.com.model;

import java.util.Date;

public final class Event {
  private String name;
  private String description;
  private Date date;
  private String category;
  private boolean active;
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
/**
 * The Date is kept by reference, so later changes to the caller's object show through getDate.
 */
public void setDate(Date date) {
	this.date = date;
}
public void setActive(boolean active) {
	this.active = active;
}
public String getCategory() {
	return category;
}
public void setCategory(String category) {
	this.category = category;
}

public Date getDate() {
	return date;
}
public void setDescription(String description) {
	this.description = description;
}
public String getDescription() {
	return description;
}

	
}
