/*
 * Binds a list of ComplainBean complaint records to list_item_complain_record rows, recycling row
 * views through a ViewHolder kept in the view tag. Numeric state codes are turned into status
 * labels, and a type flag picks or hides an icon.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.List;

/**
 * 投诉记录列表适配器
 */
public class MyComplainRecordAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	/**
	 * Public so that callers can swap in new data and then call notifyDataSetChanged.
	 */
	public List<ComplainBean> list;
	Bitmap bi = null;
	ListView listView;
	SpUtil sp ;
	public MyComplainRecordAdapter(Context context, List<ComplainBean> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		sp = new SpUtil(context);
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
	public View getView(int position, View convertView,  ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the child views only for a new row; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_complain_record, null);
			holder.type_image = (ImageView) convertView.findViewById(R.id.type_image);
			holder.marketname = (TextView) convertView.findViewById(R.id.service_name);
			holder.an_time = (TextView) convertView.findViewById(R.id.complain_time);
			holder.complain_state = (TextView) convertView.findViewById(R.id.complain_state);
			holder.complain_type = (TextView) convertView.findViewById(R.id.complain_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.type_image.setTag(position);
		if(list!=null){
			ComplainBean bean = list.get(position);
			holder.marketname.setText(bean.getComplain_user());
			holder.an_time.setText(bean.getComplain_time());
			// Maps state codes "0" to "3" to status labels; any other code sets no text, so a
			// recycled row keeps its previous label.
			if(bean.getComplain_stae().equals("0")){
				holder.complain_state.setText("未处理");
			}else if(bean.getComplain_stae().equals("1")){
				holder.complain_state.setText("处理中");
			}else if(bean.getComplain_stae().equals("2")){
				holder.complain_state.setText("已处理");
			}else if(bean.getComplain_stae().equals("3")){
				holder.complain_state.setText("已超时");
			}
			holder.complain_type.setText(bean.getComplain_type());
			// A null type hides the icon; "0" picks one drawable and every other value picks the
			// other.
			if(bean.getType()!=null){
				holder.type_image.setVisibility(View.VISIBLE);
				if(bean.getType().equals("0")){
					holder.type_image.setImageResource(R.drawable.type_thnical);
				}else{
					holder.type_image.setImageResource(R.drawable.ranking_lv);
				}
			}else{
				holder.type_image.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView type_image;
		public TextView marketname;
		public TextView an_time;
		public TextView complain_state;
		public TextView complain_type;
	}
}
