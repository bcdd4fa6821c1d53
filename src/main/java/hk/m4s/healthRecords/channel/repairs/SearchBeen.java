/*
 * Holds one company's id and display name; SearchAdapter reads the name for its row text.
 */
package hk.m4s.healthRecords.channel.repairs;

/**
 * 服务商（4S店）
 */
public class SearchBeen {
	private String company_id;
	private String company_name;

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
}
