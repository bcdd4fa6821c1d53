/*
 * Collects a per-use service fee and then hands the payment to the WeChat or Alipay client. The
 * launching intent supplies an avatar URL, an amount and a user key, and the key is saved to
 * preferences. The user opens a picker, selects a method into payType and confirms. A Volley POST
 * then asks the server to create the task and returns payInfo. The response handler sends it
 * either to Alipay's PayTask on a worker thread, with the outcome posted back through handler, or
 * to the WeChat client as a PayReq. payType is shared by the click handler, the request body and
 * the response branch.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoPayActivity extends Activity implements View.OnClickListener{
	private Context context;
	private String logourl;
	private ImageButton backs;					// 标题栏的返回按钮
	private String moneys;
	private Button btn_ok;
	private ImageView user_head;
	private SpUtil sp;
	private ProgressDialog progress;
	private Button cancleBtn;
	private String im_key;
	private TextView te_business;
	private Button careTeBtn;
	private RelativeLayout select_pay;
	private Button btn_cancle;
	private Button btn_take_wx;
	private Button btn_take_zfb;
	/**
	 * Empty means no method chosen, "0" means WeChat and "1" means Alipay. The confirm check,
	 * getParams and the response branch all read it, so it has to be set before the request is
	 * built.
	 */
	private String payType = "";
	private LinearLayout order_time;
	private InputMethodManager manager;
	public MyApplication app;
	/**
	 * Created on the main thread in onCreate, so posting to it returns Alipay's result to the UI
	 * thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_pay);
		context = this;
		// Falls back to the Application object and initialises it when the singleton has not been
		// set yet.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication)getApplication();
			app.init(this);
		}
		sp = new SpUtil(app);
		handler = new Handler();
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent in = getIntent();
		logourl = in.getStringExtra("logourl");
		moneys = in.getStringExtra("moneys");
		im_key = in.getStringExtra("userId");
		// The key is written under "payim" only when the extra is present, so a missing extra
		// leaves any earlier value in place.
		if (im_key!=null) {
			sp.putVal("payim", im_key);
			sp.commit();
		}
		initView();
	}
	public void initView() {

		backs = (ImageButton) findViewById(R.id.show_backs);
		select_pay = (RelativeLayout) findViewById(R.id.select_pay);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_take_wx = (Button) findViewById(R.id.btn_take_wx);
		btn_take_zfb = (Button) findViewById(R.id.btn_take_zfb);
		user_head = (ImageView) findViewById(R.id.iv_userhead);
		cancleBtn = (Button) findViewById(R.id.pay_cancle);
		te_business = (TextView) findViewById(R.id.pay_moneys);
		careTeBtn = (Button) findViewById(R.id.go_pay);
		backs.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_take_wx.setOnClickListener(this);
		btn_take_zfb.setOnClickListener(this);
		careTeBtn.setOnClickListener(this);
		// Without a URL the ImageView keeps whatever the layout gives it; with one, the
		// placeholder shows until Picasso loads the image.
		if (logourl!=null) {
			Picasso.with(context).load(logourl).placeholder(R.drawable.user_avatar_big).into(user_head);
		}
		// The amount is inserted as received, with no formatting or check.
		te_business.setText("请先支付"+moneys+"元/次的服务费用");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.btn_ok:
			// Confirm does nothing but prompt until a method is picked; otherwise it hides the
			// picker and starts the request.
			if (payType.equals("")) {
				Const.showToast(context, "请选择支付方式");
			}else {
				select_pay.setVisibility(View.GONE);
				showLonging();
			}
			break;
		case R.id.btn_cancle:
			// Cancelling clears the choice, so the next confirm needs a fresh pick. The button
			// colours are left as they were.
			payType = "";
			select_pay.setVisibility(View.GONE);
			break;
		case R.id.go_pay:
			// 选择是支付宝还是微信

			select_pay.setVisibility(View.VISIBLE);
			break;
		case R.id.pay_cancle:
			finish();
			break;
		case R.id.btn_take_wx:
			// The chosen button turns dark and the other goes grey, which is the only visual sign
			// of the selection.
			payType = "0";
			btn_take_zfb.setTextColor(Color.parseColor("#777777"));
			btn_take_wx.setTextColor(Color.parseColor("#020203"));
			break;
		case R.id.btn_take_zfb:
			payType = "1";
			btn_take_zfb.setTextColor(Color.parseColor("#020203"));
			btn_take_wx.setTextColor(Color.parseColor("#777777"));
			break;
		default:
			break;
		}
	}
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {

		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void showLonging() {

		// Reuses one dialog across repeated confirms instead of creating a new one each time.
		if (progress == null) {
			progress = ProgressDialog.show(GoPayActivity.this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getCarOnlineCreateTask();

	}
	public void getCarOnlineCreateTask() {

		String url = Const.PATH + "CarPhoneByData/carOnlineCreateTask";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				// The dialog is dismissed before parsing, so it closes whatever the response
				// holds.
				if (progress != null)
					progress.dismiss();
				if (response!=null) {
					try {
						JSONObject rep = new JSONObject(response);
						System.out.println(response);
						// A "code" of "0" means the task was created. data.payInfo is then used as
						// a raw order string for Alipay or parsed as a JSON object for WeChat.
						if(rep.getString("code").equals("0")){
							final String payInfo = rep.getJSONObject("data").getString("payInfo");
							// 阿里支付
							if (payType.equals("1")) {
								// 启动支付流程
								Thread payThread = new Thread(new Runnable() {
									public void run() {
										PayTask alipay = new PayTask(GoPayActivity.this);
										final String result = alipay.pay(payInfo);
										handler.post(new Runnable() {
											public void run() {
												PayResult payResult = new PayResult(result);
												String resultStatus = payResult.getResultStatus();
												// The code treats "9000" as paid and opens
												// ChatServiceActivity with the same userId and state
												// "0". "8000" is shown as pending and leaves this
												// screen open, and any other status is reported as a
												// failure.
												if (TextUtils.equals(resultStatus, "9000")) {
													Const.showToast(GoPayActivity.this, "支付成功");
													Intent in = new Intent(context, ChatServiceActivity.class);
													in.putExtra("userId", im_key);
													in.putExtra("state", "0");
													startActivity(in);
													finish();
												} else if (TextUtils.equals(resultStatus, "8000")) {

													Const.showToast(GoPayActivity.this, "支付结果确认中");

												} else {
													Const.showToast(GoPayActivity.this, "支付失败");

												}
											}
										});
									}
								});
								payThread.start();
							}else if (payType.equals("0")) {
								// 微信支付
								JSONObject payInfoObj = new JSONObject(payInfo);
								PayReq req = new PayReq();
								req.appId			= payInfoObj.getString("appid");
								// The appid is stored in the application's preferences before the
								// request is sent.
								app.sp.edit().putString("appid", req.appId).apply();
								req.partnerId		= payInfoObj.getString("partnerid");
								req.prepayId		= payInfoObj.getString("prepayid");
								req.packageValue	= payInfoObj.getString("package");
								req.nonceStr		= payInfoObj.getString("noncestr");
								req.timeStamp		= payInfoObj.getString("timestamp");
								req.sign			= payInfoObj.getString("sign");



								// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
								IWXAPI msgApi = WXAPIFactory.createWXAPI(GoPayActivity.this,null);
								// Sends the request only when the WeChat client is installed and
								// supports the API. Otherwise the user gets a toast and the
								// activity stays open.
								if(!msgApi.isWXAppInstalled()){
									Const.showToast(GoPayActivity.this, "微信客户端未安装");
								}else if(!msgApi.isWXAppSupportAPI()){
									Const.showToast(GoPayActivity.this, "微信客户端版本不支持");
								}else {
									msgApi.registerApp(payInfoObj.getString("appid"));    //注册到微信
									msgApi.sendReq(req);
									// Records "goPay" = "0" and closes at once. The payment
									// outcome is not handled in this activity.
									sp.putVal("goPay", "0");
									sp.commit();
									finish();
								}
							}
						}else {
							// A non-"0" code shows the server's "info" text and closes the screen.
							Const.showToast(GoPayActivity.this, "提交失败："+rep.getString("info"));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Const.showToast(GoPayActivity.this, "提交失败："+e1);
						finish();
					}
					Log.e("OrderActivity", response.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures keep the activity open, so the user can press pay again.
				if (progress != null)
					progress.dismiss();
				Const.showToast(GoPayActivity.this, "提交失败："+error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone",null));
					jsondata.put("userInfoKey", im_key);
					jsondata.put("payType", payType);
					jsondata.put("moneyNum", moneys);
					params.put("jsonText", jsondata.toString());
					System.out.println(jsondata);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// 超时重连机制
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		// Volley delivers both listeners on the main thread, which lets them touch views and the
		// dialog directly.
		MyVolley.getRequestQueue().add(postRequest);
	}

}
