/*
 * Plain holder for one item's nine String fields, set and read only through pass-through
 * accessors. There is no validation or default, so any field not set reads back as null.
 */
package hk.m4s.healthRecords.channel.InsuranceRentView;

/**
 * One lease or finance product of /lease/list.
 */
public class FinancialInfo {
	private String car_plate;
	private String title;
	private String times;
	private String cares;
	private String logos;
	private String tel;
	private String gear;
	private String id;
	private String url;

	public String getCar_plate() {
		return car_plate;
	}

	public void setCar_plate(String car_plate) {
		this.car_plate = car_plate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getCares() {
		return cares;
	}

	public void setCares(String cares) {
		this.cares = cares;
	}

	public String getLogos() {
		return logos;
	}

	public void setLogos(String logos) {
		this.logos = logos;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getGear() {
		return gear;
	}

	public void setGear(String gear) {
		this.gear = gear;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
