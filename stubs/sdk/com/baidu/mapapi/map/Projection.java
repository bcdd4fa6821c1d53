// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection: maps screen points of the map
// view to LatLng and back, around the current target (the view's centre) at the current zoom,
// with 2^(18 - zoom) metres per pixel.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private static final double METRES_PER_DEGREE = 111320.0;

	private final LatLng target;
	private final double metresPerPixel;
	private final int centreX;
	private final int centreY;

	Projection(MapStatus status, int width, int height) {
		this.target = status.target;
		this.metresPerPixel = Math.pow(2, 18 - status.zoom);
		this.centreX = width / 2;
		this.centreY = height / 2;
	}

	private double metresPerDegreeLongitude() {
		return METRES_PER_DEGREE * Math.max(0.01, Math.cos(Math.toRadians(target.latitude)));
	}

	public LatLng fromScreenLocation(Point point) {
		if (point == null) {
			return null;
		}
		double dLat = -(point.y - centreY) * metresPerPixel / METRES_PER_DEGREE;
		double dLng = (point.x - centreX) * metresPerPixel / metresPerDegreeLongitude();
		return new LatLng(target.latitude + dLat, target.longitude + dLng);
	}

	public Point toScreenLocation(LatLng latLng) {
		if (latLng == null) {
			return null;
		}
		double x = centreX + (latLng.longitude - target.longitude) * metresPerDegreeLongitude() / metresPerPixel;
		double y = centreY - (latLng.latitude - target.latitude) * METRES_PER_DEGREE / metresPerPixel;
		return new Point((int) Math.round(Math.max(-1e6, Math.min(1e6, x))),
				(int) Math.round(Math.max(-1e6, Math.min(1e6, y))));
	}
}
