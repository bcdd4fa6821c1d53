/*
 * Holds one repair complaint record as plain fields: its id, the complaint, repair, dispose and
 * completion times, its type and state, a video URL, free-text info and appraisal, and disposal
 * info and an image list kept as org.json arrays. Each setter stores the value it is given and
 * each getter returns it unchanged, with no parsing, checks or defaults, so a field that was never
 * set reads as null.
 */
package hk.m4s.healthRecords.channel.repairs;

import org.json.JSONArray;

public class RepaireCordBeen {
	/**
	 * Times and states stay as whatever strings the caller set; nothing here reads them as dates
	 * or numbers.
	 */
	private String complain_id,complain_time,complain_type,complain_state,repair_time,complete_time,dispose_time,videoUrl;
	/**
	 * The arrays are stored by reference, so changes made through a returned array show up in this
	 * bean too.
	 */
	private JSONArray dispose_info,imageList;

	public JSONArray getImageList() {
		return imageList;
	}

	public void setImageList(JSONArray imageList) {
		this.imageList = imageList;
	}

	public String getComplain_id() {
		return complain_id;
	}

	public void setComplain_id(String complain_id) {
		this.complain_id = complain_id;
	}

	public String getDispose_time() {
		return dispose_time;
	}

	public void setDispose_time(String dispose_time) {
		this.dispose_time = dispose_time;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getRepair_time() {
		return repair_time;
	}

	public void setRepair_time(String repair_time) {
		this.repair_time = repair_time;
	}

	public String getComplete_time() {
		return complete_time;
	}

	public void setComplete_time(String complete_time) {
		this.complete_time = complete_time;
	}

	public String getComplain_type() {
		return complain_type;
	}

	public void setComplain_type(String complain_type) {
		this.complain_type = complain_type;
	}

	public String getComplain_time() {
		return complain_time;
	}

	public void setComplain_time(String complain_time) {
		this.complain_time = complain_time;
	}

	public String getComplain_state() {
		return complain_state;
	}

	public void setComplain_state(String complain_state) {
		this.complain_state = complain_state;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public JSONArray getDispose_info() {
		return dispose_info;
	}

	public void setDispose_info(JSONArray dispose_info) {
		this.dispose_info = dispose_info;
	}

	/**
	 * Declared between the methods but an ordinary instance field like the others; it stays null
	 * until setInfo is called.
	 */
	private String info;
	public String getAppraise_info() {
		return appraise_info;
	}

	public void setAppraise_info(String appraise_info) {
		this.appraise_info = appraise_info;
	}

	private String appraise_info;
}
