package hk.m4s.healthRecords.channel.carclub;

/**
 * One work type from the cached "workList" (keyCode), or one club subject type from
 * carSubjectTypeList in the club forms.
 */
public class WorkBean {
	private String name;
	private String keycode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeycode() {
		return keycode;
	}

	public void setKeycode(String keycode) {
		this.keycode = keycode;
	}
}
