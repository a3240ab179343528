package raldafen.com.model;

/**
 * width is stored but has no getter; only height can be read.
 */
public final class Dimension {
	 private int width;
	 private int height;
	 
	 public Dimension(int width,int height){
		 this.width=width;
		 this.height=height;
	 }

	public int getHeight() {
		return height;
	}
}
