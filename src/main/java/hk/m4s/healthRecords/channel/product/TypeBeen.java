/*
 * Holds one goods category: a tag id and the name that TypeItemAdapter shows in the category
 * pop-up.
 */
package hk.m4s.healthRecords.channel.product;

public class TypeBeen {
	private String tag_id;
	private String goods_name;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
}
