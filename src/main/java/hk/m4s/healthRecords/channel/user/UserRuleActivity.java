/*
 * Opens a membership terms page inside a ProgressWebView that sits under the app's top bar. The
 * page address is read from app.sp under "member_url_url", and a fixed comid query parameter is
 * appended before loading. Links tapped in the page open in the same view, and the back icon
 * closes the screen.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.MyApplication;

public class UserRuleActivity extends Activity {
	private String url;
	private ProgressWebView webView;
	private MyApplication app;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if(app==null){
			app =(MyApplication)getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_rule);
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);

		// Returning true after loadUrl keeps every followed link inside this WebView instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		RelativeLayout top = (RelativeLayout) findViewById(R.id.web_top);
		top.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.web_title);
		title.setText("会员说明");
		ImageView back = (ImageView) findViewById(R.id.web_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The bottom bar of the shared web layout is hidden; this screen uses only the top bar.
		TableLayout bottom = (TableLayout) findViewById(R.id.web_bottom);
		bottom.setVisibility(View.GONE);
		
		
		// Any exception while reading the address or loading the page is swallowed, which leaves
		// the page blank instead of crashing.
		try{
			url = app.sp.getString("member_url_url","");
			Log.e("url:", url+"?"+"comid="+"B10003");
			webView.loadUrl(url+"?"+"comid="+"B10003");
		}catch(Exception e){
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
