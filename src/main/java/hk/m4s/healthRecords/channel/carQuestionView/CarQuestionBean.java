/*
 * Plain data holder for one question entry: five string fields (keyCode, content, tiNum, title,
 * logo), each with a getter and a setter. There is no validation or logic, so any field stays null
 * until it is set.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

public class CarQuestionBean {
	private String keyCode;
	private String content;
	private String tiNum;
	private String title;
	private String logo;
	
	public String getContent() {
		return content;
	}
	public String getKeyCode() {
		return keyCode;
	}
	public String getLogo() {
		return logo;
	}
	public String getTiNum() {
		return tiNum;
	}
	
	
	
	public String getTitle() {
		return title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}
	
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setTiNum(String tiNum) {
		this.tiNum = tiNum;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
