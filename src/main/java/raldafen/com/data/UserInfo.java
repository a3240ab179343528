package raldafen.com.data;

/**
 * Holds a user's level, stars, rank, nickname, account and token. Level and stars start at 1.
 * Nickname and account have no setter in this class.
 */
public final class UserInfo {

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	private int level = 1;

	public final void setToken(String token) {
		this.token = token;
	}

	public final int getStars() {
		return stars;
	}

	public final void setStars(int stars) {
		this.stars = stars;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	private int stars = 1;
	private String nickname, account, token;
	private int rank;

	public final String getAccount() {
		return account;
	}

	public final String getToken() {
		return token;
	}

	public final int getRank() {
		return rank;
	}

}
