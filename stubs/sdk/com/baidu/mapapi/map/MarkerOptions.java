// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (a marker to add).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private String title;
	private LatLng position;
	private BitmapDescriptor icon;
	private Bundle extraInfo;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay() {
		// The real SDK also throws when no icon is set; this stub accepts a marker without one.
		if (position == null) {
			throw new IllegalStateException("when you add marker, you must set the position");
		}
		return new Marker(title, position, icon, extraInfo);
	}
}
