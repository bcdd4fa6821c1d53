/*
 * Holds one series row: its id, the company it is grouped under, and its name.
 */
package hk.m4s.healthRecords.channel.user;

public class UserCarType2 {
	public String id;
	public String company;
	public String name;
}
