/*
 * Mutable record for one company parsed from the rank-list response, read by the map markers and
 * the search list.
 */
package hk.m4s.healthRecords.plugin.storetwo;

public class Store {
	public String id;
	public double longitude;
	public double latitude;
	public String name;
	public String addr;
	public String state;
	public String totalcount;
	public String nextRepaire;
	public String tel;
	public String imageurl;
	public String url;
	public String logourl;  
	public String business_scope;
	public String menu_id;
	
	public int type;
	
}
