/*
 * Plain bean for one city parsed from the province data: its display name and its city_id key.
 */
package hk.m4s.healthRecords.channel.carclub;

/**
 * One city of the cached "provinceJson".
 */
public class CityModel {
	private String name;
	private String city_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
}
