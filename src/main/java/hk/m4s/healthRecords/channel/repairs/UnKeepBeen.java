/*
 * Holds one maintenance item's details, each as a plain string. Implementing Serializable is what
 * lets a list of these travel inside an Intent or broadcast extra.
 */
package hk.m4s.healthRecords.channel.repairs;

import java.io.Serializable;

/**
 * 保养项（未保养项选择），随广播 "oks" 以 Serializable 列表传递
 */
public class UnKeepBeen implements Serializable {
	/**
	 * Java serialization compares this value when reading an object back. If serialized copies
	 * must stay readable across builds, keep it in step with changes to the field set.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
	private String user_rate;
	private String flag;
	private String id;
	private String img;
	/** "0" 未保养（选中），"1" 已保养 **/
	private String isCheck;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_rate() {
		return user_rate;
	}

	public void setUser_rate(String user_rate) {
		this.user_rate = user_rate;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
}
