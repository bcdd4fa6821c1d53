/*
 * Public-field holder for a car entry with a checked flag.
 */
package hk.m4s.healthRecords.channel.repair;

public class RepairCar {
	public String id;
	public String car_type_id;
	public String car_type;
	public String buy_time;
	public String name;
	public boolean checked;
}
