// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (switches of the map's own
// controls). Only kept; the stand-in map draws no compass.
package com.baidu.mapapi.map;

public class UiSettings {

	private boolean compassEnabled;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		this.compassEnabled = enabled;
	}
}
