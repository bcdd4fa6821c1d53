/*
 * Holds one appointment time slot: its time label, its capacity and booked count as strings, and a
 * selection flag.
 */
package hk.m4s.healthRecords.channel.repair;

public class TimesBeen {
	private String isSelect;
	private String times;
	/**
	 * Capacity, read from "number". It is compared as text with the booked count.
	 */
	private String select_user_number;
	/**
	 * Booked count, read from "about_number".
	 */
	private String sellect_user_number_finish;
	
	
	public String getIsSelect() {
		return isSelect;
	}
	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	public String getSelect_user_number() {
		return select_user_number;
	}
	public void setSelect_user_number(String select_user_number) {
		this.select_user_number = select_user_number;
	}
	public String getSellect_user_number_finish() {
		return sellect_user_number_finish;
	}
	public void setSellect_user_number_finish(String sellect_user_number_finish) {
		this.sellect_user_number_finish = sellect_user_number_finish;
	}
}
