// Stand-in for com.baidu.mapapi.overlayutil.OverlayManager, the helper that ships as source with
// the Baidu map SDK demos: puts the overlays a subclass gives (getOverlayOptions) on one BaiduMap,
// takes them off again, and zooms the map to show all its markers. A subclass also answers
// onMarkerClick (it is a marker listener that callers may register on the map).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** The overlays this manager puts on the map. */
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options == null) {
			return;
		}
		for (OverlayOptions option : options) {
			Overlay overlay = mBaiduMap.addOverlay(option);
			if (overlay != null) {
				mOverlayList.add(overlay);
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/** Centres and zooms the map so that every marker of this manager is in view. */
	public void zoomToSpan() {
		if (mBaiduMap == null || mOverlayList.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
			}
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}
}
