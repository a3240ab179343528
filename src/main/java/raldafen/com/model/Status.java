/*
 * Mutable result holder with an integer code, a message and a count, defaulting to 0, null and 0.
 */
package raldafen.com.model;

public final class Status {
	private int code;
	private String message;
	private int count;
	public void setCode(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return count;
	}
	public String getMessage() {
		return message;
	}
	
 
	
}
