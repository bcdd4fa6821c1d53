/*
 * Holds one parsed gift's fields, every value kept as a string.
 */
package hk.m4s.healthRecords.channel.gift;

public class Gift {
	public String id;
	public String name;
	public String score;
	public String left;
	public String imgUrl;
	public String detailUrl;
}
