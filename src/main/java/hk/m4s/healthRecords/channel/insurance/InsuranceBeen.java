/*
 * Plain string holder for one insurance product. Every field, including counts and both ids, is a
 * String that is set and read only through its accessor pair, and fields never set stay null.
 */
package hk.m4s.healthRecords.channel.insurance;

/**
 * One insurance product of /insurance/insuranceList.
 */
public class InsuranceBeen {
	/**
	 * names, times and counts are kept as text, so a caller that needs a number must parse them.
	 */
	private String names;
	private String times;
	private String counts;
	private String url;
	private String tel;
	private String web_url;
	private String insurance_id;
	private String insurance_type_id;

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getInsurance_id() {
		return insurance_id;
	}

	public void setInsurance_id(String insurance_id) {
		this.insurance_id = insurance_id;
	}

	public String getInsurance_type_id() {
		return insurance_type_id;
	}

	public void setInsurance_type_id(String insurance_type_id) {
		this.insurance_type_id = insurance_type_id;
	}
}
