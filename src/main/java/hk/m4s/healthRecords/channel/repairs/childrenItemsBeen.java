/*
 * Holds one sub-item of a service evaluation, with its id, name, type and result value. All four
 * are kept as strings, without parsing or validation.
 */
package hk.m4s.healthRecords.channel.repairs;

/**
 * 服务评价子项
 */
public class childrenItemsBeen {
	private String itemId;
	private String itemName;
	private String itemType;
	private String resultValue;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getResultValue() {
		return resultValue;
	}

	public void setResultValue(String resultValue) {
		this.resultValue = resultValue;
	}
}
