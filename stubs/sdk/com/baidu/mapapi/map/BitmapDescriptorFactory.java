// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory. fromResource
// keeps the id only (callers use it in field initialisers, before any Context exists).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDescriptor(0, bitmap);
	}
}
