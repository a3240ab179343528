package raldafen.com.model;

/**
 * width is stored but has no getter; only bid can be read.
 */
public final class Dimension {
	 private int width;
	 private int bid;
	 
	 public Dimension(int width,int bid){
		 this.width=width;
		 this.bid=bid;
	 }

	public int getBid() {
		return bid;
	}
}
