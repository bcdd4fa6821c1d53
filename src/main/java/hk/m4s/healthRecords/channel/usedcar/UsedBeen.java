/*
 * Holds one category tab's label and id; UsedCarAdapter shows the label.
 */
package hk.m4s.healthRecords.channel.usedcar;

public class UsedBeen {
	private String names;
	private String tag_id;

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
}
