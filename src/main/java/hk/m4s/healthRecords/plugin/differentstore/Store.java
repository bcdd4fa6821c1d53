/*
 * Plain data for one shop; type picks its marker colour and menu_id its menu group.
 */
package hk.m4s.healthRecords.plugin.differentstore;

public class Store {
	public String id;
	public String name;
	public String addr;
	public String url;
	public String tel;
	public int type;
	public double latitude;
	public double longitude;
	public String menu_id;
}
