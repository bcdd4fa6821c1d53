// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (a marker image): a
// drawable resource id or a bitmap, turned into a Drawable when the map view shows it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	Drawable toDrawable(Context context) {
		if (bitmap != null) {
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		if (resourceId != 0) {
			try {
				return context.getResources().getDrawable(resourceId);
			} catch (Resources.NotFoundException e) {
				return null;
			}
		}
		return null;
	}
}
