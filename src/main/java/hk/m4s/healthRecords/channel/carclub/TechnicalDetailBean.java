/*
 * Holds one entry shown by TechnicalDetailAdapter. Every field is a String with a plain getter and
 * setter pair. Nothing is checked or converted on set, so counts, flags and ids are kept exactly
 * as given, and any parsing is left to the reader. Implementing Serializable lets an instance
 * travel in an Intent extra or a Bundle.
 */
package hk.m4s.healthRecords.channel.carclub;

import java.io.Serializable;

public class TechnicalDetailBean implements Serializable{
	/**
	 * Image address handed to MyImageLoader together with the delfut_head drawable when a row is
	 * bound.
	 */
	private String tech_logo;
	private String tech_user;
	private String tech_id;
	private String tech_time;
	private String tech_title;
	/**
	 * Reply and browse counts are text, so comparing or summing them needs a parse first.
	 */
	private String reply_num;
	private String browse_num;
	/**
	 * Shown as-is in the row's level field, whatever tech_type holds.
	 */
	private String tech_lv;
	private String tech_brand;
	private String urls;
	private String tech_work;
	/**
	 * The adapter compares this with "0" to choose the type icon; any other value gets the ranking
	 * icon.
	 */
	private String tech_type;
	private String tech_owner;
	/**
	 * Kept as text like the other flags, so a check against it must compare strings.
	 */
	private String is_top;
	private String userKey;
	private String tech_pro;
	private String pennum;
	private String carnum;
	private String tech_company;
	private String moneys;
	private String select_brand;
	
	
	
	public String getSelect_brand() {
		return select_brand;
	}

	public void setSelect_brand(String select_brand) {
		this.select_brand = select_brand;
	}

	public String getMoneys() {
		return moneys;
	}

	public void setMoneys(String moneys) {
		this.moneys = moneys;
	}

	public String getTech_company() {
		return tech_company;
	}

	public void setTech_company(String tech_company) {
		this.tech_company = tech_company;
	}

	public String getCarnum() {
		return carnum;
	}

	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}

	public String getPennum() {
		return pennum;
	}

	public void setPennum(String pennum) {
		this.pennum = pennum;
	}

	public String getTech_pro() {
		return tech_pro;
	}

	public void setTech_pro(String tech_pro) {
		this.tech_pro = tech_pro;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public String getTech_owner() {
		return tech_owner;
	}

	public void setTech_owner(String tech_owner) {
		this.tech_owner = tech_owner;
	}

	public String getTech_type() {
		return tech_type;
	}

	public void setTech_type(String tech_type) {
		this.tech_type = tech_type;
	}

	public String getTech_work() {
		return tech_work;
	}

	public void setTech_work(String tech_work) {
		this.tech_work = tech_work;
	}

	public String getUrls() {
		return urls;
	}

	/**
	 * The parameter is named tech_url, but it fills the urls field that getUrls returns.
	 */
	public void setUrls(String tech_url) {
		this.urls = tech_url;
	}

	public String getTech_brand() {
		return tech_brand;
	}

	public void setTech_brand(String tech_brand) {
		this.tech_brand = tech_brand;
	}

	public String getTech_lv() {
		return tech_lv;
	}

	public void setTech_lv(String tech_lv) {
		this.tech_lv = tech_lv;
	}

	public String getReply_num() {
		return reply_num;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}

	public String getBrowse_num() {
		return browse_num;
	}

	public void setBrowse_num(String browse_num) {
		this.browse_num = browse_num;
	}

	public String getTech_time() {
		return tech_time;
	}

	public void setTech_time(String tech_time) {
		this.tech_time = tech_time;
	}

	public String getTech_user() {
		return tech_user;
	}

	public void setTech_user(String tech_user) {
		this.tech_user = tech_user;
	}

	public String getTech_title() {
		return tech_title;
	}

	public void setTech_title(String tech_title) {
		this.tech_title = tech_title;
	}

	public String getTech_logo() {
		return tech_logo;
	}

	public void setTech_logo(String tech_logo) {
		this.tech_logo = tech_logo;
	}

	public String getTech_id() {
		return tech_id;
	}

	public void setTech_id(String tech_id) {
		this.tech_id = tech_id;
	}

	
	

}
