package hk.m4s.healthRecords.channel.carclub;

/**
 * One car brand from the cached "brandList"; keycode holds the brand's "id".
 */
public class BrandBean {
	private String name;
	private String keycode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeycode() {
		return keycode;
	}

	public void setKeycode(String keycode) {
		this.keycode = keycode;
	}
}
