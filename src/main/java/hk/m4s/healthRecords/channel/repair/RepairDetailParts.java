/*
 * One parts row: name and count, both kept as strings from part_list.
 */
package hk.m4s.healthRecords.channel.repair;

public class RepairDetailParts {
	public String name;
	public String count;
}
