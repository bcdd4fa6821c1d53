/*
 * Adapter that shows CarBean rows in the same row layout as the detail adapter, with the nickname,
 * brand, title, time, like and reply counts, and a logo loaded through MyImageLoader. Rows are
 * recycled through a ViewHolder kept in the row tag, and getView reads only the bean at the given
 * position.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

public class CarMyAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private Context context;
	public List<CarBean> list;
	Bitmap bi = null;
	String flags;
	ListView listView;
	SpUtil sp;

	/**
	 * The caller's list object is kept as it is, so later changes to it show after a redraw.
	 */
	public CarMyAdapter(Context context, List<CarBean> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		sp = new SpUtil(context);

	}

	/**
	 * list must be non-null here, because this count is read before getView's null check.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each visible field is set on every call, so a recycled row cannot keep text from an earlier
	 * bean. The top marker is hidden for every row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = flater.inflate(R.layout.list_item_carmeet_deatail,
					null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.user_logo);
			holder.type_image = (ImageView) convertView
					.findViewById(R.id.type_image);
			holder.marketname = (TextView) convertView
					.findViewById(R.id.an_usere);
			holder.lv = (TextView) convertView.findViewById(R.id.te_lv);
			holder.content = (TextView) convertView
					.findViewById(R.id.an_content);
			holder.time = (TextView) convertView.findViewById(R.id.an_time);
			holder.brosw = (TextView) convertView.findViewById(R.id.tv_brosw);
			holder.replay = (TextView) convertView.findViewById(R.id.tv_replay);
			holder.top_img = (ImageView) convertView.findViewById(R.id.top_img);
			holder.img_layout = (LinearLayout) convertView
					.findViewById(R.id.img_layout);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.logoImage.setTag(Integer.valueOf(position));

		if (list != null) {
			CarBean bean = list.get(position);
			holder.marketname.setText(bean.getNickName());
			holder.lv.setText(bean.getCar_brand());
			holder.content.setText(bean.getTitle());
			holder.time.setText(bean.getTimes());

			// The counts are wrapped in their labels, so a bean with 5 likes and 2 replies shows
			// "赞(5)" and "回复(2)".
			holder.brosw.setText("赞(" + bean.getZanNum() + ")");
			holder.replay.setText("回复(" + bean.getReplayNum() + ")");
			holder.top_img.setVisibility(View.GONE);
		
				MyImageLoader.instance().listLoaderImage(bean.getLogo(),
						holder.logoImage,
						R.drawable.commodity_logo_default);
			
		}

		holder.logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView content;
		public ImageView logoImage;
		public TextView marketname;
		public TextView lv;
		public TextView replay, brosw;
		public TextView time;
		public ImageView type_image, top_img;
		public LinearLayout img_layout;
		public ImageView img1, img2, img3;
	}

	/**
	 * @param img
	 *            需要设置的图片
	 * @param type
	 *            需要设置的Textview
	 */
	void setDrawle(int img, TextView type) {
		Drawable dw = context.getResources().getDrawable(img);
		// The icon is given 30 by 30 pixel bounds, because setCompoundDrawables draws only within
		// the bounds already set on the drawable.
		dw.setBounds(0, 0, 30, 30);
		type.setCompoundDrawables(dw, null, null, null);
	}

}
