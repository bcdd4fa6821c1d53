/*
 * Renders the first-level car brand list, where each row shows a brand logo and name. A letter
 * header is shown only on the first row of each letter group. Logos are loaded from the app's
 * assets and scaled to a fixed density-based size. A row tap stores the brand's name, logo and
 * series list in static fields of the car-type activities, then opens UserCarType2Activity with
 * the same "selectCarType" extra.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UserCarType1Adapter extends BaseAdapter {
	private UserCarType1Activity context;
	private ArrayList<UserCarType1> items;

	public UserCarType1Adapter(UserCarType1Activity context, ArrayList<UserCarType1> items) {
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
		// Returns a freshly inflated and bound row view rather than the data object, because
		// getView is called with no view to reuse.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_car_type1, null);
			ViewHolder holder = new ViewHolder();
			holder.tvAbc = (TextView) convertView.findViewById(R.id.user_car_type1_abc);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.user_car_type1_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.user_car_type1_name);
			convertView.setTag(holder);
		}
		if (position < items.size()) {
			final UserCarType1 item = items.get(position);

			final TextView tvAbc = ((ViewHolder) convertView.getTag()).tvAbc;
			// The header marks the start of a letter group: for abc values "A","A","B", rows 0 and
			// 2 show it and row 1 hides it.
			if (position == 0 || !items.get(position - 1).abc.equals(item.abc)) {
				tvAbc.setText(item.abc);
				tvAbc.setVisibility(View.VISIBLE);
			} else {
				tvAbc.setVisibility(View.GONE);
			}

			final ImageView ivLogo = ((ViewHolder) convertView.getTag()).ivLogo;
			InputStream is = null;
			try {
				is = context.getAssets().open("car_icons/" + item.logo);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				// Icon side length in pixels is 18.3 times the app's density; at density 2.0 that
				// is round(36.6) = 37.
				int len = Math.round(18.3f * context.app.density);
				Bitmap logo = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The decoded bitmap is scaled without filtering to a len-by-len square, whatever
				// its original aspect ratio.
				logo = Bitmap.createScaledBitmap(logo, len, len, false);
				ivLogo.setImageBitmap(logo);
			}
			
			final TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears any earlier model and series choice before storing this brand. The
					// next screens read these statics: the series adapter uses carTypeTmp as its
					// name prefix, and the model screen copies logoTmp to logo when a model is
					// confirmed.
					UserCarType3Activity.carTypeName = "";
					UserCarType2Activity.carName ="";
					UserCarType2Activity.carTypeTmp = item.name;
					UserCarType3Activity.carTypeNameTmp = item.name;
					UserCarType3Activity.logoTmp = item.logo;
					UserCarType1Activity.carType2s = item.cb;
					Intent intent = new Intent(context, UserCarType2Activity.class);
					intent.putExtra("selectCarType", context.getIntent().getStringExtra("selectCarType"));
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvAbc;
		TextView tvName;
		ImageView ivLogo;
	}
}
