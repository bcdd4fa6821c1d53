/*
 * Holds one shop product as strings: ids, names, the current and original prices, a buyer count, a
 * number field, an image url and a web url, plus a nested list of ShopBeen. GirdTypeItemAdapter
 * reads the name, both prices, the count and the url. It is Serializable with a fixed version id.
 */
package hk.m4s.healthRecords.channel.product;

import java.io.Serializable;
import java.util.List;

public class ShopBeen implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shop_id;
	private String name;
	private String shopnames;
	private String newprice;
	private String oldprice;
	private String counts;
	private String numbers;
	private String url;
	private String web_url;
	/**
	 * This field has only a setter. When a ShopBeen is serialized, the nested list goes with it,
	 * so the list object must itself be serializable, as ArrayList is.
	 */
	private List<ShopBeen> list;

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShopnames() {
		return shopnames;
	}

	public void setShopnames(String shopnames) {
		this.shopnames = shopnames;
	}

	public String getNewprice() {
		return newprice;
	}

	public void setNewprice(String newprice) {
		this.newprice = newprice;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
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

	public void setList(List<ShopBeen> list) {
		this.list = list;
	}
}
