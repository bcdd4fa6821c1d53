package hk.m4s.healthRecords.channel.carclub;

/**
 * One district of the cached "provinceJson"; zipcode holds the district key.
 */
public class DistrictModel {
	private String name;
	private String zipcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
