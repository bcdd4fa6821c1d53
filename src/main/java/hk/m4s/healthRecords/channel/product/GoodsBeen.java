/*
 * Holds one goods entry as strings: an id, a name, an amount, a count, an image url, a web url and
 * a check flag. Being Serializable, the whole object can be passed as one extra or saved.
 */
package hk.m4s.healthRecords.channel.product;

import java.io.Serializable;

public class GoodsBeen implements Serializable {
	/**
	 * With a fixed version id, serialized forms stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String goods_id;
	private String goods_name;
	private String moneys;
	private String goods_count;
	private String url;
	private String web_url;
	/**
	 * Kept as a string rather than a boolean, so its meaning depends on the values callers store.
	 */
	private String isCheck;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getMoneys() {
		return moneys;
	}

	public void setMoneys(String moneys) {
		this.moneys = moneys;
	}

	public String getGoods_count() {
		return goods_count;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
}
