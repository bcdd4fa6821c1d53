/*
 * Holds one rating option for ResultMapAdapter: a name, a value code, an image string, a click
 * state and an item id, all stored as strings behind getters and setters. ResultMapAdapter reads
 * resultValue and clicks to pick the row icon and shows resultName as the label.
 */
package hk.m4s.healthRecords.channel.complain;

public class ResultBeen {
	
	private String resultName;	
	private String resultValue;
	private String images;
	private String clicks;
	private String itemId;
	
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getClicks() {
		return clicks;
	}
	public void setClicks(String clicks) {
		this.clicks = clicks;
	}
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public String getResultValue() {
		return resultValue;
	}
	public void setResultValue(String resultValue) {
		this.resultValue = resultValue;
	}
	public String getResultName() {
		return resultName;
	}
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	
	

}
