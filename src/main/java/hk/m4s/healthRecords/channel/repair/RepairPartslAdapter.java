/*
 * Lists repair parts as icon-and-text cells for RepairAddActivity. For each part, the cell reads
 * the name and icon file name from the activity's shared preferences under keys built from the
 * part id. It loads the icon from assets, scaled to a square that is 25 density units wide, and
 * picks the background from checked. A tap flips checked on the shared RepairParts object, so the
 * caller's list holds the selection, then redraws all cells.
 */
package hk.m4s.healthRecords.channel.repair;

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
	
	private RepairAddActivity		context;
	private ArrayList<RepairParts>		items;
	
	public RepairPartslAdapter(RepairAddActivity context,
			ArrayList<RepairParts> list) {
		this.context = context;
		this.items = list;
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
			// The inflated root is cast to TextView below, so the layout's root must be a
			// TextView.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_repair_parts, null);
		}
		
		if (position < items.size()) {
			final RepairParts item = items.get(position);
			final TextView tvItem = (TextView) convertView;
			tvItem.setText(context.app.sp.getString("repair_parts"+item.id+"name", ""));
			InputStream in = null;
			try {
				in = context.getAssets().open("repair_parts_icons/"+context.app.sp.getString("repair_parts"+item.id+"logo", ""));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (in != null) {
				// Icon side in pixels, for example density 2.0 gives 50 and density 1.5 gives
				// 37.5, which rounds to 38.
				int size = Math.round(25*context.app.density);
				Bitmap bm = BitmapFactory.decodeStream(in);
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Scaled without filtering, so the icon is always exactly size by size, whatever
				// its source dimensions.
				Bitmap bmp = Bitmap.createScaledBitmap(bm, size, size, false);
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
				tvItem.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				tvItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			// The background is set on every bind in both branches, so a reused view never keeps
			// another item's selection look.
			if (item.checked) {
				tvItem.setBackgroundResource(R.drawable.repair_parts_bg1);
			}
			else {
				tvItem.setBackgroundResource(R.drawable.repair_parts_bg);
			}
			// The listener captures this position's item, and each bind replaces it, so a reused
			// view toggles its current item.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item.checked = !item.checked;
					notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}
}
