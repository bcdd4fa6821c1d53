/*
 * Builds a car order form: onCreate asks the server for the tag lists (getNewCar), and both Volley
 * requests hand their raw response to dataHandler as a queued message. dataHandler parses body,
 * displacement, year, price, colour and km tags into the list fields, the colour grid and the
 * range drag views. The popups share itemsOnClick, routed by clickTag, and with the drag listeners
 * they write the chosen ids and ranges into string fields (car_body, disp, date, price, km,
 * color). add() reads those fields, plus the static car type values of UserCarType2Activity, when
 * Volley builds its body. Both requests share one progress dialog.
 */
package hk.m4s.healthRecords.channel.orderCar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.NewPriceDragView;
import com.view.util.UsedKmDragView;
import com.view.util.UsedPriceDragView;
import com.view.util.UsedYearDragView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.newCar.CarYearItemsAdapter;
import hk.m4s.healthRecords.channel.user.UserCarType1Activity;
import hk.m4s.healthRecords.channel.user.UserCarType2Activity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCarActivity extends Activity implements View.OnClickListener{
    private ColorTagAdapter adapter;
    private List<CarColor> list;
    private GridView gridview;
    private UsedPriceDragView psb;
    private RelativeLayout old_car;
    private UsedKmDragView ksb;
    private LinearLayout km_layout,gir_layout;
    private UsedYearDragView ysb;
    private NewPriceDragView newpsb;
    private RelativeLayout order_car_type_select,order_car_pailiang_select,order_car_year_select,new_car;
    private TextView order_car_type_text,order_car_add_commit;
    private TextView order_car_price,order_car_km;
    private ImageView select_new,pailiang_image,back,select_old;
    private LinearLayout user_car_cartypes,newCars;
    private RelativeLayout oldCars;
    private TextView tvCarType;
    View lines;
    /**
     * "0" means new-car mode and "1" used-car mode; it picks which fields add() sends and is
     * itself sent as "type".
     */
    private String selected="0";
    private MyApplication app;
    /**
     * Sent as the "type" value inside jsonText by getNewCar.
     */
    private String type="2";
    private Context context;
    private List<CarYear> yearList;
    private TextView tvOldBuyTime,tvBuyTime,order_car_pailiang_text,titleName;
    private ImageView carbody_image;
    /**
     * popupWindow serves the body list, popupWindows the displacement list and pop the year list;
     * each is created once and reused.
     */
    PopupWindow popupWindow;
    PopupWindow popupWindows;
    PopupWindow pop;
    View views;
    View contentView,yearView;
    private ListView listView;
    private List<CarBody> lists;
    String car_body,disp,car_type,car_type_name;
    String price,km,color;
    private List<CarDisp> dispList;
    /**
     * Written by the year list pick (tag name), the used-car year drag ("left;right") and the date
     * picker (year only), so it holds whichever was set last.
     */
    String date="";
    private CarBodyItemAdapter carAdapter;
    private CarDispItemAdapter carDispAdapter;
    private CarYearItemsAdapter carYearAdapter;
    /**
     * 0 = body popup, 1 = displacement popup, 2 = year popup; set in onClick before the popup
     * opens, so the shared itemsOnClick knows which list a position indexes.
     */
    private int clickTag=0;
    public ProgressDialog progress;
    SpUtil sp;
    /**
     * Starts the parameter request before the views are looked up. Its response is handled through
     * dataHandler's message queue on the main thread, so the assignments below finish before any
     * parsing touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_car_add);
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) this.getApplication();
            app.init(this);
        }
        context=this;
        sp=new SpUtil(context);
        getNewCar(type);
        select_new=(ImageView)findViewById(R.id.select_new);
        select_old=(ImageView)findViewById(R.id.select_old_car);
        
        new_car=(RelativeLayout)findViewById(R.id.new_car);
        old_car=(RelativeLayout)findViewById(R.id.old_car);
        back=(ImageView)findViewById(R.id.back);
        pailiang_image=(ImageView)findViewById(R.id.pailiang_image);
        order_car_year_select=(RelativeLayout)findViewById(R.id.order_car_year_select);
        order_car_type_select=(RelativeLayout)findViewById(R.id.order_car_type_select);
        order_car_pailiang_select=(RelativeLayout)findViewById(R.id.order_car_pailiang_select);
        ysb=(UsedYearDragView)findViewById(R.id.order_car_year_click);
        ksb=(UsedKmDragView)findViewById(R.id.order_car_km_click);
        psb=(UsedPriceDragView)findViewById(R.id.order_car_price_click);
        newpsb=(NewPriceDragView)findViewById(R.id.new_car_price_click);
        tvCarType= (TextView) findViewById(R.id.user_car_cartype);
        tvOldBuyTime=(TextView)findViewById(R.id.order_car_year_text);
        tvBuyTime=(TextView)findViewById(R.id.order_car_year_texts);
        
        newCars=(LinearLayout)findViewById(R.id.newCars);
        oldCars=(RelativeLayout)findViewById(R.id.oldCars);
        lines=findViewById(R.id.lines);
        titleName= (TextView) findViewById(R.id.title);
        // A caller may pass the screen title as the "title" extra; otherwise the default title is
        // shown.
        if(getIntent().getStringExtra("title")!=null){
        	titleName.setText(getIntent().getStringExtra("title"));
        }else{
        	titleName.setText("个性化订车");
        }
        order_car_type_text=(TextView)findViewById(R.id.order_car_type_text);
        order_car_pailiang_text=(TextView)findViewById(R.id.order_car_pailiang_text);
        
        user_car_cartypes=(LinearLayout)findViewById(R.id.user_car_cartypes);
        order_car_price=(TextView)findViewById(R.id.order_car_price);
        order_car_km=(TextView)findViewById(R.id.order_car_km);
        carbody_image=(ImageView)findViewById(R.id.carbody_image);
        km_layout=(LinearLayout)findViewById(R.id.km_layout);
        gir_layout=(LinearLayout)findViewById(R.id.gir_layout);
        order_car_add_commit=(TextView)findViewById(R.id.order_car_add_commit);
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setOnItemClickListener(clickItems);
        
        user_car_cartypes.setOnClickListener(this);
        back.setOnClickListener(this);
        old_car.setOnClickListener(this);
        new_car.setOnClickListener(this);
        order_car_year_select.setOnClickListener(this);
        order_car_type_select.setOnClickListener(this);
        order_car_pailiang_select.setOnClickListener(this);
        // The initial visibility matches new-car mode, in line with selected starting at "0".
        select_new.setImageResource(R.drawable.car_selected);
        km_layout.setVisibility(View.GONE);
        gir_layout.setVisibility(View.GONE);
        newCars.setVisibility(View.VISIBLE);
        oldCars.setVisibility(View.GONE);
        // Keeps an enclosing scrolling parent from taking over the gesture while the range is
        // dragged; returning false leaves the event to the drag view's own handling. The same is
        // done for the other three drag views.
        ysb.setOnTouchListener(new View.OnTouchListener() {  
			 @Override  
			 public boolean onTouch(View v, MotionEvent event) {  
				 v.getParent().requestDisallowInterceptTouchEvent(true);
			  return false; 
			 } 
			
       }); 
        ksb.setOnTouchListener(new View.OnTouchListener() {  
			 @Override  
			 public boolean onTouch(View v, MotionEvent event) {  
				 v.getParent().requestDisallowInterceptTouchEvent(true);
			  return false; 
			 } 
			
      }); 
        newpsb.setOnTouchListener(new View.OnTouchListener() {  
			 @Override  
			 public boolean onTouch(View v, MotionEvent event) {  
				 v.getParent().requestDisallowInterceptTouchEvent(true);
			  return false; 
			 } 
			
       });
        psb.setOnTouchListener(new View.OnTouchListener() {  
			 @Override  
			 public boolean onTouch(View v, MotionEvent event) {  
				 v.getParent().requestDisallowInterceptTouchEvent(true);
			  return false; 
			 } 
			
      });
    }
    
    /**
     * Colour grid taps. They are ignored until a successful parameter response has created the
     * adapter.
     */
    AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(adapter!=null) {
            	CarColor been = adapter.list.get(position);
                adapter.clickTemp = position;
               
                // The colour name holds the tag_name string. The three listed values get color_bg
                // "2" and every other value gets "1"; the adapter reads this on the redraw that
                // notifyDataSetChanged triggers.
                if(been.getName().equals("#bfbfbf")) {
                    adapter.color_bg = "2";
                } else if(been.getName().equals("#fff45c")) {
                    adapter.color_bg = "2";
                }else if(been.getName().equals("#ffffff")) {
                    adapter.color_bg = "2";
                }else{
                	adapter.color_bg = "1";
                }
                
                // The tag id, not the name, is what add() sends as "color".
                color=been.getId();
                adapter.notifyDataSetChanged();
            }
        }
    };
	/**
	 * The brand picker opened from user_car_cartypes leaves its choice in the static
	 * UserCarType2Activity.carName. It is copied here and reset to "" so each choice is taken only
	 * once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!UserCarType2Activity.carName.equals("")) {
			tvCarType.setText(UserCarType2Activity.carName);
			car_type_name = UserCarType2Activity.carName;
			UserCarType2Activity.carName = "";
		}
	}
	/**
	 * Central click dispatcher for the views registered in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.order_car_add_commit:
			// Submission is blocked while the brand text still shows the placeholder prompt, i.e.
			// no brand has come back through onResume.
			if(tvCarType.getText().toString().trim().equals("请选择车品牌")){
				Const.showToast(this, "车品牌未选择");
    			break;
    		}else{
    			add();
    		}
			
			break;
		// Switches to new-car mode: hides km, colour and the used-car drag views and shows the
		// new-car price range. price is shared with the used price drag, so a value dragged in the
		// other mode stays until it is dragged again.
		case R.id.new_car:
			km_layout.setVisibility(View.GONE);
			gir_layout.setVisibility(View.GONE);
			newCars.setVisibility(View.VISIBLE);
			oldCars.setVisibility(View.GONE);
			ksb.setVisibility(View.GONE);
			lines.setVisibility(View.VISIBLE);
			selected="0";
			select_new.setImageResource(R.drawable.car_selected);
			select_old.setImageResource(R.drawable.car_select);
			newpsb.setVisibility(View.VISIBLE);
			ysb.setVisibility(View.GONE);
			psb.setVisibility(View.GONE);
			break;
		// Switches to used-car mode, the mirror image of the branch above; add() will then also
		// send km and color.
		case R.id.old_car:
			km_layout.setVisibility(View.VISIBLE);
			gir_layout.setVisibility(View.VISIBLE);
			newCars.setVisibility(View.GONE);
			oldCars.setVisibility(View.VISIBLE);
			ksb.setVisibility(View.VISIBLE);
			lines.setVisibility(View.VISIBLE);
			selected="1";
			select_new.setImageResource(R.drawable.car_select);
			select_old.setImageResource(R.drawable.car_selected);
			newpsb.setVisibility(View.GONE);
			ysb.setVisibility(View.VISIBLE);
			psb.setVisibility(View.VISIBLE);
			break;
		case R.id.user_car_cartypes:
			
			// The result is not returned through onActivityResult but through the static carName
			// read in onResume.
			Intent intent = new Intent(this, UserCarType1Activity.class);
			intent.putExtra("selectCarType", "1");
			startActivity(intent);
			break;
		case R.id.order_car_year_select:
			clickTag = 2;
            initYearPopWindow(v);
			break;
		case R.id.order_car_type_select:
			clickTag = 0;
            initPopWindow(v);
			break;
		case R.id.order_car_pailiang_select:
			clickTag = 1;
            initPopWindows(v);
			break;

		default:
			break;
		}
	}
	 /**
	  * Reuses the inflated view and the popup across calls and rebinds the year list each time.
	  * With width 260 on a 1080-px-wide screen, xPos = 540 - 130 = 410, the x offset passed to
	  * showAsDropDown relative to tvBuyTime.
	  */
	 private void initYearPopWindow(View parent) {
	        	if (yearView == null) {
					yearView = LayoutInflater.from(
							getApplicationContext()).inflate(R.layout.filedialogitem,
							null);
				}
				yearView.setBackgroundColor(Color.parseColor("#ffffff"));
				if (pop == null) {
					pop = new PopupWindow(getApplicationContext());
				}

				listView = (ListView) yearView.findViewById(R.id.list);
			
				pop.setContentView(yearView);
				pop.setWidth(260);
				pop.setHeight(LayoutParams.WRAP_CONTENT);
				// Binds yearList to the list before the listener is attached; nothing is bound
				// while yearList is still null.
				this.initYearType(listView);
				listView.setOnItemClickListener(itemsOnClick);
				pop.setFocusable(true);
				ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
				// 设置弹出窗体的背景
				pop.setBackgroundDrawable(dw);
				// 在年款文字下方显示

				WindowManager windowManager = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				@SuppressWarnings("deprecation")
				int xPos = windowManager.getDefaultDisplay().getWidth() / 2
						- pop.getWidth() / 2;
				pop.showAsDropDown(tvBuyTime, xPos, 0);

	    }
	 /**
	  * Shared by all three popups. The outer check is on the colour adapter, which exists only
	  * after a parameter response with code "0", so picks made before that do nothing.
	  */
	 AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            if(adapter!=null){
	            	if(clickTag == 0) {
	            		// Stores the tag id for submission and shows the tag name; the popup
	            		// closes after a pick.
	            		CarBody bodys = lists.get(position);
	            		car_body=bodys.getId();
	            		order_car_type_text.setText(bodys.getName());
		          	  if (popupWindow != null) {
			  					popupWindow.dismiss();
			  				}
	              	}else if(clickTag == 1){
	            	  // Same for displacement, stored in disp.
	            	  CarDisp disps = dispList.get(position);
	            	  disp=disps.getId();
	            	  order_car_pailiang_text.setText(disps.getName());
	            	  if (popupWindows != null) {
		  					popupWindows.dismiss();
		  				}
	            	  
	            		  
	              	}else{
	              		// A year pick stores the tag name itself in date, not an id.
	              		if (yearList != null) {
		            	    CarYear disps = yearList.get(position);
		            	    tvBuyTime.setText(disps.getName());
		            	    date=disps.getName();
	              		}
		            	  if (pop != null) {
			  					pop.dismiss();
			  				}
	              	}
	            }
	        }
	    };
		 /**
	     * 年款列表
	     */
	    void initYearType(ListView listview) {
	    	// The adapter is created and attached on the first call; later calls swap in the
	    	// current yearList, which dataHandler replaces on every parameter response.
	    	if (yearList != null) {
				if (carYearAdapter == null) {
					carYearAdapter = new CarYearItemsAdapter(app, yearList);
					listview.setAdapter(carYearAdapter);
				} else {
					carYearAdapter.list = yearList;
					carYearAdapter.notifyDataSetChanged();
				}
			}
	    }
	//处理服务器返回的数据
		Handler dataHandler = new Handler() {
			// Handles both responses on the main thread: what 1 = parameter tags, what 2 = order
			// submission. progress was shown by the sender, so it is dismissed first.
			public void handleMessage(android.os.Message msg) {
				progress.dismiss();
				switch (msg.what) {
				//车型参数返回数据
				case 1:
					String response_strs = (String) msg.obj;
					// All four lists are replaced with empty ones before parsing, so a null body,
					// a JSON error or a failing code leaves the popups empty rather than stale.
					list = new ArrayList<CarColor>();
					lists = new ArrayList<CarBody>();
					dispList = new ArrayList<CarDisp>();
					yearList = new ArrayList<CarYear>();
					if (response_strs != null) {
						try {
							JSONObject jo = new JSONObject(response_strs);
							JSONObject rep = jo.getJSONObject("data");
							System.out.println(response_strs);
							// The raw response is saved under "order_json" before its code is
							// checked.
							sp.putVal("order_json", response_strs);
							sp.commit();
							if (jo.get("code").equals("0")) {
								// Every car_list entry appends its tags, so several entries
								// concatenate into one list. car_body and disp must be present, or
								// getJSONArray throws and the rest is skipped; year and price are
								// optional.
								JSONArray ary=rep.getJSONArray("car_list");
								for(int i=0;i<ary.length();i++){
									JSONObject obj = ary.getJSONObject(i);
									JSONArray arys = obj.getJSONArray("car_body");
									for(int j=0;j<arys.length();j++){
										 JSONObject objs = arys.getJSONObject(j);
										 CarBody beens = new CarBody();
										 beens.setName(objs.getString("tag_name"));
										 beens.setId(objs.getString("tag_id"));
										 lists.add(beens);
									}
									JSONArray ars = obj.getJSONArray("disp");
									for(int k=0;k<ars.length();k++){
										 JSONObject jobj = ars.getJSONObject(k);
										 CarDisp beens = new CarDisp();
										 beens.setName(jobj.getString("tag_name"));
										 beens.setId(jobj.getString("tag_id"));
										 dispList.add(beens);
									}
									if(obj.has("year")){
										JSONArray yearAry = obj.getJSONArray("year");
										for(int z=0;z<yearAry.length();z++){
											 JSONObject objs = yearAry.getJSONObject(z);
											 CarYear beens = new CarYear();
											 beens.setName(objs.getString("tag_name"));
											 beens.setId(objs.getString("tag_id"));
											 yearList.add(beens);
										}
									}
									if(obj.has("price")){
										 List<String> list =new ArrayList<String>();
										JSONArray arrayss = obj.getJSONArray("price");
										for(int j=0;j<arrayss.length();j++){
											 JSONObject objss = arrayss.getJSONObject(j);
											 list.add(objss.getString("tag_name"));
										}
										// The price tag names set up the new-car range. On drag
										// finish, left 5 and right 20 give price "5;20" and the
										// label "5万-20万".
										newpsb.setData(list, new NewPriceDragView.OnDragFinishedListener() {
											@Override
											public void dragFinished(int leftPostion, int rightPostion) {
												price=String.valueOf((int)Math.rint(leftPostion))+";"+String.valueOf((int)Math.rint(rightPostion));
												order_car_price.setText(String.valueOf((int)Math.rint(leftPostion))+"万"+"-"+String.valueOf((int)Math.rint(rightPostion))+"万");
											}
										});
									}
								}
								// Colours come from used_list. year, km and price are read only
								// from entries that also carry a color array.
								JSONArray arys = rep.getJSONArray("used_list");
								for(int h=0;h<arys.length();h++){
			        				JSONObject objs = arys.getJSONObject(h);
			        				if(objs.has("color")){
			        					JSONArray arss = objs.getJSONArray("color");
			        					for(int l=0;l<arss.length();l++){
			        						JSONObject jobjs = arss.getJSONObject(l);
			        						CarColor beens = new CarColor();
			        						beens.setName(jobjs.getString("tag_name"));
			        						beens.setId(jobjs.getString("tag_id"));
			        						 list.add(beens);
			        						 
			        					}
			        					if(objs.has("year")){
			        						 List<String> list =new ArrayList<String>();
			   		        				JSONArray arrayss = objs.getJSONArray("year");
			   		        				for(int j=0;j<arrayss.length();j++){
			   		        					JSONObject objss = arrayss.getJSONObject(j);
			   		        					list.add(objss.getString("tag_name"));
			   		        				}
			   		        				 
			   		        				ysb.setData(list, new UsedYearDragView.OnDragFinishedListener() {
													@Override
													public void dragFinished(int leftPostion, int rightPostion) {
													        // Used-car years are stored as a range: left 2010,
													        // right 2015 give date "2010;2015" and
													        // "2010年-2015年".
													        date=String.valueOf((int)Math.rint(leftPostion))+";"+String.valueOf((int)Math.rint(rightPostion));
															tvOldBuyTime.setText(String.valueOf((int)Math.rint(leftPostion))+"年"+"-"+String.valueOf((int)Math.rint(rightPostion))+"年");
													}
												});
			   		        			}
			        					if(objs.has("km")){
			        						 List<String> list =new ArrayList<String>();
			   		        				JSONArray arrayss = objs.getJSONArray("km");
			   		        				for(int j=0;j<arrayss.length();j++){
			   		        					JSONObject objss = arrayss.getJSONObject(j);
			   		        					list.add(objss.getString("tag_name"));
			   		        				}
			   		        				
			   		        				ksb.setData(list, new UsedKmDragView.OnDragFinishedListener() {
													@Override
													public void dragFinished(int leftPostion, int rightPostion) {
														// km uses the same "left;right" form: 3 and 8 give
														// "3;8" and "3万公里-8万公里".
														km=String.valueOf((int)Math.rint(leftPostion))+";"+String.valueOf((int)Math.rint(rightPostion));
														order_car_km.setText(String.valueOf((int)Math.rint(leftPostion))+"万公里"+"-"+String.valueOf((int)Math.rint(rightPostion))+"万公里");
													}
												});
			   		        			}
			        					if(objs.has("price")){
			        						 List<String> list =new ArrayList<String>();
			   		        				JSONArray arrayss = objs.getJSONArray("price");
			   		        				for(int j=0;j<arrayss.length();j++){
			   		        					JSONObject objss = arrayss.getJSONObject(j);
			   		        					list.add(objss.getString("tag_name"));
			   		        				}
			   		        				
			   		        				psb.setData(list, new UsedPriceDragView.OnDragFinishedListener() {
													@Override
													public void dragFinished(int leftPostion, int rightPostion) {
														// Same price field and format as the new-car drag.
														price=String.valueOf((int)Math.rint(leftPostion))+";"+String.valueOf((int)Math.rint(rightPostion));
														order_car_price.setText(String.valueOf((int)Math.rint(leftPostion))+"万"+"-"+String.valueOf((int)Math.rint(rightPostion))+"万");
													}
												});
			   		        			}
			        				
			        			}
			        			
			        			
			        		}
								
								// One column per colour keeps all swatches in a single row;
								// skipped for an empty list.
								if(list.size()>0){
									gridview.setNumColumns(list.size());
								}
								// The grid adapter is created once; later responses only swap its
								// list.
								if (adapter == null) {
					                adapter = new ColorTagAdapter(context,list);
					                gridview.setAdapter(adapter);
					            } else {
					                adapter.list = list;
					                adapter.notifyDataSetChanged();
					            }
							} else if (jo.get("code").equals("1")) {
									Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					//提交订车返回数据
				case 2:
					String response_str = (String) msg.obj;

					try {
						JSONObject jo = new JSONObject(response_str);
						JSONObject rep = jo.getJSONObject("data");
						// A code other than "0" shows the server's info or a default failure text;
						// "0" shows info and closes the screen.
						if (!jo.get("code").equals("0")) {
							Toast.makeText(context, jo.optString("info", "提交失败"), Toast.LENGTH_SHORT).show();
						}
						if (jo.get("code").equals("0")) {
							
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
							finish();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				
			}
			};
			/**
			 * Keeps only the year of the picked date and shows it with a "款" suffix.
			 */
			DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar calPick = Calendar.getInstance();  
					calPick.set(year, monthOfYear, dayOfMonth,0,0,0);
					date = String.valueOf(year);
					tvBuyTime.setText(date+"款");
				}
			};
			
			/**
			 * Dismisses a dialog still showing, for example when a request is pending as the
			 * activity is destroyed.
			 */
			@Override
			protected void onDestroy() {
				super.onDestroy();
				if (progress != null) {
					progress.dismiss();
				}
			}
			/**
			 * 获取车型参数接口
			 */
			public void getNewCar(final String type) {
				// The dialog is created on the first request and shown again on later ones; the
				// success path dismisses it in dataHandler and the error listener dismisses it
				// here.
				if (progress == null) {
					progress = ProgressDialog.show(this, null,
							"请求中，请稍候...");
				} else {
					progress.show();
				}
				String url = "http://server.example:20008/server/B10003/newcar/params";

				StringRequest postRequest = new StringRequest(
						Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Message msg = new Message();
								msg.obj = response;
								msg.what = 1;
								dataHandler.sendMessage(msg);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (progress != null) {
									progress.dismiss();
								}
								Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();

							}
						}) {
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						try {
			 				JSONObject jsondata = new JSONObject();
			 				params.put("token", app.sp.getString("token", null));
							jsondata.put("type", type);

							params.put("device_type", Const.DEVICE_TYPE);
							params.put("jsonText", jsondata.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						return params;
					}
				};
				// Timeout, retry count and backoff come from the Const values.
				postRequest.setRetryPolicy(new DefaultRetryPolicy(
						Const.TIME_OUT,
						Const.ORDER,
						Const.ORDER_TIME));
				MyVolley.getRequestQueue().add(postRequest);
			}
			/**
			 * 提交订车信息接口
			 */
			public void add() {
				// Posts the order. The field values are read inside getParams when Volley builds
				// the body, not at click time; the reply is handled by dataHandler case 2.
				if (progress == null) {
					progress = ProgressDialog.show(this, null,
							"请求中，请稍候...");
				} else {
					progress.show();
				}
				String url = "http://server.example:20008/server/B10003/ordercar/add";

				StringRequest postRequest = new StringRequest(
						Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Message msg = new Message();
								msg.obj = response;
								msg.what = 2;
								dataHandler.sendMessage(msg);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (progress != null) {
									progress.dismiss();
								}
								Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();

							}
						}) {
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						try {
			 				JSONObject jsondata = new JSONObject();
			                params.put("token", app.sp.getString("token", null));
			                // New car: only year is sent (date or "" if unset). Used car: year is
			                // sent as date even when empty, and km and color fall back to "".
			                if(selected.equals("0")){
			                	if(date!=null&&!date.equals("")){
			                		jsondata.put("year", date);
			                	}else{
			                		jsondata.put("year", "");
			                	}
			                	
			                }else{
			                	jsondata.put("year", date);
			                	if(km!=null&&!km.equals("")){
			                		jsondata.put("km", km);
			                	}else{
			                		jsondata.put("km", "");
			                	}
			                	if(color!=null&&!color.equals("")){
			                		jsondata.put("color", color);
			                	}else{
			                		jsondata.put("color", "");
			                	}
			                }
			                if(car_type_name!=null){
			                	jsondata.put("car_type_name", car_type_name);
			                }
			                // The "请选择" placeholder counts as no choice, so "" is sent.
			                if (car_body != null && !car_body.equals("")&&!car_body.equals("请选择")) {
			                	jsondata.put("car_body", car_body);
			                } else {
			                    jsondata.put("car_body", "");
			                }
			                if (disp != null && !disp.equals("")&&!disp.equals("请选择")) {
			                	jsondata.put("disp", disp);
			                } else {
			                    jsondata.put("disp", "");
			                }
			                // Unlike the other fields, price is left out entirely when nothing was
			                // dragged.
			                if (price != null && !price.equals("")) {
			                	jsondata.put("price", price);
			                }
			                // The car type id comes from the same static picker state as the brand
			                // name shown in onResume.
			                if (UserCarType2Activity.carId != null && !UserCarType2Activity.carId.equals(""))
			                	jsondata.put("car_type", UserCarType2Activity.carId);
			                jsondata.put("type", selected);
							params.put("device_type", Const.DEVICE_TYPE);
							params.put("jsonText", jsondata.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						return params;
					}
				};
				postRequest.setRetryPolicy(new DefaultRetryPolicy(
						Const.TIME_OUT,
						Const.ORDER,
						Const.ORDER_TIME));
				MyVolley.getRequestQueue().add(postRequest);
			}
			
			/**
			 * Body popup, 280 px wide; the anchor view passed to the constructor is replaced as
			 * content right away by the inflated list. The listView field is shared and reassigned
			 * by each popup.
			 */
			private void initPopWindow(View parent) {
		        	if (contentView == null) {
						contentView = LayoutInflater.from(
								getApplicationContext()).inflate(R.layout.filedialogitem,
								null);
					}
					contentView.setBackgroundColor(Color.parseColor("#ffffff"));
					if (popupWindow == null) {
						popupWindow = new PopupWindow(findViewById(R.id.order_car_type_select),280,
								LayoutParams.WRAP_CONTENT);
					}
					popupWindow.setContentView(contentView);
					listView = (ListView) contentView.findViewById(R.id.list);
					this.inittypes(listView);
					listView.setOnItemClickListener(itemsOnClick);
					popupWindow.setFocusable(true);
					// 在车身图片下方显示

					WindowManager windowManager = (WindowManager) this
							.getSystemService(Context.WINDOW_SERVICE);
					@SuppressWarnings("deprecation")
					int xPos = windowManager.getDefaultDisplay().getWidth() / 2
							- popupWindow.getWidth() / 2;
					// A background drawable is set before showing; PopupWindow uses it for
					// outside-touch and back-key dismissal on older platform versions.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.showAsDropDown(carbody_image, xPos, 0);

		    }
			/**
			 * Binds lists to the body popup on the first call and swaps its data on later calls;
			 * any exception here is swallowed.
			 */
			void inittypes(ListView listview) {
				try {
					if (lists != null) {
						if (carAdapter == null) {
							carAdapter = new CarBodyItemAdapter(context, lists);
							listview.setAdapter(carAdapter);
						} else {
							carAdapter.list = lists;
							carAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					
				}
				
		    }
			/**
			 * Displacement popup, built like the body popup but shown at the bottom-right corner
			 * of the window.
			 */
			private void initPopWindows(final View parent) {
		        	if (views == null) {
		        		views = LayoutInflater.from(
								getApplicationContext()).inflate(R.layout.filedialogitem,
								null);
					}
					views.setBackgroundColor(Color.parseColor("#ffffff"));
					if (popupWindows == null) {
						popupWindows = new PopupWindow(findViewById(R.id.order_car_pailiang_select),280,
								LayoutParams.WRAP_CONTENT);

					}
					popupWindows.setContentView(views);
					listView = (ListView) views.findViewById(R.id.list);
					this.inittype(listView);
					listView.setOnItemClickListener(itemsOnClick);
					popupWindows.setFocusable(true);
					// 在右下角显示

					WindowManager windowManager = (WindowManager) this
							.getSystemService(Context.WINDOW_SERVICE);
					@SuppressWarnings("deprecation")
					int i=windowManager.getDefaultDisplay().getWidth()/2-popupWindows.getWidth()/2;
					popupWindows.setBackgroundDrawable(new BitmapDrawable());
					popupWindows.showAtLocation(order_car_pailiang_text, Gravity.BOTTOM|
					        Gravity.RIGHT, 0, 0);
		    }
			/**
		     * 排量列表
		     */
		    void inittype(ListView listview) {
		    	// Same binding pattern for dispList.
		    	if (dispList != null) {
					if (carDispAdapter == null) {
						carDispAdapter = new CarDispItemAdapter(context, dispList);
						listview.setAdapter(carDispAdapter);
					} else {
						carDispAdapter.list = dispList;
						carDispAdapter.notifyDataSetChanged();
					}
				}
		    }
}
