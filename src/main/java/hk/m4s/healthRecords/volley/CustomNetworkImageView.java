/*
 * Lets a NetworkImageView show a drawable resource in place of a URL image, with mShowLocal
 * deciding which one is shown. A nonzero resource id turns local mode on, and setImageUrl turns it
 * off before handing over to the superclass.
 */
package hk.m4s.healthRecords.volley;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that can also show a local drawable (setLocalImageRes) until an image URL is set.
 */
public class CustomNetworkImageView extends NetworkImageView {

	private int mLocalImageRes;
	private boolean mShowLocal;

	public CustomNetworkImageView(Context context) {
		super(context);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLocalImageRes(int resId) {
		mLocalImageRes = resId;
		// A resource id of 0 means no resource, so local mode stays off.
		mShowLocal = resId != 0;
		setImageResource(resId);
		requestLayout();
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mShowLocal = false;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Applied again after each layout pass, because the superclass layout may load or clear
		// the network image and replace the local drawable.
		if (mShowLocal) {
			setImageResource(mLocalImageRes);
		}
	}
}
