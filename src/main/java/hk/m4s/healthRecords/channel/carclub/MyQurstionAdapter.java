/*
 * Binds AnswerBean questions to rows of list_item_question, showing each title and time, and opens
 * MyQuestionDetialActivity with the tapped row's bean when the row's image is tapped. The list
 * field is public and reassigned by MyQuestionActivity, which then calls notifyDataSetChanged, so
 * getCount, getItem and getView all read whichever list is current.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;
import android.content.Intent;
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

public class MyQurstionAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private Context context;
	public List<AnswerBean> list;
	SpUtil sp;
	public MyQurstionAdapter(Context context, List<AnswerBean> list) {
		super();
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		sp = new SpUtil(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are just positions, so they shift whenever the list is replaced or extended.
	 */
	public long getItemId(int position) {
		return position;
	}

	Bitmap bi = null;
	ListView listView;

	/**
	 * Recycles convertView through the ViewHolder stored in its tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_question, null);
			holder.type_image = ((ImageView) convertView.findViewById(R.id.answter_img));
			holder.marketname = (TextView) convertView.findViewById(R.id.an_content);
			holder.an_time = (TextView) convertView.findViewById(R.id.an_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position lives in the image's tag and is read back on click, so a recycled view
		// always opens the bean for the row it currently shows.
		holder.type_image.setTag(position);
		if (list != null) {
			AnswerBean bean = list.get(position);
			holder.marketname.setText(bean.getAn_title());
			holder.an_time.setText(bean.getAn_time());
		}
		holder.type_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int num=(Integer) view.getTag();
				AnswerBean bean=list.get(num);
				Intent in=new Intent(context, MyQuestionDetialActivity.class);
				// The bean travels as a serializable extra under anbean, the key the detail
				// activity reads in initView.
				in.putExtra("anbean", bean);
				context.startActivity(in);
			}
		});
		return convertView;
	}

	static class ViewHolder {

		public ImageView type_image;
		public TextView an_time;
		public TextView marketname;

	}

}
