// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the map controller of a
// MapView). It keeps the map status (target and zoom, 3..21), the overlays (markers), the info
// window and the "my location" layer, has its MapView show them, and calls the marker click
// listener when a marker is tapped. No tiles are loaded: nothing is fetched.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean buildingsEnabled;
	private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
	private MyLocationConfiguration myLocationConfiguration;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Map type and buildings are only stored here and change nothing drawn, unlike the real map.
	 */
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setBuildingsEnabled(boolean enabled) {
		this.buildingsEnabled = enabled;
	}

	/**
	 * The configuration is only stored; unlike the real SDK, this stub never draws its custom
	 * marker or direction.
	 */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		mapView.refresh();
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
		mapView.refresh();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.bounds != null) {
			fitBounds(update.bounds);
		} else if (update.status != null) {
			LatLng target = update.status.target != null ? update.status.target : mapStatus.target;
			float zoom = Float.isNaN(update.status.zoom) ? mapStatus.zoom : update.status.zoom;
			mapStatus = new MapStatus(target, clampZoom(zoom));
		}
		mapView.refresh();
	}

	/** No animation here: the new status is taken at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		mapView.refresh();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		infoWindow = null;
		mapView.refresh();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		mapView.refresh();
	}

	public void hideInfoWindow() {
		this.infoWindow = null;
		mapView.refresh();
	}

	public Projection getProjection() {
		return new Projection(mapStatus, mapView.getWidth(), mapView.getHeight());
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			overlay.map = null;
			mapView.refresh();
		}
	}

	List<Overlay> overlays() {
		return overlays;
	}

	InfoWindow infoWindow() {
		return infoWindow;
	}

	MyLocationData shownLocation() {
		return myLocationEnabled ? myLocationData : null;
	}

	void markerClicked(Marker marker) {
		if (onMarkerClickListener != null) {
			onMarkerClickListener.onMarkerClick(marker);
		}
	}

	/** A drag on the map view moves the target. */
	void moveTo(LatLng target) {
		mapStatus = new MapStatus(target, mapStatus.zoom);
		mapView.refresh();
	}

	void zoomBy(float amount) {
		mapStatus = new MapStatus(mapStatus.target, clampZoom(mapStatus.zoom + amount));
		mapView.refresh();
	}

	private void fitBounds(LatLngBounds bounds) {
		LatLng centre = bounds.getCenter();
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 1000;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 1000;
		double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) * 111320.0
				* Math.cos(Math.toRadians(centre.latitude));
		double spanY = (bounds.northeast.latitude - bounds.southwest.latitude) * 111320.0;
		double metresPerPixel = Math.max(spanX / (width * 0.8), spanY / (height * 0.8));
		float zoom = metresPerPixel > 0 ? (float) (18 - Math.log(metresPerPixel) / Math.log(2)) : mapStatus.zoom;
		mapStatus = new MapStatus(centre, clampZoom((float) Math.floor(zoom)));
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
