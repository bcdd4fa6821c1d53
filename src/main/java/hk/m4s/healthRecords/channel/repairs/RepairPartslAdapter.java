/*
 * Shows RepairParts as grid cells for RepairAddsActivity. Each cell is a TextView whose label and
 * icon file name are read from the activity's shared preferences by part id, with the icon loaded
 * from assets. Tapping a cell flips that part's checked flag and calls notifyDataSetChanged, so
 * the selection lives in the list objects shared with the activity and backgrounds are redrawn
 * from them.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RepairPartslAdapter extends BaseAdapter {

	private RepairAddsActivity context;
	private ArrayList<RepairParts> items;

	public RepairPartslAdapter(RepairAddsActivity context, ArrayList<RepairParts> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getView(position, null, null);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflated root is cast to a TextView below, so the item layout's root must be a
		// TextView.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_repair_parts, null);
		if (position < items.size()) {
			final RepairParts item = items.get(position);
			TextView tvItem = (TextView) convertView;
			// Keys are built from the id, so id "7" reads "repair_parts7name"; a missing key gives
			// an empty label.
			tvItem.setText(context.app.sp.getString("repair_parts" + item.id + "name", ""));
			InputStream is = null;
			try {
				is = context.getAssets().open("repair_parts_icons/" + context.app.sp.getString("repair_parts" + item.id + "logo", ""));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the asset cannot be opened the stream is null, and any icon left on a reused view
			// is cleared.
			if (is != null) {
				// 25 dp converted to pixels: at density 2.0 the icon is scaled to 50 by 50.
				int len = Math.round(25 * context.app.density);
				Bitmap logo = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logo = Bitmap.createScaledBitmap(logo, len, len, false);
				tvItem.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), logo), null, null, null);
			} else
				tvItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			if (item.checked)
				tvItem.setBackgroundResource(R.drawable.repair_parts_bg1);
			else
				tvItem.setBackgroundResource(R.drawable.repair_parts_bg);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					item.checked = !item.checked;
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
}
