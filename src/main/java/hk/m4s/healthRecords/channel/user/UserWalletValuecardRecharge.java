/*
 * Plain holder for one recharge entry's time and amount strings from the reply.
 */
package hk.m4s.healthRecords.channel.user;

public class UserWalletValuecardRecharge {
	
	public String time;
	public String money;
}
