/*
 * Shows a column of letters and passes a tapped letter to the owning UserCarType1Activity through
 * setAbc. The constructor fixes the owner's type, so this adapter works only for that screen.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

/**
 * 品牌列表右侧的字母索引，点一个字母跳到该字母的第一个品牌
 */
public class UserCarAbcAdapter extends BaseAdapter {
	private UserCarType1Activity context;
	private ArrayList<String> items;

	public UserCarAbcAdapter(UserCarType1Activity context, ArrayList<String> items) {
		super();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_car_abc, null);
		}
		final String abc = items.get(position);
		((TextView) convertView.findViewById(R.id.user_car_abc_text)).setText(abc);
		// A new listener is set on each bind because a recycled row may have shown another letter.
		// It captures this bind's letter, so a row reused from "A" to "K" reports "K".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.setAbc(abc);
			}
		});
		return convertView;
	}
}
