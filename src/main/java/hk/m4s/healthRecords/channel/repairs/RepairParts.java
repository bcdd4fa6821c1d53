/*
 * Holds one repair part: its id, a name and whether the user has selected it.
 */
package hk.m4s.healthRecords.channel.repairs;

/**
 * 保养项
 * 
 */
public class RepairParts {
	/** 保养项ID **/
	public String id;
	/** 是否选中 **/
	public boolean checked;
	public String name;

}
