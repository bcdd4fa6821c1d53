/*
 * Carries a followed technician's key, display name and logo address as strings. Fields start null
 * and are filled only through the setters.
 */
package hk.m4s.healthRecords.channel.carclub;

/**
 * One followed technician of userFollowLog.
 */
public class UserFlagBean {
	private String keyCode;
	private String userName;
	private String userLogo;

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}
}
