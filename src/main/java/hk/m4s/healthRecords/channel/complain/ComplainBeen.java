/*
 * Holds a config entry's display name and key code as a plain pair of strings.
 */
package hk.m4s.healthRecords.channel.complain;

public class ComplainBeen {
	private String configName;
	private String keyCode;
	public String getConfigName() {
		return configName;
	}
	public void setConfigName(String configName) {
		this.configName = configName;
	}
	public String getKeyCode() {
		return keyCode;
	}
	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}
}
