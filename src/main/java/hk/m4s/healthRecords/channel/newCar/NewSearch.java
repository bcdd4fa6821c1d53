/*
 * Holds one search condition tag with an id, a name, a title and a color, all strings; only the
 * title and name have getters, which SelectItemsAdapter reads.
 */
package hk.m4s.healthRecords.channel.newCar;

public class NewSearch {
	private String tag_id;
	private String tag_name;
	private String tag_title;
	private String color;

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getTag_title() {
		return tag_title;
	}

	public void setTag_title(String tag_title) {
		this.tag_title = tag_title;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
