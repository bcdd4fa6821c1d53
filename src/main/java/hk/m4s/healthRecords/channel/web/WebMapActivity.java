/*
 * Shows a business detail page in a web view, with a fixed title and header actions for calling,
 * opening a map and ordering repairs. onCreate reads all of its inputs from the launching intent.
 * "web_url" is loaded as given, "web_tel" is kept for the call button, and "type" decides whether
 * the repairs button is shown. Clicks are routed through onClick. The map action rebuilds a geo
 * URI from the "latitude", "longitude" and "name" extras, and the repairs action forwards the
 * company id and name to OrderRepairsActivity.
 */
package hk.m4s.healthRecords.channel.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repairs.OrderRepairsActivity;
import hk.m4s.healthRecords.main.MyApplication;

public class WebMapActivity extends Activity implements View.OnClickListener {
	private MyApplication app;
	private ProgressWebView webView;
	private String url;
	private  ImageView web_city ;
	private ImageView web_tel;
	/**
	 * Phone number from the "web_tel" extra, read at the end of onCreate and dialled by the phone
	 * button.
	 */
	String tel ;
	private Button my_repaires;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_map);
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The field is always null on a new instance, so each onCreate fetches the application
		// object and calls its init with this activity.
		if (app==null) {
			app = (MyApplication) this.getApplication();
			app.init(this);
		}
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});		
		my_repaires = (Button) findViewById(R.id.my_repaires);
		// The repairs button is hidden when "type" is missing or equals "0"; any other value shows
		// it.
		if (getIntent().getStringExtra("type")!=null) {
			if (getIntent().getStringExtra("type").equals("0")) {
				my_repaires.setVisibility(View.GONE);
			}else{
				my_repaires.setVisibility(View.VISIBLE);
			}
		}else{
			my_repaires.setVisibility(View.GONE);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		TextView title = (TextView) findViewById(R.id.web_title);
		// The title is a fixed text and does not come from the intent.
		title.setText("商家详情");
		Intent intent = getIntent();
		RelativeLayout top = (RelativeLayout) findViewById(R.id.web_top);		
			top.setVisibility(View.VISIBLE);

			 web_city = (ImageView) findViewById(R.id.web_city);
			 web_tel = (ImageView) findViewById(R.id.web_phone);
			web_city.setOnClickListener(this);
			web_tel.setOnClickListener(this);
			my_repaires.setOnClickListener(this);			
			findViewById(R.id.web_back).setOnClickListener(this);
			try{			
				// Unlike WebViewActivity, no scheme is added, so the address must already be
				// complete.
				url = intent.getStringExtra("web_url");
				webView.loadUrl(url);
			}catch(Exception e){
			}
			tel = intent.getStringExtra("web_tel");
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;				
		case R.id.web_phone:
			// ACTION_CALL places the call directly rather than opening the dialer, and on Android
			// it needs the CALL_PHONE permission.
			Intent phone = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
			//启动  
			startActivity(phone); 
			break;
		case R.id.web_city:
			try {
				if (!isInstallByread("com.baidu.BaiduMap")) {
					// Builds a URI of the form geo:lat,lng?q=name; for example, latitude "22.3",
					// longitude "114.1" and name "Shop" give geo:22.3,114.1?q=Shop, which opens in
					// whichever app handles geo URIs.
					Uri mUri = Uri.parse("geo:"+getIntent().getStringExtra("latitude")+","+getIntent().getStringExtra("longitude")+"?q="+getIntent().getStringExtra("name")); 
				    Intent intents = new Intent(Intent.ACTION_VIEW, mUri);
				    startActivity(intents);				    
				}else if (!isInstallByread("com.autonavi.minimap")) {//高德地图
					Uri mUri = Uri.parse("geo:"+getIntent().getStringExtra("latitude")+","+getIntent().getStringExtra("longitude")+"?q="+getIntent().getStringExtra("name")); 
				    Intent intents = new Intent(Intent.ACTION_VIEW, mUri);
				    startActivity(intents);
				}else if (!isInstallByread("com.tencent.tencentmap")) {//腾讯地图
					Uri mUri = Uri.parse("geo:"+getIntent().getStringExtra("latitude")+","+getIntent().getStringExtra("longitude")+"?q="+getIntent().getStringExtra("name")); 
				    Intent intents = new Intent(Intent.ACTION_VIEW, mUri);
				    startActivity(intents);				    
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.my_repaires:
			Intent intents = new Intent(this, OrderRepairsActivity.class);			
			// The key spellings "compny_id" and "compny_name" must match what OrderRepairsActivity
			// reads.
			intents.putExtra("compny_id", getIntent().getStringExtra("compny_id"));
			intents.putExtra("compny_name", getIntent().getStringExtra("name"));
			startActivity(intents);
			// Finishing removes this page, so going back from the repairs screen skips it.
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
	  /**
	   * getPackageInfo throws NameNotFoundException for a package that is not installed, so true
	   * means the package is present on the device.
	   */
	  private boolean isInstallByread(String packageName) {  
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		 } 
}
