/*
 * Turns an array of phone entries into rows of a title and a number. The constructor splits each
 * entry once, at the first full-width colon. getView binds the pair and makes the whole row call
 * MyApplication.callTel with the number. Blank entries are skipped, so there can be fewer rows
 * than array entries.
 */
package hk.m4s.healthRecords.channel.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.MyApplication;

import java.util.ArrayList;

/**
 * The company phones of TelActivity. Each entry of sp "tels" reads "title：tel" (full-width colon);
 * tapping a row logs the call (wheelLife/callTel) and dials the number.
 */
public class TelAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String[]> items = new ArrayList<String[]>();

	public TelAdapter(Context context, String[] tels) {
		this.context = context;
		for (int i = 0; i < tels.length; i++) {
			if (tels[i].trim().equals("")) {
				continue;
			}
			// Only the full-width colon splits an entry. For example, "Office：123 " becomes
			// {"Office", "123"}, while "Office:123" with an ASCII colon has no match and becomes
			// {"", "Office:123"}. The title part is not trimmed.
			int index = tels[i].indexOf("：");
			if (index >= 0) {
				items.add(new String[] { tels[i].substring(0, index), tels[i].substring(index + 1).trim() });
			} else {
				items.add(new String[] { "", tels[i].trim() });
			}
		}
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tel, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tel_title);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tel_number);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final String[] item = items.get(position);
		holder.tvTitle.setText(item[0]);
		holder.tvTel.setText(item[1]);
		// The listener is set on every bind, not only when the row is inflated, so a recycled row
		// dials its current number rather than the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().callTel(item[1], "", "");
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView tvTitle;
		TextView tvTel;
	}
}
