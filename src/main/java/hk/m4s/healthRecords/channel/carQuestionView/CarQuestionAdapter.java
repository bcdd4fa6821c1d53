/*
 * Adapter for the question list. Each CarQuestionBean row shows its title with a count in
 * parentheses, its content and a logo. Rows are recycled through a ViewHolder kept as the view
 * tag, and the caller's list object is used directly.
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
 * 车友问答
 * 
 */
public class CarQuestionAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private Context context;
	public List<CarQuestionBean> list;
	Bitmap bi = null;
	ListView listView;
	SpUtil sp;

	public CarQuestionAdapter(Context context, List<CarQuestionBean> list) {
		this.context = context;
		this.list = list;

		flater = LayoutInflater.from(context);
		sp = new SpUtil(context);

	}

	public int getCount() {
		// This has no null check, so the list passed in must be non-null.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The title and count are joined as title + "(" + tiNum + ")", so a title "A" with tiNum 3
	 * shows "A(3)".
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_carquestion, null);
			hodler.type_image = (ImageView) convertView
					.findViewById(R.id.user_logo);
			hodler.marketname = (TextView) convertView
					.findViewById(R.id.an_title);
			hodler.an_content = (TextView) convertView
					.findViewById(R.id.an_content);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// The logo view is tagged with the row position it currently displays.
		hodler.type_image.setTag(Integer.valueOf(position));

		if (list != null) {
			CarQuestionBean commodity_info = list.get(position);
			hodler.marketname.setText(commodity_info.getTitle() + "("
					+ commodity_info.getTiNum() + ")");
			hodler.an_content.setText(commodity_info.getContent());
			// Picasso loads only a non-empty logo URL. Otherwise the row shows the default image.
			if (commodity_info.getLogo() != null
					&& !commodity_info.getLogo().equals("")) {
				Picasso.with(context).load(commodity_info.getLogo())
						.placeholder(R.drawable.commodity_logo_default)
						.into(hodler.type_image);
			} else {
				// Cancelling first stops an earlier Picasso load, started for another row in this
				// recycled view, from replacing the default image.
				Picasso.with(context).cancelRequest(hodler.type_image);
				hodler.type_image.setImageResource(R.drawable.commodity_logo_default);
			}

		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView type_image;
		public TextView an_content;
		public TextView marketname;
	}

}
