/*
 * Holds one maintenance item's name, state code and optional user rate.
 */
package hk.m4s.healthRecords.channel.repair;

public class RepairCycle {

	public String name;
	public String state;
	public String user_rate;

	public RepairCycle() {
	}

}
