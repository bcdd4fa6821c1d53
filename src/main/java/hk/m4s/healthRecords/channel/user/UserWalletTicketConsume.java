/*
 * Holds one consumption record of a ticket, as shown by the ticket detail screen.
 */
package hk.m4s.healthRecords.channel.user;

public class UserWalletTicketConsume {
	public String time;
	public String comName;
	public String count;
}
