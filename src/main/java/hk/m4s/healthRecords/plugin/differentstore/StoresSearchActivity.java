/*
 * Lets the user search the type 1 shops that DifferentStoreActivity put in its static storesSelect
 * list. onCreate copies that list into items, which backs the adapter. The search button rebuilds
 * items in place and notifies the adapter, so the adapter must keep using this same list object.
 */
package hk.m4s.healthRecords.plugin.differentstore;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.MyApplication;

import java.util.ArrayList;

public class StoresSearchActivity extends Activity {
	private MyApplication app;

	private StoresSearchAdapter adapter;
	private InputMethodManager imm;
	private ArrayList<Store> items;
	private ListView listView;
	private EditText etSearch;
	private TextView norecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = MyApplication.getInstance();
		if (null == app) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

		setContentView(R.layout.activity_stores_search);

		listView = (ListView) findViewById(R.id.listview);
		norecord = (TextView) findViewById(R.id.norecord);
		items = new ArrayList<Store>();
		// Starts with every shop in the shared list; the norecord view keeps its layout state
		// until the first search.
		for (Store store : DifferentStoreActivity.storesSelect) {
			items.add(store);
		}
		adapter = new StoresSearchAdapter(StoresSearchActivity.this, items);
		listView.setAdapter(adapter);

		etSearch = (EditText) findViewById(R.id.stores_search_content);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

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
			// items is cleared and refilled rather than replaced, because the adapter holds this
			// same list.
			items.clear();
			// A blank or whitespace-only query restores the full list.
			if (etSearch.getText().toString().trim().equals("")) {
				for (Store store : DifferentStoreActivity.storesSelect) {
					items.add(store);
				}
			} else {
				for (Store store : DifferentStoreActivity.storesSelect) {
					// A case-sensitive substring match of the trimmed query against the shop name:
					// "  Tea " matches "Green Tea House" but not "green tea".
					if (store.name.contains(etSearch.getText().toString()
							.trim())) {
						items.add(store);
					}
				}
			}

			adapter.notifyDataSetChanged();
			// The empty-state text shows only when nothing matched.
			if (items.size() > 0) {
				norecord.setVisibility(View.GONE);
			} else {
				norecord.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
