/*
 * Plain bean for one province: its display name, its pro_key and its list of cities, each a
 * CityModel.
 */
package hk.m4s.healthRecords.channel.carclub;

import java.util.List;

/**
 * One province of the cached "provinceJson", with its cities.
 */
public class ProvinceModel {
	private String name;
	private String pro_key;
	/**
	 * Null until setCityList is called, so callers must allow for a province with no list.
	 */
	private List<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPro_key() {
		return pro_key;
	}

	public void setPro_key(String pro_key) {
		this.pro_key = pro_key;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}
