package hk.m4s.healthRecords.channel.user;

/**
 * Plain holder of three string fields and one int, with no behaviour of its own.
 */
public class UserItem {
	public String plugName,label,type;
	public int iconID;
}
