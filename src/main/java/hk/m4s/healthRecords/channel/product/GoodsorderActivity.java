/*
 * A checkout screen for the GoodsBeen list passed in the "list" extra. It shows the items and
 * their grand total, lets the user pick Alipay or WeChat Pay, submits the order and starts the
 * chosen payment. selectIndex holds the choice (0 none, 1 Alipay, 2 WeChat); it is both sent to
 * the server as the payment type and used to route the returned payinfo. The Alipay path runs
 * PayTask on a worker thread and posts the result back through handler, removing the items from
 * the local cart only on success. The WeChat path builds a PayReq from the payinfo JSON and hands
 * it to the WeChat client.
 */
package hk.m4s.healthRecords.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.view.util.InnerListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsorderActivity extends Activity implements View.OnClickListener {
	private InnerListView listview;
	Context context;
	private MyApplication app;
	private String name;
	private String id;
	private GoodsOrderItemAdapter adapter;
	private ImageButton back_btn;
	private ProgressDialog progress;
	private List<GoodsBeen> list;
	private TextView total;
	private int maxCount;
	private double price;
	SpUtil sp;
	private Handler handler;
	private RelativeLayout rlZfb, rlWx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a new instance app is still null here, so the Application is fetched and initialized
		// before SpUtil and the phone lookup use it.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp = new SpUtil(app);
		handler = new Handler();
		context = this;
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		setContentView(R.layout.activity_goods_order);
		TextView home_order_tel = (TextView) findViewById(R.id.home_order_tel);
		// Shows the stored "phone" preference, or an empty string when none is saved.
		home_order_tel.setText(app.sp.getString("phone", ""));
		listview = (InnerListView) findViewById(R.id.oder_listview);
		total = (TextView) findViewById(R.id.total);
		rlZfb = (RelativeLayout) findViewById(R.id.home_order_zfb);
		rlWx = (RelativeLayout) findViewById(R.id.home_order_wx);
		initdata();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Stays 0 until a payment row is tapped, and submission is refused while it is 0.
	 */
	private int selectIndex = 0;// 支付类型标记
	private int selectCount = 1;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.home_order_zfb:
			// Tapping the row that is already selected does nothing; otherwise the chosen row gets
			// the pressed background and the other row the normal one.
			if (selectIndex != 1) {
				selectIndex = 1;
				rlZfb.setBackgroundResource(R.drawable.list_press_bg1);
				rlWx.setBackgroundResource(R.drawable.list_press_bg);
			}
			break;
		case R.id.home_order_wx:
			if (selectIndex != 2) {
				selectIndex = 2;
				rlZfb.setBackgroundResource(R.drawable.list_press_bg);
				rlWx.setBackgroundResource(R.drawable.list_press_bg1);
			}
			break;
		case R.id.home_order_order:
			if (selectIndex == 0) {
				Const.showToast(this, "请选择支付方式");
				return;
			}
			String value = "";
			// Joins the goods ids with "-", e.g. ids "5" and "9" give "5-9", and saves the result
			// under "goods" before the request is sent.
			for (int i = 0; i < list.size(); i++) {
				String names = list.get(i).getGoods_id();
				if (i == 0) {
					value = names;
				} else {
					value = value + "-" + names;
				}
			}
			System.out.println(value);
			sp.putVal("goods", value);
			sp.commit();
			// Final so that getParams in the anonymous request can read it; each entry holds
			// goods_id and goods_count.
			final JSONArray arr = new JSONArray();
			for (GoodsBeen been : list) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("goods_id", been.getGoods_id());
					obj.put("goods_count", been.getGoods_count());
					arr.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			progress = ProgressDialog.show(this, null, "正在提交，请稍候...");
			String url = "http://img.shop-server.example:20008/server/B10003/pay/submitOrderList";
			StringRequest postRequest = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							progress.dismiss();
							try {
								JSONObject res = new JSONObject(response);
								// Only code "0" leads on to payment; any other code, or a response
								// that fails to parse, shows the failure and closes the screen.
								if (res.getString("code").equals("0")) {
									final String payInfo = res.getJSONObject(
											"data").getString("payinfo");

									if (selectIndex == 1) {
										/*** 支付宝支付 ***/
										Runnable payRunnable = new Runnable() {

											@Override
											public void run() {
												// 构造PayTask 对象
												 PayTask alipay = new
												 PayTask(GoodsorderActivity.this);
												 // 调用支付接口，获取支付结果
												 final String result = alipay.pay(payInfo);
												
												 // Posting to handler, which onCreate creates on the
												 // main thread, moves the toast, database deletion
												 // and finish back to the UI thread.
												 handler.post(new Runnable() {
													
													@Override
													public void run() {
														PayResult payResult = new PayResult(result);
														String resultStatus = payResult.getResultStatus();
														// 判断resultStatus 为"9000"则代表支付成功
														if (TextUtils.equals(resultStatus, "9000")) {
															// Only a confirmed payment removes the ordered goods
															// from the cart and closes the screen; "8000" and
															// other statuses leave it open.
															deleteDao();
															Const.showToast(GoodsorderActivity.this,"支付成功");
															finish();															
														} else {
															// "8000"代表支付结果确认中，其余代表支付失败
															if (TextUtils.equals(resultStatus, "8000")) {
																Const.showToast(GoodsorderActivity.this,"支付结果确认中");
															} else {
																Const.showToast(GoodsorderActivity.this,"支付失败");
															}
														}
													}
												});
											}
										};
										// PayTask.pay waits for the payment to finish, so it runs
										// on a new thread instead of the main thread.
										Thread payThread = new Thread(payRunnable);
										payThread.start();

									} else if (selectIndex == 2) {
										// For WeChat the payinfo string is itself JSON carrying
										// the signed request fields; the appid is also saved in
										// preferences.
										JSONObject obj = new JSONObject(
												payInfo);
										PayReq req = new PayReq();
										req.appId = obj.getString("appid");
										app.sp.edit().putString("appid",req.appId).apply();
										req.partnerId = obj
												.getString("partnerid");
										req.prepayId = obj.getString("prepayid");
										req.packageValue = obj
												.getString("package");
										req.nonceStr = obj
												.getString("noncestr");
										req.timeStamp = obj
												.getString("timestamp");
										req.sign = obj.getString("sign");
										IWXAPI msgApi = WXAPIFactory
												.createWXAPI(
														GoodsorderActivity.this,
														null);
										// The screen closes only after the request is sent; when
										// the client is missing or too old, a toast is shown and
										// the user stays to choose again.
										if (!msgApi.isWXAppInstalled()) {
											Const.showToast(GoodsorderActivity.this,"微信客户端未安装");
										} else if (!msgApi.isWXAppSupportAPI()) {
											Const.showToast(GoodsorderActivity.this,"微信客户端版本不支持");
										} else {
											msgApi.registerApp(obj.getString("appid"));
											msgApi.sendReq(req);
											finish();
										}
									}
								} else {
									Const.showToast(GoodsorderActivity.this,"提交失败："
											+ res.getString("info"));
									finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Const.showToast(GoodsorderActivity.this,"提交失败："
										+ e.toString());
								finish();
							}
							Log.e("OrderActivity", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure only dismisses the dialog, so the user stays on
							// the screen and can submit again.
							if (progress != null) {
								progress.dismiss();
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// The later put replaces jsonText, so the sent value holds goods_list,
					// goods_source "1" and payment as selectIndex minus one (Alipay "0", WeChat
					// "1").
					Map<String, String> params = new HashMap<>();
					try {
						JSONObject jsondata = new JSONObject();
						params.put("token",
								app.sp.getString("token", null));
						params.put("device_type", Const.DEVICE_TYPE);
						params.put("jsonText", jsondata.toString());
						try {
							params.put(
									"jsonText",
									new JSONObject()
											.put("goods_list", arr)
											.put("payment",
													String.valueOf(selectIndex - 1))
											.put("goods_source", "1")
											.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return params;
				}

			};
			postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
					Const.ORDER, Const.ORDER_TIME));
			MyVolley.getRequestQueue().add(postRequest);

			break;
		default:
			break;
		}
	}

	/**
	 * Loads the "list" extra, creates the adapter on the first call or refreshes it afterwards,
	 * then sums quantity times price. For example, 2 items at 3.5 plus 1 at 1.25 gives 8.25, shown
	 * as "总价:8.25".
	 */
	void initdata() {
		list = (List<GoodsBeen>) getIntent().getSerializableExtra("list");
		if (adapter == null) {
			adapter = new GoodsOrderItemAdapter(context, list, total);
			listview.setAdapter(adapter);
		} else {
			adapter.list = list;
			adapter.notifyDataSetChanged();
		}
		Double counts = 0.0;
		for (GoodsBeen been : list) {
			counts = counts
					+ Integer.parseInt(been.getGoods_count())
					* Double.parseDouble(been.getMoneys());
		}
		total.setText("总价:" + roundDouble(counts, 2));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Deletes each ordered item from the cart database by its goods id; it is called only after
	 * Alipay reports success.
	 */
	void deleteDao() {
		DBManager db = DBManager.getDBManager(app);
		for (GoodsBeen been : list) {
			db.deleteBrandById(been.getGoods_id());
		}
	}
	/**
	 * The same half-up rounding as the adapter's helper, used here for the grand total.
	 */
	public static Double roundDouble(double val, int precision) {  
	        Double ret = null;  
	        try {  
	            double factor = Math.pow(10, precision);  
	            ret = Math.floor(val * factor + 0.5) / factor;  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        return ret;  
	    } 
}
