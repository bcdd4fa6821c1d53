// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a plain view (no map tiles,
// nothing fetched) that holds one BaiduMap. It shows the map's markers as tappable titles over
// their icons at their projected points (a tap calls the map's marker listener), the info window
// view above its point, and the "my location" point as a blue dot; a drag moves the map's target,
// a double tap zooms in. Built in code, no resources.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {

	private BaiduMap map;
	private final Map<Marker, View> markerViews = new IdentityHashMap<Marker, View>();
	private View infoWindowView;
	private boolean zoomControlsShown = true;
	private boolean scaleControlShown = true;
	private Paint locationPaint;
	private GestureDetector gestures;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		map = new BaiduMap(this);
		setBackgroundColor(0xFFEDEAE2);
		setWillNotDraw(false);
		locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		locationPaint.setColor(0xFF3385FF);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				Point newCentre = new Point(Math.round(getWidth() / 2f + distanceX),
						Math.round(getHeight() / 2f + distanceY));
				map.moveTo(map.getProjection().fromScreenLocation(newCentre));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				map.zoomBy(1);
				return true;
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Only stored; unlike the real view, this stub never draws zoom buttons or a scale bar.
	 */
	public void showZoomControls(boolean show) {
		this.zoomControlsShown = show;
	}

	public void showScaleControl(boolean show) {
		this.scaleControlShown = show;
	}

	/**
	 * Empty in this stub; the real view pauses and resumes its map rendering through these calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only removes overlays and the info window here, whereas the real view releases its map.
	 */
	public void onDestroy() {
		map.clear();
	}

	/** Brings the shown views in line with the map's markers and info window. */
	void refresh() {
		if (map == null) {
			return;
		}
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : map.overlays()) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		for (Marker old : new ArrayList<Marker>(markerViews.keySet())) {
			if (!markers.contains(old)) {
				removeView(markerViews.remove(old));
			}
		}
		for (Marker marker : markers) {
			if (!markerViews.containsKey(marker)) {
				View view = markerView(marker);
				markerViews.put(marker, view);
				addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		InfoWindow info = map.infoWindow();
		View wanted = info == null ? null : info.view;
		if (infoWindowView != wanted) {
			if (infoWindowView != null) {
				removeView(infoWindowView);
			}
			infoWindowView = wanted;
			if (wanted != null) {
				if (wanted.getParent() instanceof ViewGroup) {
					((ViewGroup) wanted.getParent()).removeView(wanted);
				}
				addView(wanted, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} else if (wanted != null) {
			bringChildToFront(wanted);
		}
		requestLayout();
		invalidate();
	}

	private View markerView(final Marker marker) {
		TextView view = new TextView(getContext());
		// Real markers show only their icon; this stub also shows the title as text above it.
		view.setText(marker.getTitle());
		view.setTextColor(Color.BLACK);
		view.setTextSize(12);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		Drawable icon = marker.icon == null ? null : marker.icon.toDrawable(getContext());
		if (icon != null) {
			int size = Math.round(24 * getResources().getDisplayMetrics().density);
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size;
			int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size;
			icon.setBounds(0, 0, w, h);
			view.setCompoundDrawables(null, null, null, icon);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.markerClicked(marker);
			}
		});
		return view;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Projection projection = map.getProjection();
		InfoWindow info = map.infoWindow();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			LatLng position = null;
			int yOffset = 0;
			if (info != null && child == info.view) {
				position = info.position;
				yOffset = info.yOffset;
			} else {
				for (Map.Entry<Marker, View> entry : markerViews.entrySet()) {
					if (entry.getValue() == child) {
						position = entry.getKey().getPosition();
					}
				}
			}
			if (position == null) {
				child.layout(0, 0, w, h);
				continue;
			}
			Point point = projection.toScreenLocation(position);
			int x = point.x - w / 2;
			int y = point.y + yOffset - h;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A fixed-size dot is drawn; unlike the real layer, accuracy gets no circle and direction
		// is ignored.
		MyLocationData location = map.shownLocation();
		if (location != null) {
			Point point = map.getProjection().toScreenLocation(new LatLng(location.latitude, location.longitude));
			canvas.drawCircle(point.x, point.y, 8 * getResources().getDisplayMetrics().density, locationPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
