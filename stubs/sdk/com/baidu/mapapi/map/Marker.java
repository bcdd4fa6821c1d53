// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (a marker on the map; the map view
// shows it as a tappable title over its icon).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private final String title;
	private final LatLng position;
	final BitmapDescriptor icon;
	private final Bundle extraInfo;

	Marker(String title, LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
		this.title = title;
		this.position = position;
		this.icon = icon;
		this.extraInfo = extraInfo;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
