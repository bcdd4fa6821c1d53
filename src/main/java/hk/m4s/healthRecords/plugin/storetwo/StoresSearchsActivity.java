/*
 * Lists the companies last drawn by a full map redraw and filters them by name. It copies
 * StoreTwoActivity.storesSelect into its own list at creation, and the search button rebuilds that
 * list from the same static source: every entry for a blank query, otherwise those whose name
 * contains the trimmed text.
 */
package hk.m4s.healthRecords.plugin.storetwo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.MyApplication;

import java.util.ArrayList;

public class StoresSearchsActivity extends Activity {

	private ArrayList<Store> items;
	private StoresSearchAdapter adapter;
	private MyApplication app;
	private ListView listView;
	private EditText etSearch ;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) this.getApplication();
			this.app.init(this);
		}
		
		setContentView(R.layout.activity_stores_search);
		
		listView = (ListView) findViewById(R.id.listview);
		items = new ArrayList<Store>();
		// A copy, so clearing items during a search never empties the shared list.
		for (Store store : StoreTwoActivity.storesSelect) {
			items.add(store);
		}
		
		adapter = new StoresSearchAdapter(this, items);
		listView.setAdapter(adapter);
		etSearch = (EditText)findViewById(R.id.stores_search_content);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: 
			finish();
			break;
		case R.id.stores_search_search://根据输入框中的值进行搜索
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); //强制隐藏键盘
			items.clear();
			// A query of only spaces trims to empty and restores the full list.
			if (etSearch.getText().toString().trim().equals("")) {
				for (Store store : StoreTwoActivity.storesSelect) {
					items.add(store);
				}
			}else{
				for (Store store : StoreTwoActivity.storesSelect) {//判断名称是否包含输入框中的内容，真则是就存储在数组中
					// Matching is case-sensitive and relies on name never being null.
					if (store.name.contains(etSearch.getText().toString().trim())) {
						items.add(store);
					}
				}
			}
		
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	
}
