package com.view.util;

import hk.m4s.healthRecords.main.MyApplication;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu whose items (icon above label) sit evenly on a circle, the first one at the top. Each
 * item's icon is the stored file {@code <name><i>_car_icon.png} and its label app.sp
 * {@code <name><i>_home1_label}, both written by UpdateConfigService for M4S_CarBusiness.
 */
public class CircleMenuLayout extends ViewGroup {

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	/** Item size as a share of the circle's diameter. */
	private static final float ITEM_SIZE_RATIO = 1 / 4f;

	private OnMenuItemClickListener mOnMenuItemClickListener;

	public CircleMenuLayout(Context context) {
		super(context);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/**
	 * Builds one item per name. An icon given in imgs (a file name in MediaFileManager dir "0")
	 * is used where not null; otherwise the item's stored car icon is read.
	 */
	public void setMenuItemIconsAndTexts(String[] imgs, String[] names, MyApplication app) {
		removeAllViews();
		Context context = getContext();
		for (int i = 0; i < names.length; i++) {
			final int pos = i;
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);

			ImageView icon = new ImageView(context);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String iconName = (imgs != null && i < imgs.length && imgs[i] != null) ? imgs[i]
					: names[i] + i + "_car_icon.png";
			Bitmap bmp = MediaFileManager.readBitmap(context, "0", iconName);
			if (bmp != null) {
				icon.setImageBitmap(bmp);
			}
			item.addView(icon, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			TextView label = new TextView(context);
			label.setText(app.sp.getString(names[i] + i + "_home1_label", ""));
			label.setTextColor(Color.parseColor("#333333"));
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			label.setGravity(Gravity.CENTER);
			label.setSingleLine(true);
			item.addView(label, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemClick(v, pos);
					}
				}
			});
			addView(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
			size = width;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| width == 0) {
			size = height;
		} else {
			size = Math.min(width, height);
		}
		if (size == 0) {
			size = getResources().getDisplayMetrics().widthPixels;
		}
		setMeasuredDimension(size, size);
		int itemSpec = MeasureSpec.makeMeasureSpec((int) (size * ITEM_SIZE_RATIO),
				MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(itemSpec, itemSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = Math.min(r - l, b - t);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int itemSize = (int) (size * ITEM_SIZE_RATIO);
		float radius = size / 2f - itemSize / 2f;
		float cx = (r - l) / 2f;
		float cy = (b - t) / 2f;
		double step = 2 * Math.PI / count;
		for (int i = 0; i < count; i++) {
			double angle = -Math.PI / 2 + i * step;
			int left = (int) Math.round(cx + radius * Math.cos(angle) - itemSize / 2f);
			int top = (int) Math.round(cy + radius * Math.sin(angle) - itemSize / 2f);
			getChildAt(i).layout(left, top, left + itemSize, top + itemSize);
		}
	}
}
