/*
 * Holds one appointment service type as a tag name and a tag id, both strings.
 */
package hk.m4s.healthRecords.channel.repair;

/**
 * 预约服务类型
 */
public class ServerListBeen {
	private String tag_name;
	private String tag_id;

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
}
