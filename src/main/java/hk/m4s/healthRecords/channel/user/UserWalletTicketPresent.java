/*
 * Plain holder for the present_time, getter_tel and getter_name strings of one reply record.
 */
package hk.m4s.healthRecords.channel.user;

public class UserWalletTicketPresent {
	
	public String time;
	public String getterTel;
	public String getterName;
	
}
