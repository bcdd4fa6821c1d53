/*
 * Draws a two-thumb price range bar whose stops are the "tag_name" strings of a price list, each
 * parsed as a number. The list comes from the stored "order_json" string at construction, or is
 * replaced by the server response that getNewCar posts through Volley and passes back through
 * dataHandler. onTouchEvent moves the low and high thumb offsets in pixels, keeps them mDuration
 * apart, and on release snaps each thumb to the nearest stop. onDraw paints labels, bar and thumbs
 * and reports values to the listener, using value = offset*(mMax-mMin)/mDistance + mMin.
 */
package hk.m4s.healthRecords.channel.orderCar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceSeekBarPressure  extends View{
	private static final String TAG = "SeekBarPressure";
	/**
	 * Snapped tag values of the low and high thumb, set on release; while both are null onDraw
	 * reports the linear values instead.
	 */
	Double selectnum;
	Double rSelectnum;
	/**
	 * Stop labels, each parsed with Float.parseFloat, so all must be numeric; stop i sits at
	 * i*((mScollBarWidth-mThumbWidth)/(length-1)) px.
	 */
	private String[] money;
	private int mThumbWidth, mHalfThumbHeight;                        //滑块的宽度,高度的一半
	private int mScollBarWidth, mScollBarHeight, mHalfScollBarHeight; //进度条的宽度, 高度, 高度的一半
	private Drawable mThumbLow, mThumbHigh;                           //两个滑块drawable对象
	private Drawable mScrollBarBgNormal, mScrollBarProgress;          //两个进度条drawable对象,背景和有进度
	/**
	 * Offsets are the left x of each thumb in px, normally 0..mDistance; mprogressLow/High are
	 * stop indices into money, set by snapping or by the Int setters.
	 */
	private int mOffsetLow = 0,                                       //低进度条当前位置
				mOffsetHigh = 0,                                      //高进度条当前位置
				mDistance = 0,                                       //滑块可移动距离
				mprogressLow,                                      //低进度条值
				mprogressHigh,                                      //高进度条值
				mThumbHeight;                                       //滑块的高度
																	// 滑块正常状态和按下状态
	private static final int[] STATE_NORMAL = new int[] {};
	/**
	 * Applied while a thumb is touched so a stateful thumb drawable can show its pressed look.
	 */
	private static final int[] STATE_PRESSED = new int[] {android.R.attr.state_pressed, android.R.attr.state_window_focused };
	                                                    
	private float mMin = 0, mMax = 0;                                 //进度条最小值, 最大值
	/**
	 * Holds pixels once the constructor has scaled the attribute value.
	 */
	private int mDuration = 0;                                        //两滑动之间的最小可滑动的距离
	private OnSeekBarChangeListener mBarChangeListener;               //监听器
	
	public PriceSeekBarPressure(Context context) {
		this(context, null);
	}
	
	public PriceSeekBarPressure(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * init runs first because mThumbWidth feeds mDistance and mOffsetHigh below.
	 */
	public PriceSeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		sp = new SpUtil(context);
		String response_strss=sp.getString("order_json");
		if (response_strss!=null) {
		try {
			JSONObject jo = new JSONObject(response_strss);
			JSONObject rep = jo.getJSONObject("data");
			// jo.get returns an Object, so only a string "0" passes this equals test.
			if (jo.get("code").equals("0")) {
				JSONArray ary = rep.getJSONArray("used_list");

				for (int i = 0; i < ary.length(); i++) {
					JSONArray arys = ary.getJSONObject(i).getJSONArray("price");
					// Each outer pass allocates a new array, so money ends up with the tags of the
					// last used_list entry.
					money = new String[arys.length()];
					for (int j = 0; j < arys.length(); j++) {
						JSONObject objs = arys.getJSONObject(j);
						money[j] = objs.getString("tag_name");

					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    }
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PriceSeekBarPressure, defStyle, 0);
		// With no stored list, money stays null: mMin, mMax and mDuration stay zero, onMeasure
		// reports width 0 and onDraw draws nothing until dataHandler fills money.
		if ( money != null ) {
			mMin = Float.parseFloat(money[0]);
			mMax = Float.parseFloat(money[money.length-1]);
			mScollBarWidth = arr.getLayoutDimension(R.styleable.PriceSeekBarPressure_widths, "layout_width");
			mScollBarHeight = arr.getLayoutDimension(R.styleable.PriceSeekBarPressure_heights, "layout_height");
			mDistance = mScollBarWidth - mThumbWidth;
			// The durations attribute is in value units and becomes px here: durations 10,
			// mDistance 700 and range 0..1000 give rint(10*700/1000) = 7.
			mDuration = (int) Math.rint(arr.getFloat(R.styleable.PriceSeekBarPressure_durations, mDuration) * mDistance / (mMax - mMin));
			// Places the high thumb on the last stop; integer division can leave it short of
			// mDistance, e.g. mDistance 760 with 7 stops gives step 126 and offset 756.
			mOffsetHigh =  (money.length-1)* ((mScollBarWidth - mThumbWidth)/(money.length-1));
			
			// These checks throw during inflation; a last tag of 0 makes mMax 0 and fails the
			// first one.
			if ( mMax == 0 )
				throw new RuntimeException(arr.getPositionDescription() + ": You must supply a maxValue attribute.");
			
			if ( mMin > mMax )
				throw new RuntimeException(arr.getPositionDescription() + ": The minValue attribute must be smaller than the maxValue attribute.");
			
			if ( mDuration == 0 )
				throw new RuntimeException(arr.getPositionDescription() + ": You must supply a duration attribute.");
			
			// getLayoutDimension returns the MATCH_PARENT or WRAP_CONTENT constants for those
			// keywords, so only an explicit dimension passes.
			if ( mScollBarWidth == 0 || mScollBarWidth == ViewGroup.LayoutParams.MATCH_PARENT || mScollBarWidth == ViewGroup.LayoutParams.WRAP_CONTENT )
				throw new RuntimeException(arr.getPositionDescription() + ": You must supply a width attribute.");
			
			if ( mScollBarHeight == 0 || mScollBarHeight == ViewGroup.LayoutParams.MATCH_PARENT || mScollBarHeight == ViewGroup.LayoutParams.WRAP_CONTENT )
				throw new RuntimeException(arr.getPositionDescription() + ": You must supply a height attribute.");
			
			arr.recycle();
			
			Log.d(TAG, "Constructor-->" + "mMinDuration: " + mDuration + "  mScollBarWidth: " + mScollBarWidth + "  mScollBarHeight: " + mScollBarHeight + " mDistance: " + mDistance + " mMax: " + mMax);
		}
	}
	
	/**
	 * Rounds half up to three decimals, e.g. 12.34567 becomes 12.346.
	 */
	public static double formatDouble(double pDouble){
        BigDecimal bd1 = new BigDecimal(pDouble);
        bd1 = bd1.setScale(3, BigDecimal.ROUND_HALF_UP);
        return bd1.doubleValue();
    }
	
	/** 初始化方法, 获取到所需要的bitmap对象*/
	public void init(Context context) {
		Resources res = getResources();
		mScrollBarBgNormal = res.getDrawable(R.drawable.line);	      // 默认
		mScrollBarProgress = res.getDrawable(R.drawable.line);  // 拖动后显示的背景
		mThumbLow = res.getDrawable(R.drawable.seekbarpressure_thumb);
		mThumbHigh = res.getDrawable(R.drawable.seekbarpressure_thumb);
		
		// 设置状态为默认状态
		mThumbLow.setState(STATE_NORMAL);
		mThumbHigh.setState(STATE_NORMAL);
		
		// Thumb width sets mDistance, the touch zones and the stop spacing, so every thumb must
		// share the low thumb's size.
		mThumbWidth = mThumbLow.getIntrinsicWidth();   //变量为控件大小，不包括padding和margin
		mThumbHeight = mThumbLow.getIntrinsicHeight(); 
		
		Log.d(TAG, "init-->" + "mThumbWidth: " + mThumbWidth + "  mThumbHeight: " + mThumbHeight);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		// Width is the attribute width whatever the measure specs; height covers the thumb, which
		// is drawn down to mThumbHeight + 50.
		int width = mScollBarWidth;
		
		// 测量高度
		int height = mThumbHeight + 50;
		
		setMeasuredDimension(width, height);                          //调用该方法才能设定控件宽高
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.d(TAG, "changed: " + changed + "l:" + l + "t:" + t + "r:" + r + "b:" + b);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    mHalfScollBarHeight = mScollBarHeight>>1;            //>>右移一个二进制位，相当于除以2
	    mHalfThumbHeight = mThumbHeight>>1;
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
		Paint text_Paint = new Paint();
		text_Paint.setTextAlign(Paint.Align.CENTER);
		text_Paint.setColor(Color.WHITE);
		text_Paint.setTextSize(24);                                        //文字大小

		Paint.FontMetrics fontMetrics = text_Paint.getFontMetrics();
		// Distance from the text's vertical center to its baseline, so labels are centered around
		// y = 13.
		float offY = (fontMetrics.bottom -fontMetrics.top)/2-fontMetrics.bottom;
		float newY = 13+offY;
			if (money!=null) {
				// Needs at least two stops: with one, length-1 is zero and integer division throws
				// ArithmeticException. Label i is centered at thumbWidth/2 + dis*i, the center of
				// a thumb parked on stop i.
				int dis=(mScollBarWidth-mThumbWidth)/(money.length-1);
				for (int i=0;i<money.length;i++) {
					canvas.drawText(money[i], mThumbWidth/2+dis*i, newY, text_Paint);

				}
				
				// Bar bounds are fixed pixels and do not follow mScollBarWidth.
				int left = 0;																//左边坐标
				int top = 55;         														//上边坐标
				int right = 800;                                                                //右边坐标
				int bottom = 60; 															//下边坐标
				mScrollBarBgNormal.setBounds(left, top, right, bottom);                 	//进度条Left,Top,Rihgt,Bottom
				mScrollBarBgNormal.draw(canvas);                                        	//绘制进度条
				Log.d(TAG,(mOffsetLow+10-(mOffsetHigh+mThumbWidth-10))+"");
				
				// The progress strip starts 10 px right of the low thumb's left edge and runs to
				// the fixed right edge.
				mScrollBarProgress.setBounds(10+mOffsetLow, top, right, bottom);
				mScrollBarProgress.draw(canvas);
				
				// Thumbs occupy y 45..mThumbHeight+50, which matches the touch band
				// 50..mThumbHeight+50 in getAreaFlag.
				mThumbLow.setBounds(mOffsetLow, 45, mOffsetLow + mThumbWidth, mThumbHeight + 50);
				mThumbLow.draw(canvas);
				mThumbHigh.setBounds(mOffsetHigh, 45, mOffsetHigh + mThumbWidth, mThumbHeight + 50);
				mThumbHigh.draw(canvas);
				
				// The listener is called on every draw, not only when a value changes.
				if ( mBarChangeListener != null ) {
					double progressLow = formatDouble(mOffsetLow * (mMax - mMin) / mDistance + mMin);
					double progressHigh = formatDouble(mOffsetHigh * (mMax - mMin) / mDistance + mMin);
					// Before the first release both snapped values are null and the linear values
					// are reported; afterwards the snapped tag values are. The stop indices are
					// passed in both cases.
					if (selectnum==null&&rSelectnum==null){
						mBarChangeListener.onProgressChanged(this, progressLow,progressHigh,mprogressLow,mprogressHigh);
					}else {
						mBarChangeListener.onProgressChanged(this, selectnum, rSelectnum,mprogressLow,mprogressHigh);
					}
				}
			}
	}
	
	/** 一些触屏事件的获取 */
	private int mFlag = 0;                                                                                                           //进度条的状态
	/**
	 * getAreaFlag returns these on ACTION_DOWN; mFlag keeps the result so ACTION_MOVE only drags
	 * when the touch began on a thumb (ON_LOW or ON_HIGH).
	 */
	private static final int CLICK_INVAILD = 0;                                                                                      //无效区域                                                                           
	private static final int CLICK_ON_LOW = 1;                                                                                       //在低滑块上
	private static final int CLICK_ON_HIGH = 2;                                                                                      //在高滑块上    
	private static final int CLICK_IN_LOW_AREA = 3;                                                                                  //在低区域内
	private static final int CLICK_IN_HIGH_AREA = 4;                                                                                 //在高区域
	private static final int CLICK_OUT_AREA = 5;                                                                                     //在其他区域
	
	/**
	 * new Handler() binds to the constructing thread's looper, so the Volley response updates
	 * money and mOffsetHigh on that thread.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String response_strss = (String) msg.obj;
					if (response_strss != null) {
						try {
							JSONObject jo = new JSONObject(response_strss);
							JSONObject rep = jo.getJSONObject("data");
							if (jo.get("code").equals("0")) {
								JSONArray arrays = rep.getJSONArray("price");
								money=new String[arrays.length()];
								for (int i=0;i<arrays.length();i++){
									JSONObject obj=arrays.getJSONObject(i);
									money[i]=obj.getString("tag_name");
								}
								// Same placement as in the constructor: the high thumb goes to the
								// last stop of the new list.
								mOffsetHigh =  (money.length-1)* ((mScollBarWidth - mThumbWidth)/(money.length-1));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
			}
		}
	};

	/**
	 * Supplies the shared preferences that getNewCar reads the token from.
	 */
	private MyApplication app=MyApplication.getInstance();
	SpUtil sp;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A press on empty bar area jumps the nearer thumb so that its center lands under the
		// finger.
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {      // 点击事件 
			mFlag = getAreaFlag(event);                            // 获取点击区域, 也就是判断在哪个区域内
			Log.d(TAG, "event.getX: " + event.getX() + "mFlag: " + mFlag);
			
			if ( mFlag == CLICK_ON_LOW ) {                        // 触摸在低滑块上
				mThumbLow.setState(STATE_PRESSED);
			} else if ( mFlag == CLICK_ON_HIGH ) {
				mThumbHigh.setState(STATE_PRESSED);
			} else if ( mFlag == CLICK_IN_LOW_AREA ) {
				
				mThumbLow.setState(STATE_PRESSED);
				
				// 判断是否小于等于滑块宽度
				if ( event.getX() < 0 || event.getX()<=mThumbWidth) {
					mOffsetLow = 0;
				} else if ( event.getX() > (mScollBarWidth - mThumbWidth) ) {
					// 如果拖动的X坐标大于最大可移动距离, 那么设置当前坐标为最大距离
					mOffsetLow = mDistance - mDuration;
				} else {

						// Centers the thumb under the finger: x 300 with a 40 px thumb gives
						// offset 280.
						mOffsetLow = formatInt(event.getX() -  (mThumbWidth / 2.0));

						// 判断是否需要推队另一边的坐标, 如果是拖动的左边跟右边相等, 则需要判断是否在边界值
						if ( ( mOffsetHigh - mDuration) <= mOffsetLow) {

							mOffsetHigh = ((mOffsetLow + mDuration) <= mDistance ? (mOffsetLow + mDuration) : mDistance);
							mOffsetLow = mOffsetHigh - mDuration;
						}

				}
				
			} else if ( mFlag == CLICK_IN_HIGH_AREA ) {
				mThumbHigh.setState(STATE_PRESSED);
				
				// A press left of mDuration puts high at mDuration and low at 0.
				if ( event.getX() < mDuration ) {
					
					
					mOffsetHigh = mDuration;
					mOffsetLow = mOffsetHigh - mDuration;
					
				} else if ( event.getX() >= (mScollBarWidth - mThumbWidth) ) {
					
					mOffsetHigh = mDistance;
				} else {
					mOffsetHigh = formatInt(event.getX() -  (mThumbWidth / 2.0));
					
					// Mirror of the low case: low is pulled to high-mDuration, floored at 0, then
					// high is reset so the gap is exactly mDuration.
					if ( (mOffsetHigh - mDuration) <= mOffsetLow ) {
						
						mOffsetLow = (mOffsetHigh - mDuration>=0 ? (mOffsetHigh - mDuration) : 0);
						mOffsetHigh = mOffsetLow + mDuration;
						
					}
				}
			}
		} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {             // 拖动事件
			
			
			// While dragging low, the gap is kept only by moving high; low itself is not
			// readjusted.
			if ( mFlag == CLICK_ON_LOW ) {
				if ( event.getX() < 0 || event.getX()<=mThumbWidth) {
					mOffsetLow = 0;
				} else if ( event.getX() > (mScollBarWidth - mThumbWidth - mDuration) ) {
					mOffsetLow = mDistance - mDuration;
					mOffsetHigh = mOffsetLow + mDuration;
				} else {
					mOffsetLow = formatInt(event.getX() -  (mThumbWidth / 2.0));

					// 判断是否需要推队另一边的坐标, 如果是拖动的左边跟右边相等, 则需要判断是否在边界值
					if ( ( mOffsetHigh - mOffsetLow) <= mDuration) {
						mOffsetHigh = ((mOffsetLow + mDuration) <= mDistance ? (mOffsetLow + mDuration) : mDistance); //判断右边是否大于最大距离
					}
				}
			} else if ( mFlag == CLICK_ON_HIGH ) {
				// Dragging high left of mDuration+thumbWidth pins high at mDuration and low at 0.
				if ( event.getX() < (mDuration + mThumbWidth) ) {
					mOffsetHigh = mDuration;
					mOffsetLow = 0;
				} else if ( event.getX() > (mScollBarWidth - mThumbWidth) ) {
					mOffsetHigh = mDistance;
				} else {
					mOffsetHigh = formatInt(event.getX() -  (mThumbWidth / 2.0));
					
					if ( ( mOffsetHigh - mOffsetLow) <= mDuration) {
						mOffsetLow = ((mOffsetHigh - mDuration) >= 0 ? (mOffsetHigh - mDuration) : 0);
					}
				}
			}
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {

				// Release clears both pressed states, then snaps each thumb in turn.
				mThumbLow.setState(STATE_NORMAL);
				mThumbHigh.setState(STATE_NORMAL);
			// 松手后将低滑块吸附到最近的刻度
			for (int i = 0; i < money.length; i++) {
				// Low snaps to the first stop within half a step, inclusive. With step 126 and
				// offset 190: |190-126| = 64 > 63, |190-252| = 62 <= 63, so stop 2 at 252.
				if (Math.abs(mOffsetLow - (mScollBarWidth - mThumbWidth) / (money.length - 1) * i) <= (mScollBarWidth - mThumbWidth) / (money.length - 1) / 2) {
					mprogressLow = i;
					mOffsetLow = (mScollBarWidth - mThumbWidth) / (money.length - 1) * i;
					selectnum=formatDouble(Float.parseFloat(money[i]));
					// setProgressLow maps the snapped offset to a value and back into mOffsetLow
					// through rounding, and stores selectnum.
					this.setProgressLow(formatDouble(mOffsetLow * (mMax - mMin) / mDistance + mMin),selectnum);
					invalidate();
					break;
				}
			}

			// 松手后将高滑块吸附到最近的刻度
			for (int i = 0; i < money.length; i++) {
				// This test uses strict <, so an offset exactly half a step from two stops matches
				// neither: with step 126 and offset 63 high stays at 63.
				if (Math.abs(mOffsetHigh - (mScollBarWidth - mThumbWidth)/(money.length-1)*i) < (mScollBarWidth - mThumbWidth)/(money.length-1)/2) {
					mprogressHigh = i;
					mOffsetHigh = (mScollBarWidth - mThumbWidth)/(money.length-1)*i;
					rSelectnum=formatDouble(Float.parseFloat(money[i]));
					this.setProgressHigh(formatDouble(mOffsetHigh * (mMax - mMin) / mDistance + mMin),rSelectnum);
					invalidate();
					break;
				}
			}
			
		}
		
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	/** 获取当前手指所触摸的区域
	 * Return:
	 * 	当前触摸区域的类型,Flag
	 * */
	public int getAreaFlag(final MotionEvent event) {
		// Every hit needs y within 50..mThumbHeight+50. The low thumb is tested first, so it wins
		// where the thumbs overlap. Free area left of the midpoint (lowX+highX+thumb)/2 belongs to
		// low: with low 0, high 300 and thumb 40, the midpoint is 170, so x 100 is low area and x
		// 200 is high area.
		int lowX = mOffsetLow;
		int highX = mOffsetHigh;
		int linBar = 50;                           //触摸区域顶端
	    int linBarY = mThumbHeight + 50;           //滑块最底端
	   
		
		if ( event.getY() >= linBar && event.getY() <= linBarY &&                                       // 触摸到低滑块的x,y范围                             
			 event.getX() >= lowX && event.getX() <= (lowX + mThumbWidth) )
			return CLICK_ON_LOW;                                                                        // 低滑块
		
		if ( event.getY() >= linBar && event.getY() <= linBarY &&                                       // 触摸到高滑块的x,y范围  
				event.getX() >= highX && event.getX() <= (highX + mThumbWidth) )
				return CLICK_ON_HIGH;                                                                   // 高滑块
		
		if ( event.getY() >= linBar && event.getY() <= linBarY &&                                       // 触摸到低区域的x,y
				(( event.getX() >= 0.0 && event.getX() < lowX ) || 
				 ( event.getX() > lowX + mThumbWidth && event.getX() <= (lowX + (double)highX + mThumbWidth) / 2 )) )	
			return CLICK_IN_LOW_AREA;

		if ( event.getY() >= linBar && event.getY() <= linBarY &&                                      // 触摸到高区域
			 (( event.getX() > (lowX + (double)highX + mThumbWidth) / 2 && event.getX() < highX ) || 
			  ( event.getX() > (highX + mThumbWidth) && event.getX() <= mScollBarWidth )) )			
			return CLICK_IN_HIGH_AREA;
		// In-band touches not matched above give CLICK_INVAILD, all others CLICK_OUT_AREA; neither
		// moves a thumb.
		if ( event.getX() >= 0 && event.getX() <= mScollBarWidth && event.getY() >= linBar && event.getY() <= linBarY ) 
			return CLICK_INVAILD;                                                                      //无效区域
	
		return CLICK_OUT_AREA;                                                                         //其他区域
	}

	//////////////////////////////////////////////////////////////////////////
	//																		//
	//                              set方法									//
	//																		//
	/////////////////////////////////////////////////////////////////////////
	
	/** 设置最大值*/ 
	public void setMax(double max) {
		// Changes only the mapping range; mDuration and the offsets are not recomputed.
		mMax = (float) max;
	}
	
	/** 获取最大值*/
	public double getMax() {
		return mMax;
	}
	
	/** 设置最小值*/
	public void setMin(double min) {
		mMin = (float) min;
	}
	
	/** 获取最小值 */
	public double getMin() {
		return mMin;
	}
	
	/** 设置低滑块位置*/
	public void setProgressLow(double progressLow,Double selected) {
		// Inverse of the offset-to-value mapping: with range 0..1000 and mDistance 700, a value of
		// 500 gives offset 350.
		mOffsetLow = formatInt(((progressLow - mMin) / (mMax - mMin) * mDistance));        //将setProgressLow(value),的value转化为低滑块左边x坐标
		this.selectnum=selected;                                                                       //选中的值
		invalidate();                                                                                  //刷新界面
	}
	
	/** 设置高滑块位置*/ 
	public void setProgressHigh(double progressHigh,Double selected) {
		mOffsetHigh = formatInt(((progressHigh - mMin) / (mMax - mMin) * mDistance));
		this.rSelectnum=selected;
		invalidate();
	}
	
	public void setProgressLowInt(int progressLow) {
		mprogressLow = progressLow;
		// Places the thumb straight on a stop index without invalidate, so it shows on the next
		// draw; money must already be set.
		mOffsetLow = (mScollBarWidth - mThumbWidth)/(money.length-1) *  progressLow;
	}

	public void setProgressHighInt(int progressHigh) {
		mprogressHigh = progressHigh;
		mOffsetHigh = (mScollBarWidth - mThumbWidth)/(money.length-1) *  progressHigh;
	}
	
	/** 获取低滑块当前位置*/
	public double getProgressLow() {
		// Linear value, not the tag: with tags 0, 50, 200 and mDistance 700, offset 350 gives 100
		// while stop 1 is labelled 50.
		return formatDouble(mOffsetLow * (mMax - mMin) / mDistance + mMin);
	}
	
	/** 获取高滑块当前位置*/
	public double getProgressHigh() {
		return formatDouble(mOffsetHigh * (mMax - mMin) / mDistance + mMin);
	}
	
	/******************************************* register listener ************************************/
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
		mBarChangeListener = mListener;
	}
	
	/**
	 * Receives either the linear values or the snapped tags, plus the two stop indices.
	 */
	public interface OnSeekBarChangeListener {
		/** 带两个进度----监听接口*/
		void onProgressChanged(PriceSeekBarPressure SeekBarPressure, double progressLow, double progressHigh,int mprogressLow,int mprogressHigh);
	}

	/**
	 * Rounds half up to a whole pixel, e.g. 279.5 becomes 280.
	 */
	private int formatInt(double aDouble){
		BigDecimal bd1 = new BigDecimal(aDouble);
		bd1 = bd1.setScale(0, BigDecimal.ROUND_HALF_UP);
		return bd1.intValue();
	}
	/**
	 * POSTs the form fields token, device_type and jsonText {"type":"0"}; a successful response
	 * goes to dataHandler as what 1, and an error leaves money unchanged.
	 */
	public void getNewCar(){
		String url = "http://api.example:20008/server/B10003/newcar/params";
		StringRequest postRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message msg=new Message();
				msg.obj=response;
				msg.what=1;
				dataHandler.sendMessage(msg);
			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try{
					JSONObject jsondata=new JSONObject();
					// The token comes from the application's shared preferences and is null if
					// none is stored.
					params.put("token", app.sp.getString("token", null));
					jsondata.put("type", "0");
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText",jsondata.toString());
					System.out.println(jsondata);
				}catch (Exception e){
					e.printStackTrace();
				}
				return params;
			}
		} ;
		// Timeout and retry values come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
