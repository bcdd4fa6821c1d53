/*
 * Backs a drop-down list of RepairCar entries inside ComplainActivity, in which one entry at a
 * time is checked. Tapping a row clears every entry's checked flag and sets the tapped one. It
 * also writes the entry's name into the activity's repair_car text, resets the activity's arrow
 * icon and hides the list.
 */
package hk.m4s.healthRecords.channel.complain;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repair.RepairCar;

import java.util.ArrayList;

/**
 * 下拉选择列表 适配器
 */
public class ComplainCarAdapter extends BaseAdapter
{
	// 上下文对象
	private ComplainActivity context;
	// 数据集
	private ArrayList<RepairCar> items;

	public ComplainCarAdapter(ComplainActivity context, ArrayList<RepairCar> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns a newly inflated and bound row view for the position, not the RepairCar itself.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	// 一个简单的持有者类
	private class ViewHolder
	{
		TextView tvName;
		ImageView imChecked;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_repair_car, null);
			// 初始化一个持有者对象
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.list_item_repair_car);
			holder.imChecked = (ImageView) convertView.findViewById(R.id.list_item_repair_checked);
			convertView.setTag(holder);
		}

		// Rows beyond the data size are returned unbound.
		if (position < this.items.size())
		{
			final RepairCar item = this.items.get(position);
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);

			final ImageView imChecked = ((ViewHolder) convertView.getTag()).imChecked;
			// Both branches set the text color and the check mark, because a recycled row may
			// still carry the previous item's state.
			if (item.checked)
			{
				tvName.setTextColor(this.context.getResources().getColor(R.color.textcolor_green));
				imChecked.setVisibility(View.VISIBLE);
			}
			else
			{
				tvName.setTextColor(this.context.getResources().getColor(R.color.textcolor_white));
				imChecked.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					for (RepairCar item : items)
					{
						item.checked = false;
					}

					item.checked = true;

					context.ivUpDown.setImageResource(R.drawable.repair_down);
					context.repair_car.setText(item.name);

					notifyDataSetChanged();

					// parent is the list view passed to getView, so the whole drop-down closes
					// once a choice is made.
					parent.setVisibility(View.GONE);

				}
			});
		}

		return convertView;
	}
}
