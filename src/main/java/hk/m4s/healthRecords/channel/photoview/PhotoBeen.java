/*
 * Holds one tag group from the tag-list reply: its title in carname, the display time, the tag id,
 * and the raw img_list array. The adapter reads that array to load thumbnails and to decide which
 * image views are visible.
 */
package hk.m4s.healthRecords.channel.photoview;

import java.util.List;

import org.json.JSONArray;

public class PhotoBeen {

	private String carname;

	private String times;

	private String url;

	private List<PhotoBeen> list;
	
	/**
	 * Kept as raw JSON; each element is read for its url key.
	 */
	private JSONArray jary;
	
	private String tag_id;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public JSONArray getJary() {
		return jary;
	}

	public void setJary(JSONArray jary) {
		this.jary = jary;
	}

	public List<PhotoBeen> getList() {
		return list;
	}

	public void setList(List<PhotoBeen> list) {
		this.list = list;
	}

	public String getCarname() {
		return carname;
	}

	public void setCarname(String carname) {
		this.carname = carname;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
