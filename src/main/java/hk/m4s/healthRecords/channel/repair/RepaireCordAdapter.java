/*
 * Lists repair records for RepairCordActivity using the caller's list directly. Each row shows
 * time, mileage, description, type and item list, plus a fixed status label for codes "0" to "5".
 * The cancel area is shown only for codes "0" and "1". Each cancel button carries its row position
 * as a tag. One shared listener reads that tag back and passes the record's order id to the
 * activity's getEdite.
 */
package hk.m4s.healthRecords.channel.repair;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

public class RepaireCordAdapter extends BaseAdapter {
	ListView listView;
	private LayoutInflater flater;
	/**
	 * Public and read on every call, so whatever list the field holds at bind time is what the
	 * rows show.
	 */
	public List<RepairBeen> list; // 调用者传过来的维修记录
	private RepairCordActivity context;
	Bitmap bi = null;
	String flags;

	public RepaireCordAdapter(RepairCordActivity context,
			List<RepairBeen> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);

	}

	/**
	 * Caches a row's child views in the row's tag, so a reused view skips the findViewById calls.
	 */
	static class ViewHolder {
		public TextView repaire_cord_times, repaire_cord_desc,
				repaire_cord_state, repaire_cord_type, repaire_cord_kilo,repaire_core_demo;
		public Button backout;
		public RelativeLayout layout;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// This fresh holder is used only for a new view; for a reused view it is replaced by the
		// one stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = flater
					.inflate(R.layout.list_item_repaire_cord, null);
			holder.repaire_cord_times = (TextView) convertView
					.findViewById(R.id.list_item_user_cord_times);
			holder.repaire_cord_kilo = (TextView) convertView
					.findViewById(R.id.list_item_cord_kilo);
			holder.repaire_cord_desc = (TextView) convertView
					.findViewById(R.id.list_item_cord_desc);
			holder.repaire_cord_state = (TextView) convertView
					.findViewById(R.id.list_item_cord_state);
			holder.repaire_cord_type = (TextView) convertView
					.findViewById(R.id.list_item_cord_type);
			holder.repaire_core_demo = (TextView) convertView
					.findViewById(R.id.list_item_cord_repaires);
			holder.backout = (Button) convertView.findViewById(R.id.backout);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.show_backout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position tag is rewritten on every bind, so a reused button reports its current row,
		// not the row it was first made for.
		holder.backout.setTag(position);
		holder.backout.setOnClickListener(clik);
		if (list != null) {
			RepairBeen been = list.get(position);
			// 显示时间
			holder.repaire_cord_times.setText(been.getTimes());
			// 显示里程
			holder.repaire_cord_kilo.setText(been.getKilo());
			// 显示描述
			holder.repaire_cord_desc.setText(been.getDesc());
			// 维修类型
			holder.repaire_cord_type.setText(been.getTag_name());
			// The item list is shown through its own toString; when it is null the text view is
			// not touched.
			if (been.getItem_list()!=null) {
				holder.repaire_core_demo.setText(been.getItem_list().toString());
			}
			
			// 显示状态
			if (been.getStates().equals("0")) {
				holder.repaire_cord_state.setText("未审核");
			} else if (been.getStates().equals("1")) {
				holder.repaire_cord_state.setText("已审核");
			} else if (been.getStates().equals("2")) {
				holder.repaire_cord_state.setText("驳回");
			} else if (been.getStates().equals("3")) {
				holder.repaire_cord_state.setText("撤销");
			} else if (been.getStates().equals("4")) {
				holder.repaire_cord_state.setText("爽约");
			} else if (been.getStates().equals("5")) {
				holder.repaire_cord_state.setText("完成");
			}
			// Only codes "0" and "1" show the cancel area; every other code, known or not, hides
			// it.
			if (been.getStates().equals("1")) {
				holder.layout.setVisibility(View.VISIBLE);
			}else if(been.getStates().equals("0")){
				holder.layout.setVisibility(View.VISIBLE);
			}
			else {
				holder.layout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	View.OnClickListener clik = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reads back the Integer position set in getView and passes that record's order id to
			// the activity.
			int position = (Integer) view.getTag();
			RepairBeen been = list.get(position);
			context.getEdite(been.getOrder_id());
		}
	};
}
