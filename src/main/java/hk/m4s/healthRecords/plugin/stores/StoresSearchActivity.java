/*
 * Lists the stores from StoresActivity.storesSelect and filters them by name. onCreate copies that
 * list into items once, and the search button rebuilds items from the static list and refreshes
 * the adapter, so the shared list itself is never changed.
 */
package hk.m4s.healthRecords.plugin.stores;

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

public class StoresSearchActivity extends Activity {
	
	private EditText etSearch;
	private ListView listView;
	private ArrayList<Store> items;
	private StoresSearchAdapter adapter;
	private InputMethodManager imm;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null){
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_stores_search);
		
		listView = (ListView)findViewById(R.id.listview);
		// A separate list, so clearing it for a search leaves the shared list intact.
		items = new ArrayList<Store>();
		for (Store store : StoresActivity.storesSelect) {
			items.add(store);
		}
		adapter = new StoresSearchAdapter(StoresSearchActivity.this, items);
		listView.setAdapter(adapter);
		
		etSearch = (EditText)findViewById(R.id.stores_search_content);
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.stores_search_search:
			// Hides the keyboard before the results are shown.
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			items.clear();
			// A blank or whitespace-only query restores every store. Otherwise a store matches
			// when its name contains the trimmed text, case-sensitively: "Park" matches "Central
			// Park Shop" but not "park".
			if (etSearch.getText().toString().trim().equals("")) {
				for (Store store : StoresActivity.storesSelect) {
					items.add(store);
				}
			} else {
				for (Store store : StoresActivity.storesSelect) {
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
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {
	       super.onConfigurationChanged(newConfig);  
	}
}
