/*
 * Binds User objects to grid cells that show an avatar, a nickname and a tick image. Tapping the
 * avatar switches the user's isSelect flag between "0" and "1" and redraws the grid. Selection
 * lives only in the User objects of the shared list, so the owning activity reads it back by
 * scanning that same list.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.List;

/**
 * 适配器
 * 
 */
public class SelectContactAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	public List<User> list;
	ListView listView;
	Bitmap bi = null;
	SpUtil sp;

	public SelectContactAdapter(Context c, List<User> list) {
		context = c;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_result, null);
			holder.type_image = (ImageView) convertView.findViewById(R.id.img);
			holder.marketname = (TextView) convertView.findViewById(R.id.marketname);
			holder.user_select = (ImageView) convertView.findViewById(R.id.user_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is refreshed on every bind so the click handler on a recycled cell reads its
		// current position.
		holder.type_image.setTag(position);
		if (list != null) {
			final User user = list.get(position);
			holder.marketname.setText(user.getNick());
			// isSelect must not be null; any value other than "0" shows the tick.
			if (user.getIsSelect().equals("0")) {
				holder.user_select.setVisibility(View.GONE);
			}else{
				holder.user_select.setVisibility(View.VISIBLE);
			}
			if (user.getAvatar() != null && !user.getAvatar().equals("")) {
				Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.delfut_head)
						.into(holder.type_image);
			} else {
				Picasso.with(context).cancelRequest(holder.type_image);
				holder.type_image.setImageResource(R.drawable.delfut_head);
			}
		}
		
		holder.type_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				final User user = list.get(p);
				//----判断是否被选中
				if(user.getIsSelect().equals("0")){
					//----变为选中状态
					user.setIsSelect("1");
					// user is the object already held at p, so changing its flag is what updates
					// the list.
					list.set(p, user);
					
				}else{
					//----变为未选中状态
					user.setIsSelect("0");
					list.set(p, user);
				}
				//----刷新界面
				SelectContactAdapter.this.notifyDataSetChanged(); // 必须要
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		public ImageView type_image;
		public TextView marketname;
		public ImageView user_select;
	}

}
