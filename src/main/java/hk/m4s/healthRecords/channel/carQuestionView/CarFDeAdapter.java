/*
 * Binds car club rows to list items, and each row shows the club name, its member count, its topic
 * count and a logo loaded by Picasso. Recycled views are reused through a ViewHolder.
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
import hk.m4s.healthRecords.util.SpUtil;

import java.util.List;

/**
 * 车友会列表适配器
 */
public class CarFDeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	/**
	 * Public so callers can swap in a new list; they must call notifyDataSetChanged afterwards.
	 */
	public List<CarFriendsDeBean> list;
	SpUtil sp;
 	 ListView listView;
	Bitmap bi = null;

	public CarFDeAdapter(Context context, List<CarFriendsDeBean> list) {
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
		// Row ids are just positions, so they change when the list is replaced.
		return position;
 	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
 		// Only a new view is inflated and searched for its children; a recycled view already
 		// carries its ViewHolder in the tag.
 		if (convertView == null) {
 			holder = new ViewHolder();
 			convertView = flater.inflate(R.layout.list_item_carfr, null);
 			holder.type_image = (ImageView) convertView.findViewById(R.id.user_logo);
			holder.marketname = (TextView) convertView.findViewById(R.id.an_title);
 			holder.an_content = (TextView) convertView.findViewById(R.id.an_content);
 			holder.an_question = (TextView) convertView.findViewById(R.id.an_question);
  			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
 
 		// The logo view is tagged with the row position it currently shows.
 		holder.type_image.setTag(position);
 
		if (list != null) {
			CarFriendsDeBean bean = list.get(position);
 			holder.marketname.setText(bean.getTitleName());
 			// For example, 12 members shows as "成员:12人".
 			holder.an_content.setText("成员:" + bean.getMembers()+ "人");
 			holder.an_question.setText("话题:" + bean.getQuestions());
  			// Picasso loads only a non-null, non-empty URL, and shows the placeholder
  			// until the image arrives.
  			if (bean.getLogos() != null&& !bean.getLogos().equals("")) {
					Picasso.with(context)
							.load(bean.getLogos())
							.placeholder(R.drawable.commodity_logo_default)
							.into(holder.type_image);
 			} else {
					// A recycled view may still have a pending load from an earlier row, so that
					// request is cancelled before the default logo is set.
					Picasso.with(context).cancelRequest(holder.type_image);
					holder.type_image.setImageResource(R.drawable.commodity_logo_default);
 			}
        }
 
 		return convertView;
	}

	// 加载控件
	static class ViewHolder {
	  	public ImageView type_image;
		public TextView marketname,an_content,an_question;
   
	}
  
}
