/*
 * Lists TypeBeen categories in a pop-up, one text row per category showing its goods_name. Callers
 * get the whole TypeBeen, tag id included, back through getItem.
 */
package hk.m4s.healthRecords.channel.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

/**
 * 商品分类弹出列表
 */
public class TypeItemAdapter extends BaseAdapter {
	public List<TypeBeen> list;
	private LayoutInflater flater;

	public TypeItemAdapter(Context context, List<TypeBeen> list) {
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so the single TextView is looked up on every bind.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.list_item_type, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.type_goods_name);
		name.setText(list.get(position).getGoods_name());
		return convertView;
	}
}
