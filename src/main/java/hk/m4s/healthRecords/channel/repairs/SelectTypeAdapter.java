/*
 * Binds a list of ServerListBeen to rows that show each entry's tag name. Rows are inflated once
 * and reused through a ViewHolder kept in the row's tag. Each bind writes the current position
 * into the inner layout's tag, so code holding that layout can read back which entry it shows.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

public class SelectTypeAdapter extends BaseAdapter {
	public List<ServerListBeen> list;
	ListView listView;
	Bitmap bi = null;
	private Context context;
	private LayoutInflater flater;
	String flags;
	/**
	 * -1 means no selection; setSeclection stores whatever position it is given, with no range
	 * check.
	 */
	public  int clickTemp = -1;//选中项
	private Listener mListener = null;
	public SelectTypeAdapter(Context context,List<ServerListBeen> list) {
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
			convertView = flater.inflate(R.layout.list_item_selecttype, null);
			
			holder.times = (TextView) convertView.findViewById(R.id.type_name);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.chage_item);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is set on every bind, not only on inflation, because recycling moves rows between
		// positions. For example, a layout first bound at 2 and later reused for 7 carries 7.
		holder.layout.setTag(position);
		if( list!=null && list.size()>0)
		{
			ServerListBeen been = list.get(position);
			holder.times.setText(been.getTag_name());
		}
		return convertView;

	}
	/**
	 * 选择项 回调
	 */
	public static interface Listener {
		public void showId(String type_id,String type_name);
	}

	/**
	 * 注册选择项 回调
	 */
	public void registerListener(Listener listener) {
		// Only one listener is kept: a later registration replaces the earlier one, and passing
		// null clears it.
		mListener = listener;
	}

	static class ViewHolder {
		public TextView times;
		public LinearLayout layout;
	}
}
