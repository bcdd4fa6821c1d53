/*
 * Shows one gift's detail page in a web view and lets the user redeem the gift for points.
 * onCreate starts an asynchronous fetch of the user's remaining points into userScore, reads the
 * gift's score and stock from the launching intent, and loads the detail url. Tapping submit
 * checks stock, then points, then asks for confirmation; submit posts the gift id and closes the
 * screen on success. userScore stays 0 until the points reply arrives, so a tap before then is
 * judged against 0.
 */
package hk.m4s.healthRecords.channel.gift;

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
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends Activity implements View.OnClickListener {
	private ProgressDialog progress;
	private TextView leftView;
	/**
	 * score and left come from intent extras, userScore from the points request; left stays 0 when
	 * its extra is missing or empty, and the click handler treats 0 as out of stock.
	 */
	private int score, left, userScore;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// The points request is sent before the views are bound; its reply arrives later and only
		// sets userScore.
		getUserScore();
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		leftView = (TextView) findViewById(R.id.home_gift_detail_submit);

		Intent intent = getIntent();
		// The score extra must be a numeric string, as parseInt is applied without any check.
		score = Integer.parseInt(intent.getStringExtra("score"));
		if (intent.getStringExtra("left") != null
				&& !intent.getStringExtra("left").equals("")) {
			left = Integer.parseInt(intent.getStringExtra("left"));
			// Zero stock gives the submit control the out-of-stock text and a disabled-looking
			// background.
			if (left == 0) {
				leftView.setText("库存不足");
				leftView.setBackgroundResource(R.drawable.btnbg_disable);
			}
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Every link the page navigates to is loaded inside this same WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(intent.getStringExtra("url"));
	}

	/**
	 * Sets userScore from left_score only when code is "0" and the field exists; otherwise it
	 * keeps its current value, 0 at first.
	 */
	private void getUserScore() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		// The points request carries an empty JSON body.
		map.put("jsonText", new JSONObject().toString());
		RequestManager
				.addRequest(
						new CustomRequest(Method.POST,
								"http://img.healthapp.example:20008/server/B10003/score/getScoreInfo", map,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											System.out.println(response);
											if (response.getString("code")
													.equals("0")&&response.getJSONObject("data").has("left_score")) {
												userScore=Integer.parseInt(response.getJSONObject("data").getString("left_score"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Log.e("HomeGiftActivity",
												response.toString());
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										error.printStackTrace();
									}
								}), "getCode");
	}

	/**
	 * Shows a progress dialog that both the success and error listeners dismiss before anything
	 * else.
	 */
	private void submit() {
		progress = ProgressDialog.show(this, null, "正在提交，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		try {
			map.put("jsonText",
					new JSONObject().put("gift_id", getIntent().getStringExtra("id")).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestManager.addRequest(
				new CustomRequest(Method.POST, "http://img.healthapp.example:20008/server/B10003/gift/convertGift", map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								progress.dismiss();
								try {
									// Only code "0" counts as success and closes the screen; any
									// other code keeps it open with a failure toast.
									if (response.getString("code").equals(
											"0")) {
										Const.showToast(GiftDetailActivity.this, "兑换成功");
										finish();
									}else {
										Const.showToast(GiftDetailActivity.this, "兑换失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Const.showToast(GiftDetailActivity.this, "兑换失败：");
								}
								Log.e("HomeGiftActivity", response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								progress.dismiss();
								error.printStackTrace();
								Const.showToast(GiftDetailActivity.this, "兑换失败：");
							}
						}), "getCode");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.home_gift_detail_submit:
			// Checks run in order, stock first: with score 500 and userScore 300, the points
			// message shows 300, and confirmation is asked only when both checks pass.
			if (left == 0) {
				Const.showToast(this, "库存不足");
			} else if (userScore < score) {
				Const.showToast(this, "积分不够，您的积分仅剩" + userScore);
			}else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您确定要兑换该礼品，消费积分" + score + "？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Redeeming starts only from the positive button; the negative
								// button just closes the dialog.
								submit();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
