/*
 * Holds one image entry as an id, a name and an image url, all strings; unlike ShopBeen it is not
 * Serializable.
 */
package hk.m4s.healthRecords.channel.product;

public class ShopImageBeen {
	private String id;
	private String name;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
