/*
 * Shows a web page in a full activity, configured by intent extras. onCreate keeps link navigation
 * inside the view and shows the title bar and bottom toolbar only when "top" or "bottom" equals
 * "1". It then normalises and loads the "url" extra. onClick maps the toolbar buttons onto WebView
 * history and reload calls, and both the back and close buttons finish the activity.
 */
package hk.m4s.healthRecords.channel.web;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;

public class WebViewActivity extends Activity implements View.OnClickListener {
	private ProgressWebView webView;
	/**
	 * Start address after the scheme is added, reused by the home button.
	 */
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});		
		webView.getSettings().setJavaScriptEnabled(true);
		Intent intent = getIntent();
		RelativeLayout top = (RelativeLayout) findViewById(R.id.web_top);
		// Comparing from the constant side makes a missing extra hide the bar instead of throwing.
		if("1".equals(intent.getStringExtra("top"))){
			top.setVisibility(View.VISIBLE);
			TextView title = (TextView) findViewById(R.id.web_title);
			title.setText(intent.getStringExtra("title"));
		}else{
			top.setVisibility(View.GONE);
		}
		TableLayout bottom = (TableLayout) findViewById(R.id.web_bottom);
		if("1".equals(intent.getStringExtra("bottom"))){
			bottom.setVisibility(View.VISIBLE);
			setWebOnClickListenter();
		}else{
			bottom.setVisibility(View.GONE);
		}
		
		// The back button is wired even when the toolbar is hidden, since it belongs to the title
		// bar.
		findViewById(R.id.web_back).setOnClickListener(this);
		try{			
			url = intent.getStringExtra("url");
			if(!url.startsWith("http://") && !url.startsWith("https://")){
				url = "http://"+url;
			}
			Log.e("web url:", url);
			// If the extra is missing or loading throws, the exception is swallowed and the page
			// stays empty.
			webView.loadUrl(url);
		}catch(Exception e){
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
		switch (v.getId()) {
		case R.id.web_previous:
			webView.goBack();
			break;
		case R.id.web_refresh:
			webView.reload();
			break;
		case R.id.web_home:
			webView.loadUrl(url);
			break;
		case R.id.web_next:
			webView.goForward();
			break;
		case R.id.web_back:
		// Close shares back's handling, so both leave this page.
		case R.id.web_close:
			finish();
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
