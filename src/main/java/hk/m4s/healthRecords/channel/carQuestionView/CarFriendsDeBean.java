/*
 * Plain holder for one list row from the server response, with every field kept as a string.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

public class CarFriendsDeBean {
	private String isState;
	private String keyCode;
	private String logos;
	private String members;
	private String questions;
	/**
	 * Starts as "1" and is replaced by each row's "isCreate" value; the row click handler opens a
	 * different screen only when this is "0".
	 */
	private String sCreate="1";
	private String titleName;
	
	
	public String getIsState() {
		return isState;
	}
	public String getKeyCode() {
		return keyCode;
	}
	public String getLogos() {
		return logos;
	}
	public String getMembers() {
		return members;
	}
	public String getQuestions() {
		return questions;
	}
	public String getTitleName() {
		return titleName;
	}
	public String getsCreate() {
		return sCreate;
	}
	public void setIsState(String isState) {
		this.isState = isState;
	}
	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}
	public void setLogos(String logos) {
		this.logos = logos;
	}
	public void setMembers(String members) {
		this.members = members;
	}
	public void setQuestions(String questions) {
		this.questions = questions;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public void setsCreate(String sCreate) {
		this.sCreate = sCreate;
	}
}
