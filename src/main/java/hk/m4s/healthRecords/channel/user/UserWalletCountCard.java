/*
 * Display strings for one count card, with its validity split into year and month-day.
 */
package hk.m4s.healthRecords.channel.user;

public class UserWalletCountCard {
	public String id;
	public String validYear;
	public String validMonthDay;
	public String name;
	public String count;
}
