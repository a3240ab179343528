package raldafen.com.model;

/**
 * Settings holder. sound, enabled, title, url, width and height can be read back; speed and depth
 * are write-only here.
 */
public final class Settings2 {
  private boolean sound;
  private int height;
  private int width;
  private int speed;
  private String url;
  private String title;
  private boolean enabled;
  private int depth;
 public void setWidth(int width) {
	this.width = width;
}
public void setTitle(String title) {
	this.title = title;
}
public void setEnabled(boolean enabled) {
	this.enabled = enabled;
}
public boolean isEnabled() {
	return enabled;
}
public void setDepth(int depth) {
	this.depth = depth;
}

public void setUrl(String url) {
	this.url = url;
}
public void setSound(boolean sound) {
	this.sound = sound;
}
public boolean isSound() {
	return sound;
}
public String getTitle() {
	return title;
}
public void setHeight(int height) {
	this.height = height;
}

public String getUrl() {
	return url;
}
public void setSpeed(int speed) {
	this.speed = speed;
}


public int getWidth() {
	return width;
}


public int getHeight() {
	return height;
}


}
