/*
 * Draws a grey track between startX() and endX(), an overlay between the two thumbs, and the
 * labels spaced evenly under it, with the left and right thumbs sitting on leftIndex and
 * rightIndex. On touch down the nearer thumb is picked. Moves update only dragX, clamped so it
 * cannot cross the other thumb. On release or cancel the thumb snaps to the nearest label and the
 * listener is called. The fields leftIndex, rightIndex, dragging and dragX are shared by onDraw
 * and onTouchEvent. Nothing is drawn past the track until setData supplies labels.
 */
package com.view.util;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb range slider over a list of labels (numbers such as years, 万 or 万公里). The thumbs
 * snap to the labels; when a drag ends, the listener gets the numbers of the labels under the left
 * and the right thumb. Base of NewPriceDragView, UsedPriceDragView, UsedKmDragView and
 * UsedYearDragView; colours and text size come from styleable NewPriceDragView.
 */
public class RangeDragView extends View {

	/**
	 * Receives valueAt() results, the numbers parsed from the two labels, not the raw indexes.
	 */
	public interface OnDragFinishedListener {
		void dragFinished(int leftPostion, int rightPostion);
	}

	/**
	 * Matches the first run of digits, with an optional minus sign. For example, "20万公里" yields
	 * 20.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+");

	/**
	 * This is the view's own list: setData clears it and copies in the caller's entries.
	 */
	private final List<String> labels = new ArrayList<String>();
	private OnDragFinishedListener listener;
	/**
	 * Invariant after every drag: leftIndex <= rightIndex, because the release code applies min
	 * and max against the other thumb. On an empty list both are 0.
	 */
	private int leftIndex;
	private int rightIndex;
	/** Thumb being dragged: 0 none, 1 left, 2 right. */
	private int dragging;
	/**
	 * Pixel x of the dragged thumb, inside the track and never past the other thumb. It is only
	 * read while dragging != 0.
	 */
	private float dragX;

	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ballStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Sizes are given in dp and converted with the screen density, so the thumb radius is 10 dp,
	 * the track is 4 dp thick and there is a 6 dp gap between the thumb and the text.
	 */
	private final float ballRadius;
	private final float lineHeight;
	private final float gap;

	public RangeDragView(Context context) {
		this(context, null);
	}

	public RangeDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		ballRadius = 10 * density;
		lineHeight = 4 * density;
		gap = 6 * density;
		// The one-argument constructor passes null attrs, so every colour and the text size fall
		// back to the defaults below.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewPriceDragView);
		bgPaint.setColor(a.getColor(R.styleable.NewPriceDragView_seek_bg_color,
				Color.parseColor("#DDDDDD")));
		pbPaint.setColor(a.getColor(R.styleable.NewPriceDragView_seek_pb_color,
				Color.parseColor("#FF8800")));
		ballPaint.setColor(a.getColor(R.styleable.NewPriceDragView_seek_ball_solid_color,
				Color.WHITE));
		ballStrokePaint.setColor(a.getColor(
				R.styleable.NewPriceDragView_seek_ball_stroke_color,
				Color.parseColor("#FF8800")));
		textPaint.setColor(a.getColor(R.styleable.NewPriceDragView_seek_text_color,
				Color.parseColor("#666666")));
		textPaint.setTextSize(a.getDimension(R.styleable.NewPriceDragView_seek_text_size,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context
						.getResources().getDisplayMetrics())));
		a.recycle();
		ballStrokePaint.setStyle(Paint.Style.STROKE);
		ballStrokePaint.setStrokeWidth(2 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows the labels with the thumbs at both ends; l hears the end of every drag. */
	public void setData(List<String> labels, OnDragFinishedListener l) {
		this.labels.clear();
		if (labels != null) {
			this.labels.addAll(labels);
		}
		this.listener = l;
		leftIndex = 0;
		// Math.max keeps an empty list at 0 instead of -1.
		rightIndex = Math.max(0, this.labels.size() - 1);
		dragging = 0;
		requestLayout();
		invalidate();
	}

	/** The number a label stands for (its first integer; the index if it has none). */
	private int valueAt(int index) {
		// If the label has no digits, or its digits overflow an int (for example "99999999999"),
		// the label's index is returned instead.
		Matcher m = NUMBER.matcher(labels.get(index));
		if (m.find()) {
			try {
				return Integer.parseInt(m.group());
			} catch (NumberFormatException e) {
				// too long for an int: fall through
			}
		}
		return index;
	}

	private float startX() {
		// The track is inset by the thumb radius plus half the width of "0000", so a centred label
		// of up to four characters at either end stays inside the view.
		return getPaddingLeft() + ballRadius + textPaint.measureText("0000") / 2;
	}

	private float endX() {
		return getWidth() - getPaddingRight() - ballRadius - textPaint.measureText("0000") / 2;
	}

	private float xOf(int index) {
		if (labels.size() < 2) {
			return startX();
		}
		// Linear placement. For example, with startX 40, endX 440 and 5 labels, index 2 sits at 40
		// + 400 * 2 / 4 = 240.
		return startX() + (endX() - startX()) * index / (labels.size() - 1);
	}

	private int indexAt(float x) {
		if (labels.size() < 2 || endX() <= startX()) {
			return 0;
		}
		float step = (endX() - startX()) / (labels.size() - 1);
		// Inverse of xOf, rounded to the nearest label. With step 100 and startX 40, x = 190 gives
		// 1.5, which rounds to index 2. The result is then clamped into the list's range.
		int i = Math.round((x - startX()) / step);
		return Math.max(0, Math.min(labels.size() - 1, i));
	}

	private float lineY() {
		// The track centre sits one thumb radius plus 2 px below the top padding, so the whole
		// thumb fits.
		return getPaddingTop() + ballRadius + 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Height = top padding + thumb diameter + 4 + gap + one text line + bottom padding. The
		// width simply follows the measure spec.
		int height = (int) (getPaddingTop() + 2 * ballRadius + 4 + gap + (fm.bottom - fm.top)
				+ getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = lineY();
		canvas.drawRect(startX(), y - lineHeight / 2, endX(), y + lineHeight / 2, bgPaint);
		if (labels.isEmpty()) {
			return;
		}
		// While a thumb is being dragged it follows the finger; the other thumb stays on its
		// snapped label.
		float lx = dragging == 1 ? dragX : xOf(leftIndex);
		float rx = dragging == 2 ? dragX : xOf(rightIndex);
		canvas.drawRect(lx, y - lineHeight / 2, rx, y + lineHeight / 2, pbPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textY = y + ballRadius + gap - fm.top;
		float widest = 0;
		for (String label : labels) {
			widest = Math.max(widest, textPaint.measureText(label));
		}
		// All labels are drawn only when the widest one fits about once per step. For example,
		// with a widest label of 30 px, 5 labels and a 120 px track, 150 < 150 is false, so only
		// the two thumb labels are drawn.
		if (labels.size() < 2 || widest * labels.size() < endX() - startX() + widest) {
			for (int i = 0; i < labels.size(); i++) {
				canvas.drawText(labels.get(i), xOf(i), textY, textPaint);
			}
		} else {
			// too many to fit: only the labels under the thumbs
			canvas.drawText(labels.get(leftIndex), xOf(leftIndex), textY, textPaint);
			canvas.drawText(labels.get(rightIndex), xOf(rightIndex), textY, textPaint);
		}
		drawBall(canvas, lx, y);
		drawBall(canvas, rx, y);
	}

	private void drawBall(Canvas canvas, float x, float y) {
		canvas.drawCircle(x, y, ballRadius, ballPaint);
		// The ring is inset by half its stroke width, so the stroke stays within ballRadius.
		canvas.drawCircle(x, y, ballRadius - ballStrokePaint.getStrokeWidth() / 2,
				ballStrokePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (labels.isEmpty() || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		// The touch x is clamped to the track, so drags off either end pin the thumb to the end
		// label.
		float x = Math.max(startX(), Math.min(endX(), event.getX()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float dl = Math.abs(x - xOf(leftIndex));
			float dr = Math.abs(x - xOf(rightIndex));
			// on one spot, take the thumb that can still move that way
			if (dl < dr || (dl == dr && x < xOf(leftIndex))) {
				dragging = 1;
			} else {
				dragging = 2;
			}
			dragX = clampDrag(x);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging != 0) {
				dragX = clampDrag(x);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging != 0) {
				// Cancel commits the same way as release. min and max stop the snapped index from
				// crossing the other thumb.
				int index = indexAt(clampDrag(x));
				if (dragging == 1) {
					leftIndex = Math.min(index, rightIndex);
				} else {
					rightIndex = Math.max(index, leftIndex);
				}
				dragging = 0;
				invalidate();
				if (listener != null) {
					// Called on every finished drag, even when neither index changed.
					listener.dragFinished(valueAt(leftIndex), valueAt(rightIndex));
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** A thumb does not pass the other one. */
	private float clampDrag(float x) {
		if (dragging == 1) {
			return Math.min(x, xOf(rightIndex));
		}
		if (dragging == 2) {
			return Math.max(x, xOf(leftIndex));
		}
		return x;
	}
}
