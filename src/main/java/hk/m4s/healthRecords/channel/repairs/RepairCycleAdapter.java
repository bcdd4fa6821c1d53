/*
 * Renders RepairCycle items into list_item_repair_cycle rows. Each row shows the name, a state
 * label and background chosen from the codes "0" to "4", and an optional percentage bar from
 * user_rate. A row is inflated only when no recycled view is passed in. Its child views are cached
 * in a ViewHolder stored as the row's tag, and the binding code reads them back from that tag.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

public class RepairCycleAdapter extends BaseAdapter {

	/**
	 * Used only as the context for LayoutInflater.
	 */
	private RepairCyclesActivity context;
	// 数据集合
	private ArrayList<RepairCycle> items;

	// 构造函数
	public RepairCycleAdapter(RepairCyclesActivity context,
			ArrayList<RepairCycle> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a freshly built row view from getView with no recycled view, rather than the
		// RepairCycle itself.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates with a null parent, which is why InflateParams is suppressed.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_repair_cycle, null);

			ViewHolder holder = new ViewHolder();

			holder.tvName = (TextView) convertView
					.findViewById(R.id.repair_cycle_name); // 项目名称
			holder.tvState = (TextView) convertView
					.findViewById(R.id.repair_cycle_state); // 状态0,到期换
															// 1,建议换,2,紧固,3,检查,4,清洗

			// 用户经验条
			holder.experience_layout = (LinearLayout) convertView
					.findViewById(R.id.experience_layout);

			holder.progressbar = (ProgressBar) convertView
					.findViewById(R.id.custom_experience);
			holder.repair_cycle_experience = (TextView) convertView
					.findViewById(R.id.repair_cycle_experience);

			holder.rights = (RelativeLayout) convertView
					.findViewById(R.id.rights);

			convertView.setTag(holder);

		} else {
			// 取出holder
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}

		// Positions outside the list get the row back without binding.
		if (position < items.size()) {
			((ViewHolder) convertView.getTag()).progressbar
					.setIndeterminate(false);
			((ViewHolder) convertView.getTag()).progressbar.setMax(100);

			RepairCycle item = items.get(position);
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);

			TextView tvState = ((ViewHolder) convertView.getTag()).tvState;
			// A state outside "0" to "4" leaves the label and background unchanged, so a recycled
			// row keeps its previous values.
			if (item.state.equals("0")) {
				tvState.setText("到期换");
				((ViewHolder) convertView.getTag()).rights
						.setBackgroundResource(R.drawable.repair_cycle_state0);
			} else if (item.state.equals("1")) {
				tvState.setText("建议换");
				((ViewHolder) convertView.getTag()).rights
						.setBackgroundResource(R.drawable.repair_cycle_state1);
			} else if (item.state.equals("2")) {
				tvState.setText("紧固");
				((ViewHolder) convertView.getTag()).rights
						.setBackgroundResource(R.drawable.repair_cycle_state2);
			} else if (item.state.equals("3")) {
				tvState.setText("检查");
				((ViewHolder) convertView.getTag()).rights
						.setBackgroundResource(R.drawable.repair_cycle_state3);
			} else if (item.state.equals("4")) {
				tvState.setText("清洗");
				((ViewHolder) convertView.getTag()).rights
						.setBackgroundResource(R.drawable.repair_cycle_state4);
			}
			// user_rate is shown as text plus a bar out of 100; for example, "75" shows "75%" with
			// the bar three-quarters full. parseInt needs an integer string, and a null rate hides
			// both views.
			if (item.user_rate != null) {
				((ViewHolder) convertView.getTag()).experience_layout
						.setVisibility(View.VISIBLE);
				((ViewHolder) convertView.getTag()).repair_cycle_experience
						.setVisibility(View.VISIBLE);

				((ViewHolder) convertView.getTag()).repair_cycle_experience
						.setText(item.user_rate + "%");
				((ViewHolder) convertView.getTag()).progressbar
						.setProgress(Integer.parseInt(item.user_rate));
			} else {
				((ViewHolder) convertView.getTag()).experience_layout
						.setVisibility(View.GONE);
				((ViewHolder) convertView.getTag()).repair_cycle_experience
						.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so each bind avoids findViewById.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvState; // 状态0,到期换 1,建议换,2,紧固,3,检查,4,清洗

		// 用户经验条
		LinearLayout experience_layout;

		ProgressBar progressbar;
		TextView repair_cycle_experience;

		RelativeLayout rights;// 5个状态的背景色
	}

}
