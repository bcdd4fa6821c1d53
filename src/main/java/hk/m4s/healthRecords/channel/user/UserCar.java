/*
 * Plain holder for one car's details; every field is a public String with no parsing, so numbers
 * and dates stay as text.
 */
package hk.m4s.healthRecords.channel.user;

public class UserCar {
	public String sn;
	public String price;
	public String buyTime;
	public String insuranceTime;
	public String numberTime;
	public String avgKm;
	public String typeId;
	public String typeName;
	public String logo;
	public String number;
	public String id;
	public String vin;
}
