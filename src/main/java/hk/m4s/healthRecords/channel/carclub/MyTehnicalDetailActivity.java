/*
 * Shows a pull-to-refresh list of technicians fetched by a Volley POST, filtered by brand, work
 * type, location or a typed name. Brand and work-type choices come from JSON cached in SpUtil, and
 * a three-wheel province/city/district picker is filled from cached JSON too. Each filter action
 * updates the brand_id, work_id, serach_name and location-key fields and then calls
 * getUserRackingList. Its response goes through dataHandler, which rebuilds or extends the
 * adapter, toggles the empty-result tip and stops the refresh indicators via onLoad. Tapping a row
 * opens TehnicalInfoActivity for that technician.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTehnicalDetailActivity extends Activity implements
		View.OnClickListener,XListView.IXListViewListener,OnWheelChangedListener{
	private ImageView tv;
	private Context context;
	private EditText search_text;
	private Button btn_confirm,btn_canle,btn_confirm1,btn_canle1;
	private RelativeLayout select_pro,select_brank;
	private InputMethodManager manager;
	private ImageButton backs;
	private TextView title,te_select;
	/**
	 * Reset to 1 by onRefresh and incremented by onLoadMore; read only by dataHandler, where it
	 * decides between replacing and appending the adapter's list.
	 */
	private int pageIndex = 1;
	private TechnicalDetailAdapter adpter;
	/**
	 * Replaced with a fresh list on every successful response, so it holds only the latest page
	 * and never the accumulated rows.
	 */
	private List<TechnicalDetailBean> list;
	private XListView bank_listView;
	/**
	 * Filter menu whose entries are added in a fixed order; onitemClicks relies on that order
	 * through positions 0 to 2.
	 */
	TitlePopup titlePopup;
	private LinearLayout titps_layout;
	private ProgressDialog progress;
	private SpUtil sp;
	/**
	 * Parallel to the rows of listView2: clickItems uses the tapped position directly as an index
	 * into this list.
	 */
	private List<WorkBean> workList;
	/**
	 * Parallel to the rows of listView1, indexed the same way by clickItems.
	 */
	private List<BrandBean> brandList;
	WorkBean bodys;
	BrandBean disps;
	private WorkAdapter workAdapter;
	private BrandAdapter brandAdapter;
	private List<ProvinceModel> proList;
	private List<CityModel> cityList;
	private List<DistrictModel> disList;
	private ListView listView1,listView2;
	private WheelView mViewProvince, mViewCity,mViewDistrict;
	/**
	 * provinceKey, cityKey and areaKey stay null until the location panel is confirmed; while null
	 * they are sent as empty strings, and once set they remain part of every later request.
	 */
	private String isTalk,provinceKey,cityKey,areaKey,subKey;
	String type;
	/**
	 * Copied from data.page.totalCount; dataHandler compares it with pageIndex to decide whether
	 * to append.
	 */
	int totalCount = 0;
	/**
	 * The three filter fields start empty, so the first request in onCreate carries no name, work
	 * or brand filter.
	 */
	private String serach_name="";
	private String work_id="";
	private String brand_id="";
	public MyApplication app;
	/**
	 * mProvinceDatas and mProvinceIds are parallel arrays indexed by the province wheel position;
	 * an entry in mProvinceIds is null when that province had no "key".
	 */
	protected String[] mProvinceDatas;
	
	 protected String[] mProvinceIds;
	
     /**
      * The city maps are keyed by province name; each value holds city names or ids in wheel
      * order.
      */
     protected Map<String, String[]> mCitisIdsMap = new HashMap<String, String[]>();

     protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

     /**
      * The district maps are keyed by city name alone, so a later city with the same name in
      * another province replaces the earlier entry.
      */
     protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
     protected Map<String, String[]> mDistrictDatasIdMap = new HashMap<String, String[]>();

     /**
      * 当前省的名称
      */
     protected String mCurrentProviceName;

     /**
      * 当前市的名称
      */
     protected String mCurrentCityName ;

     /**
      * 当前区的名称
      */
     protected String mCurrentDistrictName ="";

     protected String mProvinceId="" ;

     /**
      * 当前市的ID
      */
     protected String mCurrentCityID ="";

     /**
      * 当前区的ID
      */
     protected String mCurrentDistrictID ="";
     String pronvce=null;
     String brandName=null;
     String workName=null;
     /**
      * Tells clickItems which list is showing in the shared select_brank panel: "1" for brands
      * (listView1), "2" for work types (listView2).
      */
     private String flag="1";
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technical_detail);
		context=this;
		app=MyApplication.getInstance();
		// When the application singleton is not yet available, the Application object is cast and
		// initialised here before app.sp is read by requests.
		if(app==null){
			app=(MyApplication) getApplication();
			app.init(this);
		}
		sp=new SpUtil(context);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// initView must run before the first request, because the response handler and error path
		// use bank_listView and the adapter it binds.
		initView();
		showLonding(brand_id, work_id, serach_name);
		
		
	}
	
	public void initView(){
		backs=(ImageButton) findViewById(R.id.show_backs);
		te_select=(TextView) findViewById(R.id.te_select);
		bank_listView=(XListView)findViewById(R.id.te_list);
		bank_listView.setOnItemClickListener(clickItem);
		titps_layout=(LinearLayout) findViewById(R.id.titps_layout);
		title=(TextView) findViewById(R.id.te_title);
		search_text=(EditText) findViewById(R.id.search_users);
		title.setText("找技师");
		select_pro=(RelativeLayout) findViewById(R.id.select_pro);
		btn_confirm=(Button) findViewById(R.id.btn_confirm);
		btn_canle=(Button) findViewById(R.id.btn_canle);
		btn_confirm1=(Button) findViewById(R.id.btn_confirm1);
		btn_canle1=(Button) findViewById(R.id.btn_canle1);
		select_brank=(RelativeLayout) findViewById(R.id.select_brank);
		listView1=(ListView) findViewById(R.id.listview);
		listView2=(ListView) findViewById(R.id.listview1);
		listView1.setOnItemClickListener(clickItems);
		listView2.setOnItemClickListener(clickItems);
		backs.setOnClickListener(this);
		tv=(ImageView) findViewById(R.id.tv_loaing);
		te_select.setOnClickListener(this);
		tv.setOnClickListener(this);
		// Load-more starts disabled; dataHandler enables it only on its append branch.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		btn_confirm.setOnClickListener(this);
		btn_canle.setOnClickListener(this);
		btn_confirm1.setOnClickListener(this);
		btn_canle1.setOnClickListener(this);
		// The filter popup and the brand and work lists come first, and onLoad then stops any
		// indicator and stamps the refresh time. setUpViews goes last because it needs the wheel
		// views.
		initPopWindow();
		getBrandList();
		getWorkList();
		onLoad();
		
		setUpViews();
	}
	
    private void setUpViews() {
   
        // The wheels must be bound before setUpData, since getPro sets the province adapter and
        // calls updateCities on them.
        mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		setUpListener();
		setUpData();
    }

    private void setUpData() {
        getPro();
        // getPro leaves these null when no province JSON is cached or parsing fails early; empty
        // arrays keep the length checks in updateCities from dereferencing null.
        if (mProvinceDatas == null) {
            mProvinceDatas = new String[0];
            mProvinceIds = new String[0];
        }
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // updateCities already ends with updateAreas, so the district wheel is refreshed twice
        // here; the result is the same as refreshing it once.
        updateCities();
        updateAreas();
    }

    /**
     * 注册
     */
    private void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.show_backs:
			this.finish();
			break;
		// Name search clears brand and work filters but keeps any confirmed location keys, so the
		// typed name is combined with the chosen place.
		case R.id.tv_loaing:
			hideKeyboard();
			brand_id="";
			work_id="";
			serach_name=search_text.getText().toString();
			getUserRackingList(brand_id, work_id, serach_name);
			break;
		case R.id.btn_canle:	
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			break;
		// Location confirm clears the name search and copies the wheel ids into the request keys.
		// Brand and work filters are kept, so they combine with the place.
		case R.id.btn_confirm:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			serach_name="";
			pronvce = mCurrentProviceName+" "+mCurrentCityName;
			provinceKey = mProvinceId;
			cityKey = mCurrentCityID;
			areaKey = mCurrentDistrictID;
			getUserRackingList(brand_id, work_id, serach_name);
			break;
		case R.id.btn_canle1:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			break;
		// The brand or work filter was already applied when its list row was tapped; confirm just
		// closes the panel and repeats the request with the name cleared.
		case R.id.btn_confirm1:
			serach_name="";
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			getUserRackingList(brand_id, work_id, serach_name);
			break;
		case R.id.te_select:
			if(titlePopup!=null){
			titlePopup.show(v);
			}
			break;
		}
		
	}
	
	private void hideKeyboard() { 
	      // Hides the keyboard only when the window is not already in the hidden soft-input state
	      // and some view holds focus, since the focused view's window token is needed;
	      // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
	      if(this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN ) { 
	           if(this.getCurrentFocus()!=null){ 
	                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken() ,  InputMethodManager.HIDE_NOT_ALWAYS);
	            } 
	        } 
	 } 
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Only onCreate calls this, so only the first load shows the dialog. The dialog is created
	 * once and reused, and dataHandler or the error listener dismisses it.
	 */
	public void showLonding(String brandKey,String workTypeKey,String serach_name) {
		if(progress == null) {
			progress=ProgressDialog.show(this, null,"请求中，请稍候...");
		} else {
			progress.show();
		}
		getUserRackingList(brandKey, workTypeKey, serach_name);
	}

	/**
	 * Posts the form fields device_type, token and jsonText, where jsonText is a JSON object with
	 * brandKey, workTypeKey, provinceKey, cityKey, areaKey and searchName. Each null key becomes
	 * "". For example, brand "B" with no location sends
	 * {"brandKey":"B","workTypeKey":"","provinceKey":"","searchName":"","cityKey":"","areaKey":""}.
	 */
	public  void getUserRackingList(String brandKey,String workTypeKey,String serach_name){
		String url=Const.PATH+"CarPhoneByData/userRackingList";
		StringRequest postRequest = new  StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The raw body is handed to dataHandler so parsing and all view
							// updates happen in one place.
							Message msg = new Message();
							msg.obj = response;
							dataHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(progress != null) {
								progress.dismiss();
							}
							// A failed request only stops the dialog and the pull indicators; the
							// list keeps its previous contents.
							onLoad();
						}
					}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params=new HashMap<String, String>();
							try{
							 JSONObject jsondata=new JSONObject();
							 params.put("device_type", Const.DEVICE_TYPE);
							 params.put("token", app.sp.getString("phone",null));
							 	if(brandKey!=null){
							 		jsondata.put("brandKey", brandKey);
							 	}else{
							 		jsondata.put("brandKey", "");
							 	}
							 	if(workTypeKey!=null){
							 		jsondata.put("workTypeKey", workTypeKey);
							 	}else{
							 		jsondata.put("workTypeKey", "");
							 	}
							 	if (provinceKey != null) {
									jsondata.put("provinceKey", provinceKey);
								}else{
									jsondata.put("provinceKey","");
								}
							 	jsondata.put("searchName", serach_name);
							 	if (cityKey != null) {
									jsondata.put("cityKey", cityKey);
								}else{
									jsondata.put("cityKey","");
								}
							 	if (areaKey != null) {
									jsondata.put("areaKey", areaKey);
								}else{
									jsondata.put("areaKey","");
								}
							 	
							 params.put("jsonText",jsondata.toString());
							 System.out.println(params);
							}catch(Exception e){
								e.printStackTrace();
							}

							return params;
						}
				};
		// The timeout, retry count and backoff come from Const and apply to every list request.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	 Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			try {
				JSONObject response;
				if (null != response_str) {
					 if(progress!=null||progress.isShowing()){
						 progress.dismiss();
						
					 }
					 list=new ArrayList<TechnicalDetailBean>();
						response = new JSONObject(response_str);
						System.out.println(response);
						// Only the string codes "0" (success) and "1" (show "info" as a toast) are
						// handled. Any other value leaves the list and the pull indicators
						// untouched.
						if(response.get("code").equals("0")){
							JSONObject responses=response.getJSONObject("data");
							JSONObject responsess=responses.getJSONObject("page");
							totalCount = responsess.getInt("totalCount");
							JSONArray showArray=responses.getJSONArray("data_items");
							for (int j = 0; j < showArray.length(); j++) {
							JSONObject obj=showArray.getJSONObject(j);
							TechnicalDetailBean bean=new  TechnicalDetailBean();
							bean.setTech_id(obj.getString("keyCode"));
							bean.setTech_user(obj.getString("name"));
							bean.setTech_type(obj.getString("type"));
							bean.setTech_lv(obj.getString("levelName"));
							// The location column is the province and city names joined with no
							// separator.
							bean.setTech_pro(obj.getString("provinceName")+obj.getString("cityName"));
							// "intro" is the only optional field. If any other field is missing, a
							// JSONException is thrown, the catch calls onLoad, and the adapter
							// keeps its old rows.
							if(obj.has("intro")){
								bean.setTech_title(obj.getString("intro"));
							}
							bean.setTech_brand(obj.getString("brandName"));
							bean.setTech_work(obj.getString("workTypeName"));
							bean.setTech_logo(obj.getString("logoUrl"));
							list.add(bean);
							
							}
							// The first successful response creates the adapter with this page.
							// After that, pageIndex 1 replaces the rows and disables load-more,
							// while 1 < pageIndex < totalCount appends and enables it. For
							// example, with totalCount 5, pageIndex 3 appends, and pageIndex 5
							// leaves the rows unchanged but still notifies.
							if (adpter == null) {
								adpter = new TechnicalDetailAdapter(
										context, list);
								bank_listView.setAdapter(adpter);
							} else {
								if (pageIndex == 1) {
									adpter.list = list;
									bank_listView.setPullLoadEnable(false);
								
								} else if (pageIndex < totalCount) {
									List<TechnicalDetailBean> plist = new ArrayList<TechnicalDetailBean>(
											adpter.list);
									plist.addAll(list);
									adpter.list = plist;
									bank_listView.setPullLoadEnable(true);
							
								}

								adpter.notifyDataSetChanged();
							}
							// The tip depends only on this response's page, so an empty appended
							// page shows it even when earlier rows remain visible.
							if(list.size()>0){
								titps_layout.setVisibility(View.GONE);
							}else{
								titps_layout.setVisibility(View.VISIBLE);
							}
							onLoad();
						
						}else if(response.get("code").equals("1")){
							Toast.makeText(context, response.getString("info"), Toast.LENGTH_LONG).show();
							onLoad();
						}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				onLoad();
			}

		}
	};

	   
	    /**
	     * Called after every outcome so the header and footer animations never stay running; the
	     * timestamp uses the device locale format.
	     */
	    private void onLoad() {
	    	bank_listView.stopRefresh();
	    	bank_listView.stopLoadMore();
	    	bank_listView.setRefreshTime(new Date().toLocaleString());
		}
	    @Override
		public void onRefresh() {
			// A refresh reloads with the current filters and marks the next response as page 1, so
			// dataHandler replaces rather than appends.
			pageIndex=1;
			getUserRackingList(brand_id, work_id, serach_name);
		}

		@Override
		public void onLoadMore() {
			pageIndex++;
			getUserRackingList(brand_id, work_id, serach_name);
		}
		
		AdapterView.OnItemClickListener clickItem=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p,long id) {
				if(adpter.list!=null){
					// the list view has a header row, hence the offset
					 TechnicalDetailBean bean=adpter.list.get(p-1);
					// The detail screen receives the technician's type and keyCode, the values
					// parsed from "type" and "keyCode".
					Intent in=new Intent(MyTehnicalDetailActivity.this, TehnicalInfoActivity.class);
					in.putExtra("type", bean.getTech_type());
					in.putExtra("keyCode",bean.getTech_id());
					startActivity(in);
					
				}
				
			}
		};
		
		private void initPopWindow() {
			// The three entries are added in the order onitemClicks expects: location at position
			// 0, brand at 1 and work type at 2.
			titlePopup = new TitlePopup(this, -2,
					-2);
			titlePopup.setItemOnClickListener(onitemClicks);
			titlePopup.addAction(new ActionItem(this, "按所在地"));
			titlePopup.addAction(new ActionItem(this, "按品牌"));
			titlePopup.addAction(new ActionItem(this, "按工种"));
			
		
		}
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Province changes cascade through updateCities to updateAreas, and city changes
			// refresh only the districts; district changes just record the chosen name and id for
			// the current city.
			if (wheel == mViewProvince) {
	            updateCities();
	        } else if (wheel == mViewCity) {
	            updateAreas();
	        }else if(wheel == mViewDistrict){
	        	 mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
	        	 mCurrentDistrictID=mDistrictDatasIdMap.get(mCurrentCityName)[newValue];
	        }
		}
		/**
	     * 根据当前的市，更新区WheelView的信息
	     */
	    private void updateAreas() {
	        // City names and ids are looked up by the current province name and indexed by the
	        // city wheel position; an out-of-range position yields "". For example, city wheel at
	        // 2 with three cities picks cityNames[2] and cityIds[2].
	        int pCurrent = mViewCity.getCurrentItem();
	        String[] cityNames = mCitisDatasMap.get(mCurrentProviceName);
	        String[] cityIds = mCitisIdsMap.get(mCurrentProviceName);
	        mCurrentCityName = (cityNames != null && pCurrent < cityNames.length) ? cityNames[pCurrent] : "";
	        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
	        mCurrentCityID = (cityIds != null && pCurrent < cityIds.length) ? cityIds[pCurrent] : "";
	        
	        String[] areaIds = mDistrictDatasIdMap.get(mCurrentCityName);
	        // The district defaults to the first entry; a city without districts gets one blank
	        // row, an empty name and an empty id.
	        mCurrentDistrictID = (areaIds != null && areaIds.length > 0) ? areaIds[0] : "";
	        if (areas == null || areas.length == 0) {
	            areas = new String[] { "" };
	        }
	        mCurrentDistrictName = areas[0];
	        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
	        // Resetting to 0 keeps the wheel position matching the defaults chosen above.
	        mViewDistrict.setCurrentItem(0);
	     
	    }
		 /**
	     * 根据当前的省，更新市WheelView的信息
	     */
	    private void updateCities() {
	        // With no provinces loaded, the empty arrays make the name and id "". The city wheel
	        // is reset to row 0 before updateAreas reads its position, so a province change always
	        // starts at that province's first city.
	        int pCurrent = mViewProvince.getCurrentItem();
	        mCurrentProviceName = pCurrent < mProvinceDatas.length ? mProvinceDatas[pCurrent] : "";
	        mProvinceId = pCurrent < mProvinceIds.length ? mProvinceIds[pCurrent] : "";
	        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
	        if (cities == null || cities.length == 0) {
	            cities = new String[] { "" };
	        }
	        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
	        mViewCity.setCurrentItem(0);
	        updateAreas();
	    }
	    /**
		 * 地址
		 */
		public void  getPro(){
			cityList = new ArrayList<CityModel>();
			proList = new ArrayList<ProvinceModel>();
			disList=new ArrayList<DistrictModel>();
			// Expects cached JSON with code "0" and data.province_list; each province has a name,
			// an optional key and a city_List. Each city has a name, a key and an area_List of
			// districts with name and key.
			String result=sp.getString("provinceJson");
			if(result != null && !"".equals(result)){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					try {
						JSONObject rep=jsonObject.getJSONObject("data");
						// "data" is read before the code is checked, so a reply without it throws
						// and is ignored like any other parse error.
						if(jsonObject.get("code").equals("0")){

							JSONArray array=rep.getJSONArray("province_list");
							mProvinceDatas=new String[array.length()];
							mProvinceIds=new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj=array.getJSONObject(i);
								mProvinceDatas[i]=obj.getString("name");
								ProvinceModel bean=new ProvinceModel();
								bean.setName(obj.getString("name"));
								if(obj.has("key")){
									mProvinceIds[i] = obj.getString("key");
									bean.setPro_key(obj.getString("key"));
								}
								
								JSONArray ary=obj.getJSONArray("city_List");
								String[] cityNames=new String[ary.length()];
								String[] cityIds = new String[ary.length()];
								for (int j = 0; j < ary.length(); j++) {
									JSONObject cbj=ary.getJSONObject(j);
									JSONArray arys=cbj.getJSONArray("area_List");
									cityNames[j]=cbj.getString("name");
									cityIds[j]=cbj.getString("key");
									CityModel cb=new CityModel();
									cb.setName(cbj.getString("name"));
									cb.setCity_id(cbj.getString("key"));
									cityList.add(cb);
									String[] disNames=new String[arys.length()];
									String[] disIds=new String[arys.length()];
									for (int k = 0; k < arys.length(); k++) {	
										JSONObject abj=arys.getJSONObject(k);
										disNames[k]=abj.getString("name");
										disIds[k] = abj.getString("key");
										DistrictModel model=new DistrictModel();
										model.setName(abj.getString("name"));
										model.setZipcode(abj.getString("key"));
										disList.add(model);
										
									}
									mDistrictDatasMap.put(cbj.getString("name"), disNames);
									mDistrictDatasIdMap.put(cbj.getString("name"),disIds);
									
								}
								mCitisDatasMap.put(obj.getString("name"), cityNames);
								mCitisIdsMap.put(obj.getString("name"), cityIds);
								// Every ProvinceModel receives the same cityList object, which
								// keeps growing and ends up holding the cities of all provinces.
								bean.setCityList(cityList);
								proList.add(bean);
								
								
							}
							mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
							mViewProvince.setVisibleItems(7);
							mViewCity.setVisibleItems(7);
							updateCities();
							
						}
					} catch (Exception e) {
					}					
				} catch (Exception e1) {
				} 
			}	
		}
		
		/**
		 * Reads the cached "workList" JSON, maps data.data_items to name and keyCode, and creates
		 * the work adapter once, swapping its list on later calls.
		 */
		public void getWorkList(){	
			try {
				JSONObject response=new JSONObject(sp.getString("workList").toString());
				if(response!=null){
					JSONObject rep=response.getJSONObject("data");
					workList = new ArrayList<WorkBean>();
					if(response.get("code").equals("0")){
						JSONArray arrays=rep.getJSONArray("data_items");
						
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject obj=arrays.getJSONObject(i);
								WorkBean beens=new WorkBean();
								beens.setName(obj.getString("name"));
								beens.setKeycode(obj.getString("keyCode"));
								workList.add(beens);
							}
							if (workAdapter == null) {
								workAdapter = new WorkAdapter(context,
										workList);
								listView2.setAdapter(workAdapter);
								
							} else {
								workAdapter.list = workList;
								workAdapter.notifyDataSetChanged();
							}
					}else if(response.get("code").equals("1")){
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {}
		 
				 
	}
		
		/**
		 * Same flow as getWorkList, but for the cached "brandList" JSON; note the brand key comes
		 * from "id", not "keyCode".
		 */
		public void getBrandList(){
			try {
				JSONObject response=new JSONObject(sp.getString("brandList").toString());
				if(response!=null){
					JSONObject rep=response.getJSONObject("data");
					brandList = new ArrayList<BrandBean>();
					if(response.get("code").equals("0")){
						JSONArray arrays=rep.getJSONArray("data_items");
						
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject obj=arrays.getJSONObject(i);
								BrandBean beens=new BrandBean();
								beens.setName(obj.getString("name"));
								beens.setKeycode(obj.getString("id"));
								brandList.add(beens);
							}
							if (brandAdapter == null) {
								brandAdapter = new BrandAdapter(context,
										brandList);
								listView1.setAdapter(brandAdapter);
								
							} else {
								brandAdapter.list = brandList;
								brandAdapter.notifyDataSetChanged();
							}
					}else if(response.get("code").equals("1")){
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {}
			
			
			
		}
		
		private TitlePopup.OnItemOnClickListener onitemClicks=new  TitlePopup.OnItemOnClickListener() {
				
				@Override
				public void onItemClick(ActionItem item, int position) {
					// Brand and work type share the select_brank panel, and only one of its lists
					// is visible at a time; flag records which one so clickItems can tell them
					// apart.
					switch(position){
					case 0:
						select_brank.setVisibility(View.GONE);
						select_pro.setVisibility(View.VISIBLE);
						break;
					case 1:
						select_pro.setVisibility(View.GONE);
						listView1.setVisibility(View.VISIBLE);
						listView2.setVisibility(View.GONE);
						select_brank.setVisibility(View.VISIBLE);
						flag="1";
						break;
					case 2:
						select_pro.setVisibility(View.GONE);
						listView1.setVisibility(View.GONE);
						listView2.setVisibility(View.VISIBLE);
						select_brank.setVisibility(View.VISIBLE);
						flag="2";
						break;
					}
					
				}
			};
			AdapterView.OnItemClickListener clickItems=new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// One listener serves both list views, so flag rather than parent decides
					// which list the position indexes.
					if(flag.equals("1")){
						if (brandList!= null) {
							// A brand tap clears the work type and name, highlights the row
							// through adapter.flags and requests at once; the panel stays open
							// until confirm or cancel. Location keys are kept.
							disps = brandList.get(position);
						
							brandAdapter.flags = position;
							brandAdapter.notifyDataSetChanged();
							work_id="";
							serach_name="";
							brand_id=disps.getKeycode();
							brandName=disps.getName();
							getUserRackingList(brand_id, work_id, serach_name);
						
						}
					}else{
						if (workList!= null) {
							// A work-type tap mirrors the brand branch: it clears the brand and
							// name, keeps location, and requests immediately.
							bodys = workList.get(position);
							brand_id="";
							serach_name="";
							work_id=bodys.getKeycode();
							workName=bodys.getName();
							workAdapter.flags = position;
							workAdapter.notifyDataSetChanged();
							getUserRackingList(brand_id,work_id, serach_name);
						}
						
					}
				}
			};
	
}
