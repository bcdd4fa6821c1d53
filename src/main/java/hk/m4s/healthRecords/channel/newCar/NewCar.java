/*
 * Carries one new-car listing as strings with getter and setter pairs and no logic; fields never
 * set stay null. Prices, displacement and ids are all text, so any arithmetic, such as comparing
 * new_price with old_price, needs the caller to parse them first.
 */
package hk.m4s.healthRecords.channel.newCar;

public class NewCar {
	private String car_style;
	private String car_type;
	private String disp;
	private String url;
	private String tel;
	private String img;
	private String newcar_id;
	private String new_price;
	private String old_price;
	/**
	 * save_price is stored on its own rather than computed from new_price and old_price, so
	 * nothing here keeps the three values consistent.
	 */
	private String save_price;

	public String getCar_style() {
		return car_style;
	}

	public void setCar_style(String car_style) {
		this.car_style = car_style;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getDisp() {
		return disp;
	}

	public void setDisp(String disp) {
		this.disp = disp;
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getNewcar_id() {
		return newcar_id;
	}

	public void setNewcar_id(String newcar_id) {
		this.newcar_id = newcar_id;
	}

	public String getNew_price() {
		return new_price;
	}

	public void setNew_price(String new_price) {
		this.new_price = new_price;
	}

	public String getOld_price() {
		return old_price;
	}

	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}

	public String getSave_price() {
		return save_price;
	}

	public void setSave_price(String save_price) {
		this.save_price = save_price;
	}
}
