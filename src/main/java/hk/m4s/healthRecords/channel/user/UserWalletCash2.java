/*
 * Display strings for one payment in the second cash list, with consume time.
 */
package hk.m4s.healthRecords.channel.user;

public class UserWalletCash2 {
	public String time;
	public String id;
	public String money;
	public String content;
	public String consume;
}
