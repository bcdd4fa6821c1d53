/*
 * Holds one model row: its id, its name, and the year used to group rows.
 */
package hk.m4s.healthRecords.channel.user;

public class UserCarType3 {
	public String id;
	public String name;
	public String year;
}
