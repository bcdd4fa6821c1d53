/*
 * Plain data holder with four public string fields and no behavior.
 */
package hk.m4s.healthRecords.channel.user;

public class UserWalletCash1 {
	public String content;
	public String money;
	public String time;
	public String id;
}
