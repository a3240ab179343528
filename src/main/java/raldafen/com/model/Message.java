/*
 * Mutable record of a message's sender, body, type, send time and read flag. read can be set but
 * has no getter, and sentAt keeps the caller's Date by reference.
 */
package raldafen.com.model;

import java.util.Date;

public final class Message {
  private String sender;
  private String body;
  private boolean read;
  private Date sentAt;
  private String type;
public void setSender(String sender) {
	this.sender = sender;
}
public String getSender() {
	return sender;
}
public void setSentAt(Date sentAt) {
	this.sentAt = sentAt;
}
public void setRead(boolean read) {
	this.read = read;
}
public void setBody(String body) {
	this.body = body;
}
public String getBody() {
	return body;
}
public Date getSentAt() {
	return sentAt;
}

public void setType(String type) {
	this.type = type;
}
public String getType() {
	return type;
}
}
