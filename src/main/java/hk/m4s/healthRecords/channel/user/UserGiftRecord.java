/*
 * Plain holder for one gift row parsed from the list response.
 */
package hk.m4s.healthRecords.channel.user;

public class UserGiftRecord {
	public String id, imgUrl, number,name,time;
	public int isGet;
}
