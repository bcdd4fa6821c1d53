/*
 * Plain data for one store: id, type, coordinates, name, address, url and phone.
 */
package hk.m4s.healthRecords.plugin.stores;

public class Store {
	public String id;
	public int type;
	public double longitude;
	public double latitude;
	public String name;
	public String addr;
	public String url;
	public String tel;
}
