/*
 * Shows a web page whose address comes from the launching intent, inside a ProgressWebView with
 * JavaScript turned on, and offers back and share actions. onCreate reads the webUrl, title,
 * logoUrl and keyCode extras into fields. The share branch of onClick later builds its link and
 * share data from those same fields, so it relies on onCreate having run first. onNewIntent only
 * swaps the stored intent and does not reload the page or re-read the extras.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;

import java.util.List;

/**
 * 活动详情
 */
public class MyReportDetailActivity extends Activity implements View.OnClickListener {
	private MyApplication app;
	private ProgressDialog progress;
	private String shareUrl;
	private String apiName;

	private String id;
	private String title;
	private String buttonLabel;
	private String buttons;
	private int type;
	private String imgUrl;
	private String time;
	private boolean isJoin;
	private TextView tvJoin;
	private List<String> lists;
	private LinearLayout lineartLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_activity_detail);
		lineartLayout = (LinearLayout) findViewById(R.id.lineartLayout);
		lineartLayout.setOrientation(LinearLayout.HORIZONTAL); 
		tvJoin = (TextView) findViewById(R.id.home_activity_detail_submit);
		
		// If the application singleton is not set yet, the activity's own Application object is
		// used and initialised with this activity before anything else reads app.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

		Intent intent = getIntent();
		shareUrl = intent.getStringExtra("webUrl");
		title = intent.getStringExtra("title");
		imgUrl = intent.getStringExtra("logoUrl");
		id = intent.getStringExtra("keyCode");
		
		ProgressWebView web = (ProgressWebView) findViewById(R.id.webview);
		WebSettings setting = web.getSettings();
		setting.setJavaScriptEnabled(true);
//点击链接不用默认浏览器打开
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return true;
			}

		});
		
		web.loadUrl(shareUrl);

	}

	// 监听点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回按钮
			finish();
			break;
		case R.id.share: // 分享按钮
			String comid = "B10003";
			// The suffix starts with "&", so it joins a query string that shareUrl already has:
			// "page?id=5" becomes "page?id=5&comid=B10003&type=share".
			String content = shareUrl + "&comid=" + comid + "&type=share";
			Log.e("分享活动url:", content);
			Const.showShare(this, app, "0", content, imgUrl, title, id);
			break;
		default:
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
		// Later getIntent calls return the new intent, but the fields filled in onCreate keep the
		// old extras.
		setIntent(intent);
	}

}
