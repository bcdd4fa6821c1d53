/*
 * Shows a product page in a JavaScript-enabled web view and lets the user keep the product in a
 * locally stored cart, share it, or submit the whole cart to the server. onCreate reads the intent
 * extras and sets up the views. Unless the "visiable" extra is "1", it also shows how many cart
 * rows are stored. onResume then marks the add button as already added when the product's id is
 * found in DBManager. The add click stores the serialized product, and the cart click posts every
 * stored row before opening GoodsCarActivity. The share_url, title and imageurl fields filled in
 * onCreate are reused by the share click.
 */
package hk.m4s.healthRecords.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsEventCarActivity extends Activity implements
		View.OnClickListener {
	private ProgressWebView webView;
	private MyApplication app;
	private ImageButton back_btn;
	private Button go_shop_car;
	private ImageView shop_btn;
	private TextView msg_number;
	private ImageView share;
	private ProgressDialog progress;
	/**
	 * Filled from the "url", "title" and "image" extras in onCreate; share_url is both the page
	 * loaded in the web view and the link passed to the share call.
	 */
	String share_url = "";
	String title = "";
	String imageurl = "";
	Context context;
	private LinearLayout button_layout;
	
	/**
	 * Read from the "shop_id" extra; used for the cart lookup in onResume when no "been" extra was
	 * passed, and for sharing.
	 */
	String shop_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// When the singleton is not set yet, the Application object is fetched and initialized, so
		// app is non-null before DBManager uses it.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_shop_goods);
		shop_btn = (ImageView) findViewById(R.id.shop_btn);
		share = (ImageView) findViewById(R.id.share);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		go_shop_car = (Button) findViewById(R.id.car_shop);
		webView = (ProgressWebView) findViewById(R.id.webview);
		msg_number = (TextView) findViewById(R.id.msg_number);
		shop_id=getIntent().getStringExtra("shop_id");
		back_btn.setOnClickListener(this);
		button_layout = (LinearLayout) findViewById(R.id.button_layout);
		String vi = getIntent().getStringExtra("visiable");
		context = this;
		// Only the exact value "1" hides the cart controls; any other non-null value leaves their
		// layout visibility as is and skips loading the cart count.
		if (vi != null) {
			if (vi.equals("1")) {
				shop_btn.setVisibility(View.GONE);
				button_layout.setVisibility(View.GONE);
				msg_number.setVisibility(View.GONE);
			} 
		} else {
			msg_number.setVisibility(View.VISIBLE);			
			shop_btn.setVisibility(View.VISIBLE);
			button_layout.setVisibility(View.VISIBLE);
			DBManager db = DBManager.getDBManager(app);
			List<ShopBeen> shopList = db.findBrandAll();
			// The badge shows the number of stored cart rows, e.g. three stored products show "3";
			// an empty cart hides it.
			if (shopList.size() > 0) {
				msg_number.setVisibility(View.VISIBLE);
				msg_number.setText(String.valueOf(shopList.size()));
			} else {
				msg_number.setVisibility(View.GONE);
			}
		}
		shop_btn.setOnClickListener(this);
		go_shop_car.setOnClickListener(this);
		share.setOnClickListener(this);
		Intent intent = getIntent();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		share_url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		imageurl = intent.getStringExtra("image");
		webView.loadUrl(share_url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShopBeen been = (ShopBeen) getIntent().getSerializableExtra("been");
		DBManager db = DBManager.getDBManager(app);
		
		int count;
		// Prefers the id of the serialized "been" extra and falls back to the "shop_id" extra.
		if(been!=null)
		{
			count = db.getBrandCountById(been.getShop_id());
		}
		else
		{
			count = db.getBrandCountById(shop_id);
		}
		if (count > 0) {
			
			go_shop_car
					.setBackgroundResource(R.drawable.btnbg_disable);
			go_shop_car.setText(R.string.added_car);
		} else {
			go_shop_car
					.setBackgroundResource(R.drawable.selector_btnbg_orange);
			go_shop_car
			.setText(R.string.goods_car);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.car_shop:
			// Adding uses the "been" extra, so the stored row is the object the caller passed in.
			ShopBeen been = (ShopBeen) getIntent().getSerializableExtra("been");
			DBManager db = DBManager.getDBManager(app);
			int count = db.getBrandCountById(been.getShop_id());
			// A product already in the database only shows a toast, so no second row is stored;
			// otherwise the button switches to its added look, the row is inserted and the badge
			// is recounted from a fresh full query.
			if (count > 0) {
				Toast.makeText(app, R.string.added_car, Toast.LENGTH_SHORT).show();
			} else {
				go_shop_car
						.setBackgroundResource(R.drawable.btnbg_disable);
				go_shop_car.setText(R.string.added_car);
				db.addBrand(been);
				List<ShopBeen> shopList = db.findBrandAll();
				if (shopList.size() > 0) {
					msg_number.setVisibility(View.VISIBLE);
					msg_number.setText(String.valueOf(shopList.size()));
				} else {
					msg_number.setVisibility(View.GONE);
				}
			}

			break;
		case R.id.shop_btn:
			getEdit(  );		
			break;
		case R.id.share:
			Const.showShare(context, app, "3", share_url, imageurl, title,shop_id);
			break;
		default:
			break;
		}
	}
	/**
	 * 购物车编辑
	 */
	public void getEdit(  ) {
		// Both listeners dismiss this dialog. Any response that arrives, even one with an error
		// code or unparseable JSON, leads on to GoodsCarActivity. A network error leaves the user
		// on this screen.
		progress = ProgressDialog.show(this, null, getString(R.string.prodiss_text));
		String url = "http://img.shop-server.example:20008/server/B10003/shop/cartEdit";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progress != null) {
							progress.dismiss();
						}
						System.out.println(response);
						JSONObject jo;
						try {
							jo = new JSONObject(response);
							jo.optJSONObject("data");
							// A code other than "0" shows the server's info text but does not stop
							// the move to the cart screen below.
							if (!jo.get("code").equals("0")) {
								Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent in = new Intent(GoodsEventCarActivity.this,
								GoodsCarActivity.class);
						
						startActivity(in);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					DBManager db = DBManager.getDBManager(app);
					List<ShopBeen> shopList = db.findBrandAll();
					JSONArray arrs=new JSONArray();
					for(ShopBeen been : shopList)
					{
						// Each cart row becomes a two-element array of id and quantity, with a
						// missing quantity sent as "1"; e.g. a row with id "12" and no count
						// becomes ["12","1"].
						JSONArray arr=new JSONArray();
						arr.put(0, been.getShop_id());
						arr.put(1, been.getNumbers() != null ? been.getNumbers() : "1");
						arrs.put(arr);
					}
					// The array is stored as a string under "cart_info", and that object is itself
					// sent as the jsonText string.
					jsondata.put("cart_info", arrs.toString());
					params.put("device_type",
							"20");
					params.put("jsonText",jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
