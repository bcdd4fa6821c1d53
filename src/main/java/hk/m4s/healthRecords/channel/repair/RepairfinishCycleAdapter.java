/*
 * Shows the upkeep items of an UnKeepActivity as a checklist, one row per UnKeepBeen. Each row has
 * a name, a label and background chosen by type, an optional percentage bar, an icon read from the
 * app assets, and a look that follows the item's isCheck flag. Tapping a row flips that flag
 * between "1" and "0" and moves a running count up or down. The selectCheck image shows checked
 * only when that count equals the list size taken at construction, and then every row is redrawn.
 * The list is held by reference, so the flag changes land in the same list object the caller
 * passed in.
 */
package hk.m4s.healthRecords.channel.repair;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RepairfinishCycleAdapter  extends BaseAdapter {

	/**
	 * Used for inflating rows, opening assets and reading app.density for the icon size.
	 */
	private UnKeepActivity context;
	List<UnKeepBeen> items;
	private ImageView selectCheck;
	/**
	 * Counts rows checked by taps only: it starts at 0 and moves by one per tap, and is never
	 * recounted from the items' isCheck values.
	 */
	int checkNum;
	/**
	 * List size fixed at construction. With 3 items, selectCheck turns checked once checkNum
	 * reaches 3.
	 */
	int counts;
	public RepairfinishCycleAdapter(UnKeepActivity context,
			List<UnKeepBeen> items,ImageView checkNums) {
		this.context = context;
		this.items = items;
		selectCheck = checkNums;
		counts = items.size();
		checkNum=0;
	}

	public int getCount() {
		return this.items.size();
	}

	/**
	 * Returns a newly inflated row View, not the data item, because it calls getView with no view
	 * to reuse.
	 */
	public Object getItem(int position) {
		return this.getView(position, null, null);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups by id run only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_repair_finishcycle, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.repair_cycle_name);
			holder.tvState = (TextView) convertView.findViewById(R.id.repair_cycle_state);
			holder.experience_layout  = (LinearLayout) convertView.findViewById(R.id.experience_layoutss);
			holder.progressbar = (ProgressBar) convertView. findViewById(R.id.custom_experience);
			holder.repair_cycle_experience  = (TextView) convertView.findViewById(R.id.repair_cycle_experience);
			holder.rights  = (RelativeLayout) convertView.findViewById(R.id.rights);
			holder.click_layout  = (RelativeLayout) convertView.findViewById(R.id.experience_layout);
			holder.img  = (ImageView) convertView.findViewById(R.id.fin_image);
			holder.clicks  = (ImageView) convertView.findViewById(R.id.custom_click);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < items.size()) {
			// the click handler reads the item position from this tag
			holder.click_layout.setTag(position);
			// A maximum of 100 lets the user rate be shown as a percentage directly.
			holder.progressbar.setIndeterminate(false);
			holder.progressbar.setMax(100);
			final UnKeepBeen item = items.get(position);
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.getName());
			TextView tvState = ((ViewHolder) convertView.getTag()).tvState;
			// Type codes "0" to "4" each choose a label and a state background. Any other code
			// sets neither, so a recycled row keeps what it showed before.
			if(item.getType().equals("0")){
			   tvState.setText("到期换");
			   holder.rights.setBackgroundResource(R.drawable.repair_cycle_state0);
			}else if(item.getType().equals("1")){
				   tvState.setText("建议换");
				   holder.rights.setBackgroundResource(R.drawable.repair_cycle_state1);
			}else if(item.getType().equals("2")){
				   tvState.setText("紧固");
				   holder.rights.setBackgroundResource(R.drawable.repair_cycle_state2);
			}else if(item.getType().equals("3")){
				   tvState.setText("检查");
				   holder.rights.setBackgroundResource(R.drawable.repair_cycle_state3);
			}else if(item.getType().equals("4")){
				   tvState.setText("清洗");
				   holder.rights.setBackgroundResource(R.drawable.repair_cycle_state4);
			}
			// A non-null user rate must parse as an int. For example, "60" shows "60%" and fills
			// the bar to 60 of 100.
			if(item.getUser_rate()!=null){
				holder.experience_layout.setVisibility(View.VISIBLE);
				holder.repair_cycle_experience.setVisibility(View.VISIBLE);
				holder.repair_cycle_experience.setText(item.getUser_rate()+"%");
				holder.progressbar.setProgress(Integer.parseInt(item.getUser_rate()));  
			}else{
				holder.experience_layout.setVisibility(View.GONE);
				holder.repair_cycle_experience.setVisibility(View.GONE);
			}
			// A checked item ("1") hides the tap marker and turns the row grey. An unchecked item
			// shows the marker on a partly transparent blue.
			if(item.getIsCheck().equals("1")){
				holder.clicks.setVisibility(View.GONE);
				holder.click_layout.setBackgroundColor(Color.parseColor("#a9a9a9"));
			}else{
				holder.clicks.setVisibility(View.VISIBLE);
				holder.click_layout.setBackgroundColor(Color.parseColor("#4000a0e9"));
			}
			// If the asset cannot be opened, img is cleared so the recycled row shows no icon.
			InputStream is = null;
			try {
				is = context.getAssets().open("repair_parts_icons/"+item.getImg());
			} catch (IOException e) {
				e.printStackTrace();
				holder.img.setImageDrawable(null);
			}
			if(is != null){
				// The icon is 25 dp square in pixels; at density 2.0 that is Math.round(50.0) = 50
				// px.
				int len = Math.round(25 * context.app.density);
				Bitmap logo = BitmapFactory.decodeStream(is);
				// The stream is closed once decoding is done, whether or not the decode succeeded.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logo = Bitmap.createScaledBitmap(logo, len, len, false);
				holder.img.setImageBitmap(logo);
			}
			// The listener reads the row index from the click layout's tag, which is set each time
			// the row is bound.
			holder.click_layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					  int ps = (Integer) v.getTag();
						  	if(items.get(ps).getIsCheck().equals("1")){
							  items.get(ps).setIsCheck("0");
						       checkNum--;
						  	}else{
						       checkNum ++;
							   items.get(ps).setIsCheck("1");
						  	}
					       // Example with 2 items: tapping both unchecked rows gives checkNum 2,
					       // equal to counts, so selectCheck shows checked; a third tap unchecks
					       // one, and it reverts.
					       if(checkNum==counts){
					    	   selectCheck.setBackgroundResource(R.drawable.checked);
					       }else{
					    	   selectCheck.setBackgroundResource(R.drawable.check);
					       }
					       // Redraws every row so the grey or blue look and the marker follow the
					       // flag that was just changed.
					       notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * Holds the row's child views so that rebinding a recycled row needs no new findViewById
	 * calls.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvState;
		LinearLayout  experience_layout;
		ProgressBar progressbar;
		TextView  repair_cycle_experience;
		RelativeLayout rights;
		RelativeLayout click_layout;
		ImageView  img;
		ImageView  clicks;
	}
}
