/*
 * Displays a web page whose URL, title and toolbar visibility all come from the application's
 * shared preferences (`app.sp`). `onCreate` makes sure the application is initialised and turns
 * each optional bar on only when its preference flag is "1". It then loads the stored URL, keeping
 * it in a field so the home button can return to it. `onClick` maps the bar buttons onto `finish`
 * and the `WebView`'s own history, reload and load calls.
 */
package hk.m4s.healthRecords.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;

public class AgreementActivity extends Activity implements View.OnClickListener {
	/**
	 * Application object whose `sp` preferences supply every setting this screen reads.
	 */
	private MyApplication app;
	private ProgressWebView webView;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no instance exists yet, the application is taken from the context and `init` is run
		// before `sp` is read below.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_agreement);

		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		// Followed links load in this same view instead of leaving for an external browser;
		// returning true marks the navigation as handled.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理，不需要再广播
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);// 支持js

		// 上方标题栏
		RelativeLayout top = (RelativeLayout) findViewById(R.id.web_top);
		// The title bar shows only when the flag is exactly "1"; the back arrow gets its listener
		// only in that case.
		if (app.sp.getString("agreement_url_top", "0").equals("1")) {
			TextView title = (TextView) findViewById(R.id.web_title);
			title.setText(app.sp.getString("agreement_url_title", ""));
			ImageView back = (ImageView) findViewById(R.id.web_back);
			back.setOnClickListener(this);
			top.setVisibility(View.VISIBLE);
		} else
			top.setVisibility(View.GONE);

		// 底下按钮栏
		TableLayout bottom = (TableLayout) findViewById(R.id.web_bottom);
		// The bottom bar uses the same "1" rule, and its five buttons are wired only when it is
		// visible.
		if (app.sp.getString("agreement_url_bottom", "0").equals("1")) {
			bottom.setVisibility(View.VISIBLE);
			setWebOnClickListenter();
		} else
			bottom.setVisibility(View.GONE);
		try {
			// Kept in a field for `web_home`; an absent preference gives an empty string, and any
			// exception from loading is swallowed.
			url = app.sp.getString("agreement_url_url", "");
			Log.e("url:", url);
			webView.loadUrl(url);// 加载html5网页
		} catch (Exception e) {
		}
	}

	private void setWebOnClickListenter() {
		findViewById(R.id.web_previous).setOnClickListener(this);
		findViewById(R.id.web_refresh).setOnClickListener(this);
		findViewById(R.id.web_home).setOnClickListener(this);
		findViewById(R.id.web_close).setOnClickListener(this);
		findViewById(R.id.web_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// `web_back` and `web_close` both end the activity, previous and next walk the `WebView`
		// history, and home reloads the URL read in `onCreate`.
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.web_previous:
			webView.goBack();
			break;
		case R.id.web_refresh:
			webView.reload();
			break;
		case R.id.web_home:
			webView.loadUrl(url);
			break;
		case R.id.web_close:
			finish();
			break;
		case R.id.web_next:
			webView.goForward();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
