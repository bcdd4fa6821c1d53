/*
 * Holds one row of service data as plain strings, with no parsing or checks. Each field is read
 * and written only through its own getter and setter pair, and any field the caller never sets
 * stays null. In this document ServiceListAdapter reads only the user name and the logo.
 */
package hk.m4s.healthRecords.channel.carclub;

/**
 * One service task row of carTaskList, or one served user (name and logo) of a technician's
 * serviceList.
 */
public class ServiceBean {
	/**
	 * Every value, including moneys, state and payState, is kept as a String, so a caller that
	 * compares or adds them must parse them first.
	 */
	private String an_id;
	private String an_time;
	private String an_user_name;
	private String serviceType;
	private String type;
	private String moneys;
	private String state;
	private String payState;
	private String userInfoKey;
	private String complaintKey;
	private String an_title;
	/**
	 * ServiceListAdapter passes this value to Picasso as an image address; a null or "" logo makes
	 * it show the default head drawable instead.
	 */
	private String logo;

	public String getAn_id() {
		return an_id;
	}

	public void setAn_id(String an_id) {
		this.an_id = an_id;
	}

	public String getAn_time() {
		return an_time;
	}

	public void setAn_time(String an_time) {
		this.an_time = an_time;
	}

	public String getAn_user_name() {
		return an_user_name;
	}

	public void setAn_user_name(String an_user_name) {
		this.an_user_name = an_user_name;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoneys() {
		return moneys;
	}

	public void setMoneys(String moneys) {
		this.moneys = moneys;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getUserInfoKey() {
		return userInfoKey;
	}

	public void setUserInfoKey(String userInfoKey) {
		this.userInfoKey = userInfoKey;
	}

	public String getComplaintKey() {
		return complaintKey;
	}

	public void setComplaintKey(String complaintKey) {
		this.complaintKey = complaintKey;
	}

	public String getAn_title() {
		return an_title;
	}

	public void setAn_title(String an_title) {
		this.an_title = an_title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
