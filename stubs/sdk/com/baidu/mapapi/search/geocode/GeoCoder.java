// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder. Nothing is fetched:
// reverseGeoCode answers at once through the listener from the coordinates it is given, naming the
// nearest of a few known cities (those of the stand-in backend's region list); with no point it
// answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {

	/** province, city, district, latitude, longitude */
	private static final Object[][] PLACES = {
		{ "香港特别行政区", "香港", "油尖旺区", 22.3193, 114.1694 },
		{ "广东省", "深圳市", "福田区", 22.5431, 114.0579 },
		{ "广东省", "广州市", "天河区", 23.1291, 113.2644 },
		{ "北京市", "北京市", "东城区", 39.9042, 116.4074 },
		{ "上海市", "上海市", "黄浦区", 31.2304, 121.4737 },
	};

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (listener == null) {
			return false;
		}
		LatLng point = option == null ? null : option.location;
		if (point == null) {
			ReverseGeoCodeResult none = new ReverseGeoCodeResult(null, null, null);
			none.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			listener.onGetReverseGeoCodeResult(none);
			return true;
		}
		Object[] nearest = PLACES[0];
		double best = Double.MAX_VALUE;
		for (Object[] place : PLACES) {
			double d = DistanceUtil.getDistance(point, new LatLng((Double) place[3], (Double) place[4]));
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = (String) nearest[0];
		detail.city = (String) nearest[1];
		String address = (detail.province.equals(detail.city) ? "" : detail.province) + detail.city + nearest[2];
		listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point, address, detail));
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
