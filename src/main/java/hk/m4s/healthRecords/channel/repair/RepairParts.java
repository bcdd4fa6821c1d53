/*
 * Selectable part: id keys its preference name and icon; checked toggles on tap.
 */
package hk.m4s.healthRecords.channel.repair;

public class RepairParts {
	public boolean checked;
	public String id;
}
