/*
 * Lists stores by name and address for a search screen. Tapping a row ends that screen with
 * RESULT_OK and the store's id in the extra "id". A row is inflated only when none is offered for
 * reuse.
 */
package hk.m4s.healthRecords.plugin.differentstore;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

/**
 * 店面搜索结果，点击一行把店面id返回给地图页面
 */
public class StoresSearchAdapter extends BaseAdapter {
	private StoresSearchActivity context;
	private ArrayList<Store> items;

	public StoresSearchAdapter(StoresSearchActivity context, ArrayList<Store> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_store, null);
		}
		final Store store = items.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.store_name);
		TextView addr = (TextView) convertView.findViewById(R.id.store_addr);
		name.setText(store.name);
		addr.setText(store.addr);
		// A new listener is set on every call, so a reused row returns the store now at its
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", store.id);
				// The result is set before finish so that it reaches the screen that started this
				// one.
				context.setResult(Activity.RESULT_OK, intent);
				context.finish();
			}
		});
		return convertView;
	}
}
