/*
 * Presents UnKeepBeen maintenance items for UnKeepsActivity as tappable rows with a name, a type
 * label and background, an optional percentage bar, an asset icon and a tick state taken from
 * isCheck. The adapter shares the items list with its caller and changes each item's isCheck flag
 * in place. A checkNum tally is kept beside the list. Whenever the tally reaches the starting item
 * count, the select-all image passed to the constructor shows checked; otherwise it shows
 * unchecked.
 */
package hk.m4s.healthRecords.channel.repairs;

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

public class RepairfinishCyclesAdapter extends BaseAdapter {
	List<UnKeepBeen> items;
	private UnKeepsActivity context;
	private ImageView selectCheck;
	int counts, checkNum;

	public RepairfinishCyclesAdapter(UnKeepsActivity context, List<UnKeepBeen> items,ImageView checkNums) {
		this.context = context;
		this.items = items;
		this.selectCheck = checkNums;
		// counts is fixed here, so rows added to items later never enter the all-checked test.
		// checkNum counts the ticked items ("1"); every item starts unticked.
		counts = items.size();
		checkNum = 0;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a newly inflated and bound row view for the position, not the UnKeepBeen item.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_repair_finishcycle, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.repair_cycle_name);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.repair_cycle_state);
			holder.experience_layout = (LinearLayout) convertView
					.findViewById(R.id.experience_layoutss);
			holder.progressbar = (ProgressBar) convertView
					.findViewById(R.id.custom_experience);
			holder.repair_cycle_experience = (TextView) convertView
					.findViewById(R.id.repair_cycle_experience);
			holder.rights = (RelativeLayout) convertView
					.findViewById(R.id.rights);
			holder.click_layout = (RelativeLayout) convertView
					.findViewById(R.id.experience_layout);
			holder.img = (ImageView) convertView.findViewById(R.id.fin_image);
			holder.clicks=(ImageView) convertView.findViewById(R.id.custom_click);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of the list gets its row back with no data bound.
		if (position < items.size()) {
			// The listener below reads the position from this tag, so it has to match the item
			// bound now.
			holder.click_layout.setTag(position);
			holder.progressbar.setIndeterminate(false);

			// 设置进度条的最大数
			holder.progressbar.setMax(100);
			UnKeepBeen item = items.get(position);

			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.getName());

			TextView tvState = ((ViewHolder) convertView.getTag()).tvState;
			// Codes "0" to "4" each set a label and a repair_cycle_state drawable. For example,
			// "4" gives 清洗 with repair_cycle_state4.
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

			// The rate is shown as text with a percent sign and, parsed as an integer, as progress
			// out of 100; "40" fills 40 of 100. It must be an integer string. When it is null, the
			// bar and its text are hidden.
			if (item.getUser_rate() != null) {
				holder.experience_layout.setVisibility(View.VISIBLE);
				holder.repair_cycle_experience.setVisibility(View.VISIBLE);
				holder.repair_cycle_experience.setText(item.getUser_rate()
						+ "%");
				holder.progressbar.setProgress(Integer.parseInt(item
						.getUser_rate()));

			} else {
				holder.experience_layout.setVisibility(View.GONE);
				holder.repair_cycle_experience.setVisibility(View.GONE);
			}

			// Both branches set the check image and the background, so a recycled row never keeps
			// the look of its earlier item.
			if (item.getIsCheck().equals("1")) {
				holder.clicks.setVisibility(View.GONE);
				holder.click_layout.setBackgroundColor(Color.parseColor("#a9a9a9"));
			} else{
				holder.clicks.setVisibility(View.VISIBLE);
				holder.click_layout.setBackgroundColor(Color.parseColor("#4000a0e9"));
			}

			InputStream is = null;
			// A missing asset logs the exception and clears the row's icon.
			try {
				is = context.getAssets().open("repair_parts_icon/"+item.getImg());
			} catch (IOException e) {
				e.printStackTrace();
				holder.img.setImageDrawable(null);
			}
			if (is != null) {
				// The side is 25 times the app density, rounded, so a density of 1.5 gives 38
				// pixels (37.5 rounded up).
				int len = Math.round(25 * context.app.density);
				try {
					Bitmap logo = Bitmap.createScaledBitmap(
							BitmapFactory.decodeStream(is), len, len, false);
					holder.img.setImageBitmap(logo);
				} finally {
					// The stream is closed even if decoding or scaling throws; a failure to close
					// is only logged.
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Each bind attaches a fresh listener that reads the position from the tag, not from
			// the enclosing call.
			holder.click_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int ps = (Integer) v.getTag();
					// A tick moves checkNum up by one and an untick moves it down, so from zero it
					// counts the ticked items.
					if (items.get(ps).getIsCheck().equals("1")) {

						items.get(ps).setIsCheck("0");
						checkNum--;
					} else {
						checkNum++;
						items.get(ps).setIsCheck("1");
					}
					// With 3 items, ticking all three brings checkNum to 3 and shows checked;
					// unticking any one drops it to 2 and shows unchecked.
					if (checkNum==counts) {
						selectCheck.setBackgroundResource(R.drawable.checked);
					}else {
						selectCheck.setBackgroundResource(R.drawable.check);
					}
					// Rebinding every row redraws the tapped row from its new flag.
					notifyDataSetChanged();
				}
			});

		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName, tvState, repair_cycle_experience;
		LinearLayout experience_layout;
		ProgressBar progressbar;
		RelativeLayout rights, click_layout;
		ImageView img,clicks;
	}
}
