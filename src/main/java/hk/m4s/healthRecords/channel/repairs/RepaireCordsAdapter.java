/*
 * Binds a list of RepairBeen records into list_item_repaire_cords rows for RepairCordsActivity.
 * getView fills each row's text views from its record and turns the state code into a status
 * label, and only rows in state "0" show the backout layout. Each row's backout button carries its
 * position as a tag. The single shared listener clik reads that tag, looks up the record and hands
 * its order id to the activity's getEdite. The list field is public and is read on every call, so
 * rows show whatever it holds when they are bound.
 */
package hk.m4s.healthRecords.channel.repairs;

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

public class RepaireCordsAdapter extends BaseAdapter{
	String flags;

	ListView listView;
	public List<RepairBeen> list;
	private RepairCordsActivity context;
	private LayoutInflater flater;
	Bitmap bi = null;

	/**
	 * The inflater is taken from the activity once and reused for every new row.
	 */
	public RepaireCordsAdapter(RepairCordsActivity context,List<RepairBeen> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		// A new row looks up each child view once and stores the holder as its tag. A recycled row
		// gets that holder back from the tag instead.
		if(convertView==null){
			convertView=flater.inflate(R.layout.list_item_repaire_cords, null);
			holder.repaire_cord_times=(TextView) convertView.findViewById(R.id.list_item_user_cord_times);
			holder.repaire_cord_kilo=(TextView)convertView.findViewById(R.id.list_item_cord_kilo);
			holder.list_item_user_company=(TextView) convertView.findViewById(R.id.list_item_user_company);
			holder.list_item_cord_type=(TextView)convertView.findViewById(R.id.list_item_cord_type);
			holder.list_item_cord_repaires=(TextView) convertView.findViewById(R.id.list_item_cord_repaires);
			holder.repaire_cord_desc=(TextView) convertView.findViewById(R.id.list_item_cord_desc);
			holder.repaire_cord_state=(TextView) convertView.findViewById(R.id.list_item_cord_state);
			holder.backout=(Button)convertView.findViewById(R.id.backout);
			holder.layout=(RelativeLayout) convertView.findViewById(R.id.show_backout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Set again on every bind because a recycled button may have shown another position; clik
		// relies on this tag being the current one.
		holder.backout.setTag(position);
		holder.backout.setOnClickListener(clik);
		if(list!=null){
			RepairBeen been=list.get(position);
			holder.list_item_user_company.setText(been.getCompany_name());
			holder.repaire_cord_times.setText(been.getTimes());
			holder.repaire_cord_kilo.setText(been.getKilo());
			holder.repaire_cord_desc.setText(been.getDesc());
			holder.list_item_cord_type.setText(been.getService_name());
			// Repair items are written through toString, and only when the record has them.
			if(been.getRepairItem()!= null)holder.list_item_cord_repaires.setText(been.getRepairItem().toString());


			// Codes map to labels: "0" under review, "1" approved, "2" no-show, "3" revoked, "4"
			// done. For example, "2" shows 爽约.
			if(been.getStates().equals("0")){
				holder.repaire_cord_state.setText("正在审核");
			}else if(been.getStates().equals("1")){
				holder.repaire_cord_state.setText("审核通过");
			}else if(been.getStates().equals("2")){
				holder.repaire_cord_state.setText("爽约");
			}else if(been.getStates().equals("3")){
				holder.repaire_cord_state.setText("撤销");
			}else if(been.getStates().equals("4")){
				holder.repaire_cord_state.setText("完成");
			}
			// Visibility is set in every branch, so a recycled row never keeps the backout layout
			// from an earlier record; only "0" shows it.
			if (been.getStates().equals("1")) {
				holder.layout.setVisibility(View.GONE);
			} else if (been.getStates().equals("0")) {
				holder.layout.setVisibility(View.VISIBLE);
			}else {
				holder.layout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView repaire_cord_times;
		public TextView repaire_cord_kilo;
		public TextView list_item_user_company;
		public TextView list_item_cord_type;
		public TextView list_item_cord_repaires;
		public TextView repaire_cord_desc;
		public TextView repaire_cord_state;
		public RelativeLayout layout;

		public Button backout;



	}

	View.OnClickListener clik= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag from getView is the row's position at its last bind, so tag 3 acts on
			// list.get(3).
			int position=(Integer) v.getTag();
			RepairBeen been=list.get(position);
			context.getEdite(been.getOrder_id());
		}
	};
	
	
}
