/*
 * Renders the second-level series list for the brand chosen on the first screen. Rows are grouped
 * under a company header. A tap either completes the selection at series level or opens the model
 * list, depending on the "selectCarType" extra that the first screen forwarded.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

public class UserCarType2Adapter extends BaseAdapter {
	private UserCarType2Activity context;
	private ArrayList<UserCarType2> items;
	/**
	 * Copied from the static carTypeTmp when the adapter is built, so later changes to that static
	 * do not alter the prefix.
	 */
	String name;

	public UserCarType2Adapter(UserCarType2Activity context, ArrayList<UserCarType2> items) {
		super();
		this.context = context;
		this.items = items;
		this.name = UserCarType2Activity.carTypeTmp;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_car_type2, null);
			ViewHolder holder = new ViewHolder();
			holder.tvCompany = (TextView) convertView.findViewById(R.id.user_car_type2_company);
			holder.tvName = (TextView) convertView.findViewById(R.id.user_car_type2_name);
			convertView.setTag(holder);
		}
		if (position < items.size()) {
			final UserCarType2 item = items.get(position);

			final TextView tvCompany = ((ViewHolder) convertView.getTag()).tvCompany;
			// A company header appears only where the company differs from the previous row's.
			if (position == 0 || !items.get(position - 1).company.equals(item.company)) {
				tvCompany.setText(item.company);
				tvCompany.setVisibility(View.VISIBLE);
			} else {
				tvCompany.setVisibility(View.GONE);
			}

			final TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With selectCarType "1", the choice ends here: carName becomes
					// "brand/company/series" and carId the series id, and this screen and the
					// brand screen close. Any other value, or none, opens the model list for this
					// series id with the prefix "brand/series".
					String selectCarType = context.getIntent().getStringExtra("selectCarType");
					if (selectCarType != null) {
						if (selectCarType.equals("1")) {
							UserCarType2Activity.carName = name + "/" + item.company + "/" + item.name;
							UserCarType2Activity.carId = item.id;
							UserCarType2Activity.carTypeTmp = "";
							// The brand screen is finished as well, so the user returns to the
							// screen that started the brand selection.
							context.finish();
							if (UserCarType1Activity.instance != null) {
								UserCarType1Activity.instance.finish();
							}
						} else {
							UserCarType3Activity.carTypeNameTmp = name + "/" + item.name;
							Intent intent = new Intent(context, UserCarType3Activity.class);
							intent.putExtra("pid", item.id);
							context.startActivity(intent);
						}
					} else {
						UserCarType3Activity.carTypeNameTmp = name + "/" + item.name;
						Intent intent = new Intent(context, UserCarType3Activity.class);
						intent.putExtra("pid", item.id);
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvCompany;
		TextView tvName;
	}
}
