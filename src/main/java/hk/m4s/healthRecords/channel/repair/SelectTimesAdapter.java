/*
 * Adapts a list of TimesBeen rows to grid cells that show the slot time, booked count and
 * capacity. Cells are recycled through a ViewHolder stored as the view's tag. Text colour marks a
 * slot as full when its trimmed capacity and booked strings are equal, and the cell at clickTemp
 * gets a highlight background. Callers replace list or set clickTemp directly and then call
 * notifyDataSetChanged.
 */
package hk.m4s.healthRecords.channel.repair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

public class SelectTimesAdapter extends BaseAdapter {
	/**
	 * Public so owners can swap in new rows; getCount and getItem read it without a null check.
	 */
	public List<TimesBeen> list;
	ListView listView;
	Bitmap bi = null;
	private Context context;
	private LayoutInflater flater;
	String flags;
	/**
	 * -1 means no cell is highlighted. Both setSeclection and direct writes by the activity set
	 * it.
	 */
	public  int clickTemp = -1;//选中项
	public SelectTimesAdapter(Context context,List<TimesBeen> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}
	
	public void setSeclection(int position) {  
		clickTemp = position;
    }  
	@Override 
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_selecttimes, null);
			
			holder.selelct_user_finsh = (TextView) convertView.findViewById(R.id.list_item_user_finish);
			holder.selelct_user_count = (TextView) convertView.findViewById(R.id.list_item_user_count);
			holder.times = (TextView) convertView.findViewById(R.id.list_item_time);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.chage_item);
		
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if( list!=null && list.size()>0)
		{
			TimesBeen been = list.get(position);
			holder.times.setText(been.getTimes());
			// The booked count goes into the finish view and the capacity into the count view,
			// each with its own label.
			holder.selelct_user_finsh.setText("已约 "+been.getSellect_user_number_finish()+"人");
			holder.selelct_user_count.setText("可约 "+been.getSelect_user_number()+"人");
			
			// Both counts are trimmed before comparing, so " 5" and "5" style the slot as full;
			// any other pair gets the available colour. Both counts must be non-null or this
			// throws.
			if(been.getSelect_user_number().trim().equals(been.getSellect_user_number_finish().trim())){
			holder.selelct_user_finsh.setTextColor(Color.parseColor("#848484"));
			holder.selelct_user_count.setTextColor(Color.parseColor("#848484"));
			holder.times.setTextColor(Color.parseColor("#848484"));
			}
			else
			{
			holder.selelct_user_finsh.setTextColor(Color.parseColor("#8fc31f"));
			holder.selelct_user_count.setTextColor(Color.parseColor("#8fc31f"));
			holder.times.setTextColor(Color.parseColor("#8fc31f"));
			}
			
			// The background is set on every bind, because a recycled cell would otherwise keep
			// the previous cell's highlight.
			if (clickTemp == position) {   
                holder.layout.setBackgroundResource(R.drawable.btnbg_blue0);  
            }  
            else {  
            holder.layout.setBackgroundColor(0x000000); 
                 } 

		}
		return convertView;

	}

	static class ViewHolder {
		public TextView times;
		public TextView selelct_user_finsh;
		public TextView selelct_user_count;
		public LinearLayout layout;
	}
}
