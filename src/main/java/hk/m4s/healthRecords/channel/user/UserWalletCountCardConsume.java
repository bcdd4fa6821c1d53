/*
 * Display strings for one count-card consumption: time, count and comName.
 */
package hk.m4s.healthRecords.channel.user;

public class UserWalletCountCardConsume {
	public String time;
	public String count;
	public String comName;
}
