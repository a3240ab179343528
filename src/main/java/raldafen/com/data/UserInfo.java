package raldafen.com.data;

/**
 * Holds the current world and mission (ids and order), the world count and the world's background.
 * The orders start at 1. The ids have no setter in this class.
 */
public final class UserInfo {

	public final int getWorldOrder() {
		return worldOrder;
	}

	public final void setWorldOrder(int worldOrder) {
		this.worldOrder = worldOrder;
	}

	private int worldOrder = 1;

	public final void setBackground(String background) {
		this.background = background;
	}

	public final int getMissionOrder() {
		return missionOrder;
	}

	public final void setMissionOrder(int missionOrder) {
		this.missionOrder = missionOrder;
	}

	public final String getMissionId() {
		return missionId;
	}

	public final void setWorldCount(int worldCount) {
		this.worldCount = worldCount;
	}

	private int missionOrder = 1;
	private String missionId, worldId, background;
	private int worldCount;

	public final String getWorldId() {
		return worldId;
	}

	public final String getBackground() {
		return background;
	}

	public final int getWorldCount() {
		return worldCount;
	}

}
