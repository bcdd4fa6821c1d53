/*
 * Holds one article row as parsed by CarReportActivity: key code, title, logo URL, createTime text
 * and html URL, with plain accessors. logo and web_url stay null when the server omits them.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

public class CarReportBean {
	private String keyCode, title, logo, time, web_url;

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

}
