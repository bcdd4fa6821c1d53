/*
 * List adapter that shows one row per CarBean with a name and a tick image, and allows at most one
 * ticked row at a time. A row tap flips that item's Ischeck flag and unticks all the others. It
 * then writes the chosen adviser's IM key, name, logo, phone and id to the shared preferences, or
 * clears all five on untick, and redraws the list. These are the preference keys
 * SelectUserActivity reads on submit.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.List;

import org.json.JSONArray;

public class UserSelectAdapter extends BaseAdapter {
	public Context context;
	public List<CarBean> list;
	public LayoutInflater inflater;
	public JSONArray json;
	SpUtil sp;

	public UserSelectAdapter(Context context, List<CarBean> list) {
		this.context = context;
		this.list = list;
		sp = new SpUtil(context);
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int pos) {
		return this.list.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_select, null);
			holder.userName = (TextView) view.findViewById(R.id.select_id);
			holder.select_image = (ImageView) view
					.findViewById(R.id.select_image);
			holder.select_layout = (RelativeLayout) view
					.findViewById(R.id.select_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The position is stored on the clickable layout so the listener finds the right item even
		// after the row view is recycled for another position.
		holder.select_layout.setTag(position);
		if (this.list != null) {
			final CarBean cars = this.list.get(position);
			holder.userName.setText(cars.getCar_selectuser());
			// Only "1" marks the ticked item and any other value takes the else branch; getIscheck
			// must not be null.
			if (cars.getIscheck().equals("1")) {
				holder.select_image.setImageResource(R.drawable.noselect);
			} else {
				holder.select_image.setImageResource(R.drawable.selelct);
			}
		}
		holder.select_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = (Integer) v.getTag();
				CarBean car = list.get(num);
				// Ticking an unticked row: tapping row 2 of 4 sets rows 0, 1 and 3 to "0" and row
				// 2 to "1".
				if (car.getIscheck().equals("0")) {
					for (int i = 0; i < list.size(); i++) {
						if (i == num)
							list.get(num).setIscheck("1");
						else {
							list.get(i).setIscheck("0");
						}
					}
					sp.putVal("user_im", car.getIm_key());
					sp.putVal("user_names", car.getCar_selectuser());
					sp.putVal("user_logo", car.getCar_user_head());
					sp.putVal("user_tels", car.getTel());
					sp.putVal("user_adviser", car.getCar_id());
					sp.commit();
				} else {
					// Tapping the ticked row unticks it; both branches of the loop set "0", so
					// every item ends unticked.
					for (int i = 0; i < list.size(); i++) {
						if (i == num)
							list.get(num).setIscheck("0");
						else {
							list.get(i).setIscheck("0");
						}
					}
					sp.putVal("user_im", "");
					sp.putVal("user_names", "");
					sp.putVal("user_logo","");
					sp.putVal("user_tels", "");
					sp.putVal("user_adviser", "");
					sp.commit();
				}
				// Redraws all rows so each tick image follows the new flags.
				notifyDataSetChanged();
			}
		});

		return view;
	}

	static class ViewHolder {
		public TextView userName;
		public ImageView select_image;
		public RelativeLayout select_layout;
	}
}
