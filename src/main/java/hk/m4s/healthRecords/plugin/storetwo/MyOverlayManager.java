/*
 * Lets the base OverlayManager add and frame a given list of map markers. onMarkerClick returns
 * false, so a marker click is not consumed here.
 */
package hk.m4s.healthRecords.plugin.storetwo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.List;

/**
 * 把一组店面标记加到地图上，并能缩放到把它们都显示出来；标记点击由页面自己的监听处理
 */
public class MyOverlayManager extends OverlayManager {
	private List<OverlayOptions> optionsList;

	public MyOverlayManager(BaiduMap baiduMap, List<OverlayOptions> optionsList) {
		super(baiduMap);
		this.optionsList = optionsList;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return optionsList;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
