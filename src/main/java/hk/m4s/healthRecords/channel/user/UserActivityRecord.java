/*
 * Plain record for one joined activity, filled from the server's JSON.
 */
package hk.m4s.healthRecords.channel.user;

public class UserActivityRecord {
	public String id;
	public String imgUrl;
	public String name;
	public String time;
	public String type;
}
