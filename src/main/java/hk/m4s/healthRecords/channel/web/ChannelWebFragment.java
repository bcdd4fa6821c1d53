/*
 * Hosts a web page inside a fragment, configured entirely from its arguments bundle. onCreateView
 * inflates the layout, keeps link navigation inside the same view and shows or hides a title bar
 * and a bottom toolbar according to the "top" and "bottom" arguments. It then normalises and loads
 * the "url" argument. The stored url field is shared with onClick, whose home button returns to
 * that start page.
 */
package hk.m4s.healthRecords.channel.web;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;

public final class ChannelWebFragment extends Fragment implements View.OnClickListener{
	private ProgressWebView webView;
	/**
	 * Normalised start address, set in onCreateView and reused by the home button.
	 */
	private String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_web, container, false);
		webView = (ProgressWebView) view.findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Loading the clicked link here and returning true keeps navigation inside this view
		// instead of handing the link to an outside browser.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		Bundle bundle = getArguments();
		RelativeLayout top = (RelativeLayout) view.findViewById(R.id.web_top);
		// Only the value "1" shows the title bar; when it is shown, its back button is hidden.
		if(bundle.getString("top").equals("1")){
			top.setVisibility(View.VISIBLE);
			TextView title = (TextView) view.findViewById(R.id.web_title);
			title.setText(bundle.getString("title"));
			view.findViewById(R.id.web_back).setVisibility(View.GONE);
		}else{
			top.setVisibility(View.GONE);
		}
		TableLayout bottom = (TableLayout) view.findViewById(R.id.web_bottom);
		// Writing the constant first makes a missing "bottom" argument compare as false, so the
		// toolbar is hidden.
		if("1".equals(bundle.getString("bottom"))){
			bottom.setVisibility(View.VISIBLE);
			setWebOnClickListenter(view);
		}else{
			bottom.setVisibility(View.GONE);
		}
		try{			
			url = bundle.getString("url");
			if(!url.startsWith("http://") && !url.startsWith("https://")){
				url = "http://"+url;
			}
			Log.e("web url:", url);
			// If reading or loading the address throws, the view is still returned with nothing
			// loaded.
			webView.loadUrl(url);
		}catch(Exception e){
		}
		return view;
	}
	private void setWebOnClickListenter(View view) {
		view.findViewById(R.id.web_previous).setOnClickListener(this);
		view.findViewById(R.id.web_refresh).setOnClickListener(this);
		view.findViewById(R.id.web_home).setOnClickListener(this);
		view.findViewById(R.id.web_close).setOnClickListener(this);
		view.findViewById(R.id.web_next).setOnClickListener(this);
	}	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
			// Home goes back to the normalised start address, not to the first page in the
			// history.
			webView.loadUrl(url);
			break;
		case R.id.web_next:
			webView.goForward();
			break;
		default:
			break;
		}
	}

}
