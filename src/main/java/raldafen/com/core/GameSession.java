package raldafen.com.core;

import raldafen.com.data.Progress;

/**
 * Per-game state: current and previous Progress, text labels, dimensions, running score and tick
 * total. Finished and won only go from false to true, because nothing here clears them.
 */
public final class GameSession {

	public final Progress getProgress() {
		return progress;
	}

	public final void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	private Progress progress;

	public final void setProgress(Progress progress) {
		this.progress = progress;
	}

	private int remoteScore;

	public final Progress getPrevious() {
		return previous;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	private Progress previous;

	public final void setPrevious(Progress previous) {
		this.previous = previous;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final String getTitle() {
		return title;
	}

	public final void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getRoomId() {
		return roomId;
	}

	public final void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final String getSubtitle() {
		return subtitle;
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

	public final int getWidth() {
		return width;
	}

	/**
	 * Adds to the remote player's score until resetRemoteScore sets it to 0.
	 */
	public final void addRemoteScore(int score) {
		this.remoteScore += score;
	}

	public final int getHeight() {
		return height;
	}

	public final String getMasterId() {
		return masterId;
	}

	public final String getSlaveId() {
		return slaveId;
	}

	public final int getCount() {
		return count;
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
	private String title;
	private int myScore;
	private String subtitle;
	private String background;
	private int roomId;
	private int count;
	private int width, height;
	private boolean finished, won;

	public final boolean isFinished() {
		return finished;
	}

	public final void markFinished() {
		this.finished = true;
	}

	public final boolean isWon() {
		return won;
	}

	public final void markWon() {
		this.won = true;
	}

}
