// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (what a
// LocationClient fix should contain).
package com.baidu.location;

public class LocationClientOption {

	/**
	 * The real SDK enum also has Battery_Saving and Device_Sensors; this stub offers only
	 * Hight_Accuracy.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private boolean isNeedAddress;
	private boolean openGps;
	private boolean needDeviceDirect;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	boolean isNeedAddress() {
		return isNeedAddress;
	}
}
