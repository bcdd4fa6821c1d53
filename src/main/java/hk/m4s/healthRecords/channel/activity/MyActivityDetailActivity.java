/*
 * Shows the detail page of one activity: a web view of its page plus a join action whose server
 * path and label depend on a numeric type. The fields arrive in one of two ways. Normally they
 * come from an extras bundle set by the launching screen. When the screen is opened from a push,
 * getDetail posts for them and fills the same fields in its response callback. Both paths set
 * apiName and buttonLabel from the type and may add a row of plugin buttons that open other
 * screens by plugin name. A confirmed join calls submit(), which checks the validity date and
 * posts to the chosen path; a type-3 success flips isJoin and relabels the join controls.
 */
package hk.m4s.healthRecords.channel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.SelectUserActivity;
import hk.m4s.healthRecords.channel.insurance.InsuranceActivity;
import hk.m4s.healthRecords.channel.photoview.PhotoActivity;
import hk.m4s.healthRecords.channel.product.ProduceActivity;
import hk.m4s.healthRecords.channel.repair.OrderRepairActivity;
import hk.m4s.healthRecords.channel.sos.SOSActivity;
import hk.m4s.healthRecords.channel.usedcar.UsedCarActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles clicks for the back, share and submit views, choosing the action by view id in
 * onClick.
 */
public class MyActivityDetailActivity extends Activity implements
		View.OnClickListener {
	private MyApplication app;
	/**
	 * apiName is a path appended to the server base in submit(); buttonLabel feeds the join text,
	 * the confirmation prompt and the result toasts; time is a yyyy-MM-dd date checked before
	 * submitting; buttons holds a JSON object with a "buttons" array.
	 */
	private String id, apiName, shareUrl, buttonLabel, time, title, buttons, imgUrl;
	private int type; // 1:领取；2:支付；3:报名
	/**
	 * Only consulted for type 3, where it picks both the label and the action value sent. It is
	 * inverted after each successful submit.
	 */
	private boolean isJoin;
	private TextView tvJoin;
	/**
	 * Created when a submit starts and dismissed in both the success and error listeners of that
	 * request.
	 */
	private ProgressDialog progress;

	private LinearLayout lineartLayout;
	/**
	 * Plugin names kept in the same order as the dynamically added buttons, so a button's index,
	 * which is also its id, finds its plugin name here.
	 */
	private List<String> lists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		// Horizontal, so the added buttons with weight 1.0 sit side by side and split the row's
		// width equally.
		lineartLayout = (LinearLayout) findViewById(R.id.lineartLayout);
		lineartLayout.setOrientation(LinearLayout.HORIZONTAL);
		tvJoin = (TextView) findViewById(R.id.home_activity_detail_submit);
		// When the application singleton is not yet set, the application object is taken from the
		// context and initialised here.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// For a push the fields are not in the intent yet; getDetail fetches them and builds the
		// buttons and web view in its callback, so nothing below runs on that path.
		if (getIntent().getBooleanExtra("push", false)) {
			getDetail();
		} else {
			Bundle bundle = getIntent().getBundleExtra("keys");
			id = bundle.getString("id");
			// The type arrives as a string extra; Integer.parseInt throws NumberFormatException if
			// it is null or not numeric.
			type = Integer.parseInt(bundle.getString("type"));
			isJoin = bundle.getBoolean("join");
			time = bundle.getString("time");
			title = bundle.getString("name");
			shareUrl = bundle.getString("url");
			imgUrl=bundle.getString("img_url");
			buttons = bundle.getString("buttons");
			// Chooses among three layouts. A non-empty "buttons" array gives a row of buttons plus
			// an appended join button, with tvJoin hidden. An empty array or no buttons string
			// gives only tvJoin.
			if(buttons!=null){	
				try {
					JSONObject obj = new JSONObject(buttons);
					JSONArray buttonss = new JSONArray();
					buttonss = obj.getJSONArray("buttons");
					if (buttonss.length() > 0) {
						lineartLayout.setVisibility(View.VISIBLE);
						tvJoin.setVisibility(View.GONE);
						lists = new ArrayList<String>();
						// Width MATCH_PARENT with weight 1.0 makes each button take an equal
						// share; with three entries each gets about a third of the row, less the
						// 10-unit side margins.
						LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						lp1.setMargins(10, 0, 10, 10);
						// A synthetic entry is appended after the server's buttons, so the join
						// action is always the last button. Its plugin_name "baodao" is what the
						// click handler matches to show the confirmation dialog.
						JSONObject ob = new JSONObject();
						ob.put("plugin_name", "baodao");
						switch (type) {
						case 1:
							apiName = "/activity/joinGetActivity";
							buttonLabel = "领取";
							break;
						case 2:
							apiName = "/activity/joinPayActivity";
							buttonLabel = "支付";
							break;
						case 3:
							apiName = "/activity/joinSignUpActivity";
							if (isJoin) {
								buttonLabel = "取消报名";
							} else {
								buttonLabel = "报名";
							}
							break;
						case 4:
							apiName = "/activity/joinGetActivity";
							buttonLabel = "关爱";
							break;
						}
						ob.put("button_name", "我要" + buttonLabel);
						buttonss.put(ob);
						// Runs over the server's entries plus the appended join entry, so lists
						// ends up one longer than the original array.
						for (int i = 0; i < buttonss.length(); i++) {
							final JSONObject datas = buttonss.getJSONObject(i);
							Button b = new Button(app);
							lists.add(datas.getString("plugin_name"));
							b.setText(datas.getString("button_name"));
							b.setTextSize(16);
							b.setBackgroundResource(R.drawable.selector_btnbg_orange);
							b.setLayoutParams(lp1);
							// The id is set to the loop index so the click handler can read it
							// back with getId and index into lists.
							b.setTag(i);
							b.setId(i);
							lineartLayout.addView(b);
							b.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Known plugin names start the matching screen and finish this
									// one; "baodao" instead asks for confirmation and keeps this
									// screen; any other name does nothing.
									int j = v.getId();
									if (lists.get(j).toString()
											.equals("M4S_ChatView")) {
										Intent chatIntent = new Intent(
												MyActivityDetailActivity.this,
												SelectUserActivity.class);
										startActivity(chatIntent);
										finish();
									} else if (lists.get(j).toString()
											.equals("M4S_OrderRepairView")) {
										Intent chatIntent = new Intent(
												MyActivityDetailActivity.this,
												OrderRepairActivity.class);
										startActivity(chatIntent);
										finish();
									} else if (lists.get(j).toString()
											.equals("M4S_RescueView")) {
										Intent chatIntent = new Intent(
												MyActivityDetailActivity.this,
												SOSActivity.class);
										startActivity(chatIntent);
										finish();
									} else if (lists.get(j).toString()
											.equals("baodao")) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												MyActivityDetailActivity.this);
										// Reads buttonLabel when clicked, so after a type-3 toggle
										// the prompt names the new action.
										builder.setMessage("您确定要"
												+ buttonLabel + "吗？");
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														submit();
													}
												});
										builder.setNegativeButton("取消", null);
										builder.create().show();
									} else if (lists.get(j).toString()
											.equals("M4S_InsuranceView")) {
										Intent chatIntent = new Intent(
												MyActivityDetailActivity.this,
												InsuranceActivity.class);
										startActivity(chatIntent);
										finish();
									} else if (lists.get(j).toString()
											.equals("M4S_PhotoView")) {
										Intent chatIntent = new Intent(
												MyActivityDetailActivity.this,
												PhotoActivity.class);
										startActivity(chatIntent);
										finish();
									} else if (lists.get(j).toString()
											.equals("M4S_ProductView")) {
										Intent chatIntent = new Intent(
												MyActivityDetailActivity.this,
												ProduceActivity.class);
										startActivity(chatIntent);
										finish();
									} else if (lists.get(j).toString()
											.equals("M4S_UsedCarView")) {
										Intent chatIntent = new Intent(
												MyActivityDetailActivity.this,
												UsedCarActivity.class);
										startActivity(chatIntent);
										finish();
									}
								}
							});
						}
					} else {
						// The server sent an empty button list, so only the single join text view
						// is shown.
						lineartLayout.setVisibility(View.GONE);
						switch (type) {
						case 1:
							apiName = "/activity/joinGetActivity";
							buttonLabel = "领取";
							tvJoin.setVisibility(View.VISIBLE);
							break;
						case 2:
							apiName = "/activity/joinPayActivity";
							buttonLabel = "支付";
							tvJoin.setVisibility(View.VISIBLE);
							break;
						case 3:
							apiName = "/activity/joinSignUpActivity";
							if (isJoin) {
								buttonLabel = "取消报名";
							} else {
								buttonLabel = "报名";
							}
							tvJoin.setVisibility(View.VISIBLE);
							break;
						case 4:
							apiName = "/activity/joinGetActivity";
							buttonLabel = "关爱";
							tvJoin.setVisibility(View.VISIBLE);
							break;
						}
						tvJoin.setText("我要" + buttonLabel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				lineartLayout.setVisibility(View.GONE);
				tvJoin = (TextView) findViewById(R.id.home_activity_detail_submit);
				switch (type) {
				case 1:
					apiName = "/activity/joinGetActivity";
					buttonLabel = "领取";
					tvJoin.setVisibility(View.VISIBLE);
					break;
				case 2:
					apiName = "/activity/joinPayActivity";
					buttonLabel = "支付";
					tvJoin.setVisibility(View.VISIBLE);
					break;
				case 3:
					apiName = "/activity/joinSignUpActivity";
					if (isJoin) {
						buttonLabel = "取消报名";
					} else {
						buttonLabel = "报名";
					}
					tvJoin.setVisibility(View.VISIBLE);
					break;
				case 4:
					apiName = "/activity/joinGetActivity";
					buttonLabel = "关爱";
					tvJoin.setVisibility(View.VISIBLE);
					break;
				}
				tvJoin.setText("我要" + buttonLabel);
			}	
			ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			// Returning true after loading the URL here keeps link navigation inside this web view
			// instead of handing it to another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(shareUrl);
		}
	}

	/**
	 * Posts the push's info_id and plugin_name, along with the device type and stored token. A
	 * code of "0" fills the same fields onCreate reads from the bundle and builds the page. Any
	 * other code shows the server's info message and closes the screen, as do a JSON parsing
	 * failure and a network error.
	 */
	private void getDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		try {
			Intent i = getIntent();
			map.put("jsonText",
					new JSONObject()
							.put("info_id", i.getStringExtra("info_id"))
							.put("plugin_name", i.getStringExtra("plugin_name"))
							.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CustomRequest request = new CustomRequest(Request.Method.POST,
				"http://img.server.example:20008/server/B10003/push/pushPosition", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("code").equals("0")) {
								JSONObject data = response.getJSONObject("data");
								// The id comes from the intent extra, not from the response data.
								id = getIntent().getStringExtra("info_id");
								type = Integer.parseInt(data.getString("type"));
								// Only the exact string "1" counts as joined; any other value
								// means not joined.
								isJoin = data.getString("is_join").equals("1");
								time = data.getString("vaild_time");
								title = data.getString("title");
								shareUrl = data.getString("url");
								// image_url is optional; without it imgUrl stays null and that
								// null is what the share action receives.
								if (data.has("image_url")) {
									imgUrl = data.getString("image_url");
								}
								// Unlike the bundle path, no "baodao" button is appended here, so
								// the join action stays on tvJoin, which the switch below makes
								// visible for types 1 to 4.
								if (data.has("custom_button_list")) {
									JSONArray arr = data
											.getJSONArray("custom_button_list");
									lists = new ArrayList<String>();
									lineartLayout.setVisibility(View.VISIBLE);
									for (int i = 0; i < arr.length(); i++) {
										final JSONObject datas = arr
												.getJSONObject(i);
										// Height here is WRAP_CONTENT with vertical margins,
										// whereas the bundle path fills the row height with side
										// margins.
										LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
										lp1.setMargins(0, 10, 0, 10);
										Button b = new Button(app);
										lists.add(datas
												.getString("plugin_name"));
										b.setText(datas
												.getString("button_name"));
										b.setBackgroundResource(R.drawable.selector_btnbg_orange);
										b.setLayoutParams(lp1);
										b.setTag(i);
										b.setId(i);
										lineartLayout.addView(b);
										b.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												int j = v.getId();
												if (lists.get(j).toString()
														.equals("M4S_ChatView")) {
													Intent chatIntent = new Intent(
															MyActivityDetailActivity.this,
															SelectUserActivity.class);
													startActivity(chatIntent);
													finish();
												} else if (lists.get(j)
														.toString()
														.equals("M4S_OrderRepairView")) {
													Intent chatIntent = new Intent(
															MyActivityDetailActivity.this,
															OrderRepairActivity.class);
													startActivity(chatIntent);
													finish();
												} else if (lists.get(j)
														.toString()
														.equals("M4S_RescueView")) {
													Intent chatIntent = new Intent(
															MyActivityDetailActivity.this,
															SOSActivity.class);
													startActivity(chatIntent);
													finish();
												} else if (lists.get(j)
														.toString()
														.equals("M4S_InsuranceView")) {
													Intent chatIntent = new Intent(
															MyActivityDetailActivity.this,
															InsuranceActivity.class);
													startActivity(chatIntent);
													finish();
												} else if (lists.get(j)
														.toString()
														.equals("M4S_PhotoView")) {
													Intent chatIntent = new Intent(
															MyActivityDetailActivity.this,
															PhotoActivity.class);
													startActivity(chatIntent);
													finish();
												} else if (lists.get(j)
														.toString()
														.equals("M4S_ProductView")) {
													Intent chatIntent = new Intent(
															MyActivityDetailActivity.this,
															ProduceActivity.class);
													startActivity(chatIntent);
													finish();
												} else if (lists.get(j)
														.toString()
														.equals("M4S_UsedCarView")) {
													Intent chatIntent = new Intent(
															MyActivityDetailActivity.this,
															UsedCarActivity.class);
													startActivity(chatIntent);
													finish();
												}
											}
										});
									}
								}
								// Mirrors the bundle path's switch: the type picks the endpoint
								// and label for the single join text view.
								tvJoin = (TextView) findViewById(R.id.home_activity_detail_submit);
								switch (type) {
								case 1:
									apiName = "/activity/joinGetActivity";
									buttonLabel = "领取";
									tvJoin.setVisibility(View.VISIBLE);
									break;
								case 2:
									apiName = "/activity/joinPayActivity";
									buttonLabel = "支付";
									tvJoin.setVisibility(View.VISIBLE);
									break;
								case 3:
									apiName = "/activity/joinSignUpActivity";
									if (isJoin) {
										buttonLabel = "取消报名";
									} else {
										buttonLabel = "报名";
									}
									tvJoin.setVisibility(View.VISIBLE);
									break;
								case 4:
									apiName = "/activity/joinGetActivity";
									buttonLabel = "关爱";
									tvJoin.setVisibility(View.VISIBLE);
									break;
								}
								tvJoin.setText("我要" + buttonLabel);
								ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
								webView.getSettings().setJavaScriptEnabled(true);
								webView.setWebViewClient(new WebViewClient() {
									@Override
									public boolean shouldOverrideUrlLoading(
											WebView view, String url) {
										view.loadUrl(url);
										return true;
									}
								});
								webView.loadUrl(shareUrl);
							} else {
								Const.showToast(MyActivityDetailActivity.this,
										response.getString("info"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Const.showToast(MyActivityDetailActivity.this,
									"加载失败：" + e.getMessage());
							finish();
						}
						// Logged after either branch, including after finish() has been called.
						Log.e("HomeActivityDetailActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						finish();
					}
				});
		// This request and the one in submit() are both queued under the tag "getCode".
		RequestManager.addRequest(request, "getCode");
	}

	/**
	 * Rejects expired activities locally, then posts the activity id, plus an action for type 3,
	 * to the path in apiName. Results are reported by toast, or, for a payment, by opening the
	 * order screen.
	 */
	private void submit() {
		// The valid date counts as a whole day: one day is added to midnight of the parsed date,
		// and submission stops when the current time is at or after that point. For a date D, any
		// moment during D passes and midnight starting D+1 fails.
		if (time != null && !time.trim().equals("")) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			try {
				Date validTime = format.parse(time);
				Date now = new Date();
				Calendar endOfValidDay = Calendar.getInstance();
				endOfValidDay.setTime(validTime);
				endOfValidDay.add(Calendar.DAY_OF_MONTH, 1);
				if (!now.before(endOfValidDay.getTime())) {
					Const.showToast(this, "活动已过期");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Shown before the request is queued; both listeners dismiss it.
		progress = ProgressDialog.show(this, null, "正在提交，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject text = new JSONObject();
		try {
			text.put("activity_id", id);
			// Only type 3 sends an action: "0" when already joined, to cancel, and "1" otherwise,
			// to sign up.
			if (type == 3) {
				if (isJoin) {
					text.put("action", "0");
				} else {
					text.put("action", "1");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("jsonText", text.toString());
		// The endpoint is the shared server base with apiName appended, so apiName must already be
		// set by the type switch.
		CustomRequest request = new CustomRequest(Request.Method.POST,
				"http://img.server.example:20008/server/B10003" + apiName, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						try {
							if (response.getString("code").equals("0")) {
								// A successful payment-type submit opens OrderActivity with the
								// goods id, name, price and max count from the response, all
								// passed as strings. This screen stays open.
								if (type == 2) {
									JSONObject data = response
											.getJSONObject("data");
									Intent intent = new Intent(
											MyActivityDetailActivity.this,
											OrderActivity.class);
									intent.putExtra("id",
											data.getString("goods_id"));
									intent.putExtra("name",
											data.getString("goods_name"));
									intent.putExtra("price",
											data.getString("goods_price"));
									intent.putExtra("max",
											data.getString("max_count"));
									startActivity(intent);
								} else {
									Const.showToast(MyActivityDetailActivity.this, buttonLabel + "成功");
									if (type == 3) {
										// Inverted so the next submit sends the opposite action
										// and the labels offer the opposite choice.
										isJoin = !isJoin;
										if (isJoin) {
											buttonLabel = "取消报名";
										} else {
											buttonLabel = "报名";
										}
										tvJoin.setText("我要" + buttonLabel);
										// The join button's child index equals the index of
										// "baodao" in lists because names and buttons were added
										// in the same order. On the push path lists has no
										// "baodao", so only tvJoin is relabelled.
										if (lists != null && lists.contains("baodao"))
											((Button) lineartLayout.getChildAt(lists.indexOf("baodao"))).setText("我要" + buttonLabel);
									}
								}
							} else {
								Const.showToast(MyActivityDetailActivity.this,
										response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Const.showToast(MyActivityDetailActivity.this,
									buttonLabel + "失败：" + e.getMessage());
						}
						Log.e("HomeGiftActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The dialog is dismissed before the failure toast so the message is not
						// hidden behind it.
						progress.dismiss();
						error.printStackTrace();
						Const.showToast(MyActivityDetailActivity.this,
								buttonLabel + "失败：" + error.getMessage());
					}
				});
		RequestManager.addRequest(request, "getCode");
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			// Appends comid and type=share parameters with '&' to the page address, then passes
			// that address with the image, title and id to Const.showShare.
			final String url = shareUrl + "&comid=" + "B10003" + "&type=share";
			Log.e("分享活动url:", url);
			Const.showShare(this, app, "0", url, imgUrl, title, id);
			break;
		case R.id.home_activity_detail_submit:
			// submit() runs only if the positive button is chosen; the negative button just closes
			// the dialog.
			builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定要" + buttonLabel + "吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submit();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
