// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (something drawn on a BaiduMap).
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
