package hk.m4s.healthRecords.channel.user;

/**
 * Plain holder of six string fields and a read flag, with no logic.
 */
public class UserNotice {
	public String id, title, day, minute, url, userType;
	public boolean isRead;
}
