/*
 * Shows one bitmap under a Matrix that the user can drag, pinch, double-tap, rotate and step-zoom,
 * and cuts out the part that lies under a fixed frame. init must run first: it sets the frame from
 * the static pickType and the screen size, then builds the starting matrix. Each later change
 * edits matrix and then remaps the bitmap bounds into rectPhoto, which the other methods read. For
 * every type except PICK_TYPE_IMGMSG, fitPosition then keeps the photo covering the frame and caps
 * how far it can grow. clipBitmap turns the view state back into pixels and hands the result on
 * through SOSActivity.bmpPhoto.
 */
package com.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import hk.m4s.healthRecords.channel.sos.SOSActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;

public class PhotoPickView extends View {
    /**
     * Shared by drawBitmap and the frame drawing in onDraw; its color and style are switched for
     * each shape.
     */
    private Paint paint;
    /**
     * rectPhoto is the bitmap's bounds mapped through matrix into view coordinates and is
     * refreshed after every matrix change, because fitPosition, the turn and zoom pivots and
     * clipBitmap all read it; rectBorder is the fixed crop frame.
     */
    private RectF rectPhoto, rectBorder;
    /**
     * Holds the matrix from the start of the current gesture; each move rebuilds matrix from it,
     * so offsets are measured from touch-down and do not pile up event by event.
     */
    private Matrix savedMatrix;
    private PointF start, mid;
    /**
     * Finger spacing at the second pointer's down; the pinch scale is the current spacing divided
     * by it.
     */
    private float oldDist = 1f;
    private Matrix matrix;
    // 判断是否触发双击
    private boolean isDoubleClick;
    /**
     * Total rotation in degrees from the turn buttons; clipBitmap rotates the pixels by it, and
     * init and the double-tap reset set it back to zero.
     */
    private float degree;
    public Bitmap bmpPhoto;
    /**
     * Frame position and size in view pixels, set in init from pickType; a type with no case in
     * init leaves all four at zero.
     */
    private float borderX, borderY, borderWidth, borderHeight;

    /**
     * Static, so one value serves every instance; it has to be set before init and is read again
     * on each draw, touch and clip.
     */
    public static int pickType;
    public static final int PICK_TYPE_AVATAR = 1;
    public static final int PICK_TYPE_CARD = 2;
    public static final int PICK_TYPE_IMGMSG = 3;
    public static final int PICK_TYPE_BG= 4;
    public static final int PICK_TYPE_ALBUM = 5;
    public MyApplication app;

    public PhotoPickView(Context context) {
        super(context);
    }

    public PhotoPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoPickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing when bmp is null; otherwise it must run before any draw, touch or button call,
     * because those use the matrix, points and rectangles created here.
     */
    public void init(Bitmap bmp, MyApplication app) {
        if (bmp != null) {
            this.app = app;
            bmpPhoto = bmp;
            switch (pickType) {
                // 头像 1:1
                case PICK_TYPE_AVATAR:
                    // Example with a 1080 by 1920 screen: borderX = 108, the frame is 864 square,
                    // and borderY = (1920 - 864) / 2 = 528.
                    borderX = Const.scrWidth / 10f;
                    borderWidth = Const.scrWidth - borderX * 2;
                    borderHeight = borderWidth;
                    borderY = (Const.scrHeight - borderWidth) / 2f;
                    break;
                // 对话 1:x，高度等比
                case PICK_TYPE_IMGMSG:
                    borderX = 0f;
                    borderWidth = Const.scrWidth;
                    // The frame takes the bitmap's aspect ratio at full width; a 2000 by 1000
                    // bitmap on a 1080-wide screen gives a 540-high frame at borderY = (1920 -
                    // 540) / 2 = 690.
                    borderHeight = borderWidth * bmpPhoto.getHeight()
                            / bmpPhoto.getWidth();
                    borderY = (Const.scrHeight - borderHeight) / 2f;
                    break;
                // 相册 全屏
                case PICK_TYPE_ALBUM:
                    borderX = 0f;
                    borderWidth = Const.scrWidth;
                    borderHeight = Const.scrHeight;
                    borderY = 0f;
                    break;
            }
            rectPhoto = new RectF();
            rectBorder = new RectF(borderX, borderY, borderX + borderWidth,
                    borderY + borderHeight);
            paint = new Paint();
            paint.setStrokeWidth(2f);
            matrix = new Matrix();
            savedMatrix = new Matrix();
            start = new PointF();
            mid = new PointF();
            degree = 0f;
            matrix.reset();
            // Message images are only shrunk to fit the frame or centred in it, never enlarged.
            // Example: 2000 by 1000 in a 1080 by 540 frame gives scale 0.54, so the bitmap lands
            // at 1080 by 540 on the frame's corner.
            if (pickType == PICK_TYPE_IMGMSG) {
                boolean fit = true;
                rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
                // 宽度大于边框宽度时，重定位
                if (rectPhoto.width() > borderWidth) {
                    fit = false;
                    float scale = borderWidth / rectPhoto.width();
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(borderX - (rectPhoto.width() * scale - borderWidth)
                            / 2f, borderY - (rectPhoto.height() * scale - borderHeight)
                            / 2f);
                    matrix.mapRect(rectPhoto);
                }
                // 高度大于边框高度时，重定位
                if (rectPhoto.height() > borderHeight) {
                    fit = false;
                    float scale = borderHeight / rectPhoto.height();
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(borderX - (rectPhoto.width() * scale - borderWidth)
                            / 2f, borderY - rectPhoto.top);
                    matrix.mapRect(rectPhoto);
                }
                // 都小于边框，居中
                if (fit) {
                    // A bitmap no wider than the frame keeps its size; the frame height was scaled
                    // by the same ratio, so it is at least the bitmap height and the bitmap ends
                    // up centred. Example: 540 by 270 in a 1080 by 540 frame is shifted by (270,
                    // 135) from the frame corner.
                    matrix.postTranslate(borderX - (rectPhoto.width() - borderWidth)
                            / 2f, borderY - (rectPhoto.height() - borderHeight)
                            / 2f);
                    matrix.mapRect(rectPhoto);
                }
            } else {
                // 宽度小于高度：
                // 将宽度缩放至边框宽度，然后高度依据缩放比放大
                // 竖向居中定位
                if (bmpPhoto.getWidth() < bmpPhoto.getHeight()) {
                    float scale = borderWidth / bmpPhoto.getWidth();
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(borderX, borderY
                            - (bmpPhoto.getHeight() * scale - borderHeight) / 2f);
                }
                // 宽度大于等于高度：
                // 照片宽高比小于边框比，以宽度定位，反之以高度定位
                else {
                    // The aspect comparison picks the side that fits exactly. Example: 1600 by
                    // 1200 in a full 1080 by 1920 album frame has 1.33 ≥ 0.5625, so it is scaled
                    // by 1920 / 1200 = 1.6 to 2560 wide and shifted x by -(2560 - 1080) / 2 =
                    // -740.
                    if (bmpPhoto.getWidth() / (float) bmpPhoto.getHeight() < borderWidth
                            / borderHeight) {
                        float scale = borderWidth / bmpPhoto.getWidth();
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(borderX, borderY
                                - (bmpPhoto.getHeight() * scale - borderHeight)
                                / 2f);
                    } else {
                        float scale = borderHeight / bmpPhoto.getHeight();
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(borderX
                                - (bmpPhoto.getWidth() * scale - borderWidth)
                                / 2f, borderY);
                    }
                }
                // The bounds are computed once the matrix is complete, because fitPosition and the
                // touch handling read rectPhoto.
                rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
                matrix.mapRect(rectPhoto);
            }
            // Message images keep the layout set above; the other types snap to the border.
            if (pickType != PICK_TYPE_IMGMSG) {
                fitPosition();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmpPhoto != null) {
            // The canvas is cleared to black so that areas the photo does not cover read as empty.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bmpPhoto, matrix, paint);
            if (pickType != PICK_TYPE_IMGMSG) {
                // Alpha 0x99 darkens everything outside the frame. The top and bottom bands are
                // always drawn, and the side bands only for the avatar frame, whose width is
                // inset.
                paint.setColor(0x99000000);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, 0, Const.scrWidth, borderY, paint);
                canvas.drawRect(0, borderY + borderHeight, Const.scrWidth,
                        Const.scrHeight, paint);
                if (pickType == PICK_TYPE_AVATAR) {
                    canvas.drawRect(0, borderY, borderX, borderY + borderHeight,
                            paint);
                    canvas.drawRect(borderX + borderWidth, borderY,
                            Const.scrWidth, borderY + borderHeight, paint);
                }
                // Color.RED is opaque, so the paint is back at full alpha when the next frame's
                // drawBitmap uses it and the photo is not dimmed.
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rectBorder, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the Const.scrWidth by
        // Const.scrHeight size that the frame math is based on.
        setMeasuredDimension(Const.scrWidth, Const.scrHeight);
    }

    public void clipBitmap() {
        Matrix m = new Matrix();
        // The pixels are first turned by the accumulated degree so that the bitmap's axes match
        // rectPhoto, which holds the rotated bounds on screen.
        m.postRotate(degree);
        if (bmpPhoto != null) {
            bmpPhoto = Bitmap.createBitmap(bmpPhoto, 0, 0,
                    bmpPhoto.getWidth(), bmpPhoto.getHeight(), m, false);
            if (pickType == PICK_TYPE_IMGMSG) {
                // Message images are passed on whole, rotated but not cropped.
                SOSActivity.bmpPhoto = bmpPhoto;
            } else {
                // Maps the frame into bitmap pixels: the offset from the photo's top-left corner
                // times bitmap pixels per screen pixel. Example: bounds at (108, 384) sized 864 by
                // 1152 for a 600 by 800 bitmap, with the frame at (108, 528): the factor is 600 /
                // 864, so x = 0, y = 144 × 0.694 = 100 and w = h = 600.
                int x = Math.round((rectBorder.left - rectPhoto.left)
                        * (bmpPhoto.getWidth() / rectPhoto.width()));
                int y = Math.round((rectBorder.top - rectPhoto.top)
                        * (bmpPhoto.getHeight() / rectPhoto.height()));
                int w = Math.round(rectBorder.width()
                        * (bmpPhoto.getWidth() / rectPhoto.width()));
                int h = Math.round(rectBorder.height()
                        * (bmpPhoto.getHeight() / rectPhoto.height()));
                bmpPhoto = Bitmap.createBitmap(bmpPhoto, x, y, w, h);
                // Only avatar and album have a final size here, 240 by 240 and 450 by 800; the
                // result goes out through the static SOSActivity.bmpPhoto.
                switch (pickType) {
                    case PICK_TYPE_AVATAR:
                        SOSActivity.bmpPhoto = Bitmap.createScaledBitmap(bmpPhoto,
                                240,
                                240, false);
                        break;
                    case PICK_TYPE_ALBUM:
                        SOSActivity.bmpPhoto = Bitmap.createScaledBitmap(bmpPhoto,
                                450,
                                800, false);
                        break;
                }
                // The view drops its own reference once the crop is handed over, so onDraw draws
                // nothing after this.
                if (bmpPhoto != null) {
                    bmpPhoto = null;
                }
            }
        }
    }

    /**
     * Gesture state: DRAG after the first finger's down, ZOOM after a second finger's down, and
     * NONE after any finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 双击事件判断
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (isDoubleClick) {
                // Message images reset to the layout init gives them; the other types to the cover layout.
                if (pickType == PICK_TYPE_IMGMSG) {
                    // init rebuilds the layout from the current bitmap and also zeroes degree and
                    // resets the matrix.
                    init(bmpPhoto, app);
                    invalidate();
                    return true;
                }
                // Rebuilds the same cover layout as init, except that a square bitmap takes the
                // portrait branch here; no fitPosition pass follows.
                matrix.reset();
                degree = 0f;
                // 宽度小于等于高度：
                // 将宽度缩放至边框宽度，然后高度依据缩放比放大
                // 竖向居中定位
                if (bmpPhoto.getWidth() <= bmpPhoto.getHeight()) {
                    float scale = borderWidth / bmpPhoto.getWidth();
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(borderX, borderY
                            - (bmpPhoto.getHeight() * scale - borderHeight) / 2f);
                }
                // 宽度大于高度：
                // 照片宽高比小于边框比，以宽度定位，反之以高度定位
                else {
                    if (bmpPhoto.getWidth() / (float) bmpPhoto.getHeight() < borderWidth
                            / borderHeight) {
                        float scale = borderWidth / bmpPhoto.getWidth();
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(borderX, borderY
                                - (bmpPhoto.getHeight() * scale - borderHeight) / 2f);
                    } else {
                        float scale = borderHeight / bmpPhoto.getHeight();
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(borderX
                                - (bmpPhoto.getWidth() * scale - borderWidth) / 2f, borderY);
                    }
                }
                rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
                matrix.mapRect(rectPhoto);
                invalidate();
                return true;
            } else {
                isDoubleClick = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                        isDoubleClick = false;
                    }
                }).start();
            }
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Saves the matrix and the touch point so that each move applies the total offset
                // from here.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the spacing and midpoint; the pinch scales about this fixed midpoint
                // even if both fingers slide together.
                oldDist = spacing(event);
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so moves of a remaining finger are ignored
            // until the next down.
            case MotionEvent.ACTION_POINTER_UP:
                // 对话图片的情况不需要进行边框位置调整
                if (pickType == PICK_TYPE_IMGMSG) {
                    mode = NONE;
                    break;
                }
                // The photo snaps back to cover the frame once per gesture, not during moves.
                fitPosition();
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动
                if (mode == DRAG) {
                    // Example: down at (100, 200) and now at (130, 180), so the saved matrix is
                    // shifted by (30, -20).
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y);
                    rectPhoto.set(0, 0, bmpPhoto.getWidth(),
                            bmpPhoto.getHeight());
                    matrix.mapRect(rectPhoto);
                }
                // 缩放
                else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    // Moves with the fingers 10 px apart or closer are skipped, which keeps the
                    // ratio from collapsing toward zero. Example: 200 px at the second down and
                    // 300 px now give scale 1.5 about mid.
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                        rectPhoto.set(0, 0, bmpPhoto.getWidth(),
                                bmpPhoto.getHeight());
                        matrix.mapRect(rectPhoto);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        invalidate();
        return true;
    }

    // 2点距离
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so the event must carry at least two; it is only called on a
        // second pointer's down and in ZOOM mode.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 2点中点
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /*
     * 向左旋转 90度
     */
    public void turnLeft() {
        // Rotates about the centre of the current bounds so the photo turns in place; degree
        // tracks the same turn for clipBitmap.
        degree -= 90f;
        matrix.postRotate(-90f,
                rectPhoto.left + rectPhoto.width() / 2f, rectPhoto.top
                        + rectPhoto.height() / 2f);
        rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
        matrix.mapRect(rectPhoto);
        if (pickType == PICK_TYPE_IMGMSG) {
            invalidate();
        } else {
            fitPosition();
            invalidate();
        }
    }

    /*
     * 向右旋转 90度
     */
    public void turnRight() {
        // Same as turnLeft with +90 degrees.
        degree += 90f;
        matrix.postRotate(90f, rectPhoto.left + rectPhoto.width() / 2f,
                rectPhoto.top + rectPhoto.height() / 2f);
        rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
        matrix.mapRect(rectPhoto);
        if (pickType == PICK_TYPE_IMGMSG) {
            invalidate();
        } else {
            fitPosition();
            invalidate();
        }
    }

    /*
     * 缩小
     */
    public void zoomOut() {
        // Scales by 0.9 about the photo's centre; for framed types, fitPosition may scale it
        // straight back up if it no longer covers the frame.
        matrix.postScale(0.9f, 0.9f, rectPhoto.left + rectPhoto.width() / 2f,
                rectPhoto.top + rectPhoto.height() / 2f);
        rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
        matrix.mapRect(rectPhoto);
        if (pickType == PICK_TYPE_IMGMSG) {
            invalidate();
        } else {
            fitPosition();
            invalidate();
        }
    }

    /*
     * 放大
     */
    public void zoomIn() {
        // Scales by 1.1 about the photo's centre; for framed types, fitPosition applies the
        // five-times cap.
        matrix.postScale(1.1f, 1.1f, rectPhoto.left + rectPhoto.width() / 2f,
                rectPhoto.top + rectPhoto.height() / 2f);
        rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
        matrix.mapRect(rectPhoto);
        if (pickType == PICK_TYPE_IMGMSG) {
            invalidate();
        } else {
            fitPosition();
            invalidate();
        }
    }

    // 限制缩放并贴合边框定位
    private void fitPosition() {
        // Works in two passes: first one scale about the photo's centre, then a shift that closes
        // any gap between the photo and the frame edges.
        float scale = 1;
        boolean isChange = false;
        // 照片竖向
        if (rectPhoto.width() < rectPhoto.height()) {
            // 照片宽度或高度小于边框宽度或高度
            if (rectPhoto.width() < borderWidth
                    || rectPhoto.height() < borderHeight) {
                // 照片宽高比小于边框比，以宽度定位，否则以高度定位
                if (rectPhoto.width() / rectPhoto.height() < borderWidth
                        / borderHeight) {
                    scale = borderWidth / rectPhoto.width();
                } else {
                    scale = borderHeight / rectPhoto.height();
                }
                isChange = true;
            }
            // 照片超过原图5倍，以宽度定位
            else if (rectPhoto.width() > bmpPhoto.getWidth() * 5) {
                if (bmpPhoto.getWidth() * 5 > borderWidth) {
                    scale = bmpPhoto.getWidth() * 5 / rectPhoto.width();
                } else {
                    scale = borderWidth / rectPhoto.width();
                }
                isChange = true;
            }
        }
        // 照片横向
        else {
            // 照片宽高比小于边框比，以宽度定位
            if (rectPhoto.width() / rectPhoto.height() < borderWidth
                    / borderHeight) {
                // 照片宽度小于边框宽度，以宽度定位
                if (rectPhoto.width() < borderWidth) {
                    scale = borderWidth / rectPhoto.width();
                    isChange = true;
                }
                // 照片超过原图5倍，以宽度定位
                else if (rectPhoto.width() > bmpPhoto.getWidth() * 5) {
                    if (bmpPhoto.getWidth() * 5 > borderWidth) {
                        scale = bmpPhoto.getWidth() * 5 / rectPhoto.width();
                    } else {
                        scale = borderWidth / rectPhoto.width();
                    }
                    isChange = true;
                }
            }
            // 照片高度小于边框高度，以高度定位
            else if (rectPhoto.height() < borderHeight) {
                scale = borderHeight / rectPhoto.height();
                isChange = true;
            }
            // 照片超过原图5倍，以高度定位
            else if (rectPhoto.height() > bmpPhoto.getHeight() * 5) {
                if (bmpPhoto.getHeight() * 5 > borderHeight) {
                    scale = bmpPhoto.getHeight() * 5 / rectPhoto.height();
                } else {
                    scale = borderHeight / rectPhoto.height();
                }
                isChange = true;
            }
        }
        if (isChange) {
            matrix.postScale(scale, scale, rectPhoto.centerX(),
                    rectPhoto.centerY());
            // Bounds are remapped so that the shift pass sees the scaled size.
            rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
            matrix.mapRect(rectPhoto);
        }

        float dx = 0f;
        float dy = 0f;
        // Shifts only when an edge has moved inside the frame. Example: left at 150 with the frame
        // left at 108 gives dx = -42.
        if (rectPhoto.left > rectBorder.left) {
            dx = rectBorder.left - rectPhoto.left;
        } else if (rectPhoto.right < rectBorder.right) {
            dx = rectBorder.right - rectPhoto.right;
        }
        if (rectPhoto.top > rectBorder.top) {
            dy = rectBorder.top - rectPhoto.top;
        } else if (rectPhoto.bottom < rectBorder.bottom) {
            dy = rectBorder.bottom - rectPhoto.bottom;
        }
        matrix.postTranslate(dx, dy);
        rectPhoto.set(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
        matrix.mapRect(rectPhoto);
    }
}
