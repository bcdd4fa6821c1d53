/*
 * Converts the drawable to a bitmap on each draw, then paints an outer ring and an inner ring,
 * each shrinking the radius by borderThickness. The remaining circle is filled with the bitmap
 * through a BitmapShader whose matrix scales it to cover the circle and centres it. A ring is
 * drawn only when the thickness is above 0 and its colour is non-zero, so the defaults from the
 * styleable leave a plain circular image.
 */
package com.view.util;

import hk.m4s.healthRecords.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its drawable cropped to a circle, with optional outer and inner rings
 * (styleable roundedimageview). The drawable itself is kept as set, so getDrawable() returns it
 * unchanged.
 */
public class RoundImageView extends ImageView {

	/**
	 * Thickness in pixels of each ring, read as a dimension.
	 */
	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		ringPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		// The circle uses the shorter side, so non-square views get centred letterbox space.
		float radius = Math.min(w, h) / 2f;
		// For example, with a 100x100 view, thickness 4 and both colours set, the outer ring has
		// radius 50, the inner 46, and the photo 42.
		if (borderThickness > 0 && outsideColor != 0) {
			ringPaint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, ringPaint);
			radius -= borderThickness;
		}
		if (borderThickness > 0 && insideColor != 0) {
			ringPaint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius, ringPaint);
			radius -= borderThickness;
		}
		// Rings as thick as the view leave no room for the photo.
		if (radius <= 0) {
			return;
		}
		// scale the bitmap so it covers the circle (centre crop)
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	/**
	 * A BitmapDrawable's own bitmap is used directly. Any other drawable is rendered into a new
	 * ARGB_8888 bitmap sized by its intrinsic size, or by the view size when that size is not
	 * positive. Its bounds are restored afterwards so its layout is left as it was.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(c);
		drawable.setBounds(old);
		return bitmap;
	}
}
