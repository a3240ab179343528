/*
 * Name and index pair with no setters, so it is fixed once constructed; the no-argument form stays
 * null and 0.
 */
package raldafen.com.model;

public final class Tag {
	public Tag(){
		
	}
	
	public Tag(String name, int index) {
		super();
		this.name = name;
		this.index = index;
	}

	private String name;
	private int index;
	
	public int getIndex() {
		return index;
	}
	public String getName() {
		return name;
	}
	
}
