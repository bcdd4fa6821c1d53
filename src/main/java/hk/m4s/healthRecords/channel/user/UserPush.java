/*
 * Holds one push setting with its id, display name and value, where "0" allows pushes and "1"
 * blocks them; UserPushAdapter toggles between these two values.
 */
package hk.m4s.healthRecords.channel.user;

public class UserPush {

	private String push_id;//消息设定id
	private String push_name;//消息名称
	private String push_val;//消息设定值 0：允许消息推送 ，1：禁止消息推送

	public String getPush_val() {
		return push_val;
	}

	public void setPush_val(String push_val) {
		this.push_val = push_val;
	}

	public String getPush_id() {
		return push_id;
	}

	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}

	public String getPush_name() {
		return push_name;
	}

	public void setPush_name(String push_name) {
		this.push_name = push_name;
	}


}
