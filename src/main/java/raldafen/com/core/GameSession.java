package raldafen.com.core;

import raldafen.com.data.Progress;

/**
 * Battle state: the local player's and the opponent's Progress, the master's and slave's ids, names
 * and avatars, the room id and both scores. The item 3 and item 4 flags are never cleared here.
 */
public final class GameSession {

	public final Progress getProgress() {
		return progress;
	}

	public final void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public final void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	private Progress progress;

	public final void setProgress(Progress progress) {
		this.progress = progress;
	}

	private int remoteScore;

	public final Progress getOpponent() {
		return opponent;
	}

	public final void setSlaveName(String slaveName) {
		this.slaveName = slaveName;
	}

	private Progress opponent;

	public final void setOpponent(Progress opponent) {
		this.opponent = opponent;
	}

	public final void setMasterAvatar(int masterAvatar) {
		this.masterAvatar = masterAvatar;
	}

	public final String getMasterName() {
		return masterName;
	}

	public final void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public final void setSlaveAvatar(int slaveAvatar) {
		this.slaveAvatar = slaveAvatar;
	}

	public final int getRoomId() {
		return roomId;
	}

	public final void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}

	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public final String getSlaveName() {
		return slaveName;
	}

	public final void setBackground(String background) {
		this.background = background;
	}

	/**
	 * Adds to the local player's score, and a negative value subtracts. Only resetMyScore sets it
	 * back to 0.
	 */
	public final void addMyScore(int score) {
		this.myScore += score;
	}

	public final int getMasterAvatar() {
		return masterAvatar;
	}

	/**
	 * Adds to the remote player's score until resetRemoteScore sets it to 0.
	 */
	public final void addRemoteScore(int score) {
		this.remoteScore += score;
	}

	public final int getSlaveAvatar() {
		return slaveAvatar;
	}

	public final String getMasterId() {
		return masterId;
	}

	public final String getSlaveId() {
		return slaveId;
	}

	public final int getTimeout() {
		return timeout;
	}

	public final int getMyScore() {
		return myScore;
	}

	public final void resetMyScore() {
		this.myScore = 0;
	}

	public final int getRemoteScore() {
		return remoteScore;
	}

	public final void resetRemoteScore() {
		this.remoteScore = 0;
	}

	private String masterId;
	private String slaveId;
	private String masterName;
	private int myScore;
	private String slaveName;
	private String background;
	private int roomId;
	private int timeout;
	private int masterAvatar, slaveAvatar;
	private boolean item3Used, item4Used;

	public final boolean isItem3Used() {
		return item3Used;
	}

	public final void markItem3Used() {
		this.item3Used = true;
	}

	public final boolean isItem4Used() {
		return item4Used;
	}

	public final void markItem4Used() {
		this.item4Used = true;
	}

}
