package raldafen.com.model;

/**
 * A mission of a world. locked, cleared, missionId, worldId, target and time can be read back; order
 * and reward are write-only here.
 */
public final class Mission {
  private boolean locked;
  private int time;
  private int target;
  private int order;
  private String worldId;
  private String missionId;
  private boolean cleared;
  private int reward;
 public void setTarget(int target) {
	this.target = target;
}
public void setMissionId(String missionId) {
	this.missionId = missionId;
}
public void setCleared(boolean cleared) {
	this.cleared = cleared;
}
public boolean isCleared() {
	return cleared;
}
public void setReward(int reward) {
	this.reward = reward;
}

public void setWorldId(String worldId) {
	this.worldId = worldId;
}
public void setLocked(boolean locked) {
	this.locked = locked;
}
public boolean isLocked() {
	return locked;
}
public String getMissionId() {
	return missionId;
}
public void setTime(int time) {
	this.time = time;
}

public String getWorldId() {
	return worldId;
}
public void setOrder(int order) {
	this.order = order;
}


public int getTarget() {
	return target;
}


public int getTime() {
	return time;
}


}
