/*
 * Plain holder for one consumption record: time, optional content, amount and shop name, all as
 * strings.
 */
package hk.m4s.healthRecords.channel.user;

public class UserWalletValuecardConsume {
	
	public String time;
	public String content;
	public String money;
	public String comName;
}
