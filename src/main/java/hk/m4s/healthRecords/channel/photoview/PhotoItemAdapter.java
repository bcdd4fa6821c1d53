/*
 * Binds PhotoBeen rows to list_item_photo views. getCount and getItem read the public list field,
 * which hosts replace before calling notifyDataSetChanged. getView reuses a ViewHolder through the
 * row's tag, loads up to five thumbnails from the row's img_list with Picasso, and stores the
 * position on every clickable view. The shared clickListener reads that position back to open
 * PhotoLookActivity for the row's tag.
 */
package hk.m4s.healthRecords.channel.photoview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoItemAdapter extends BaseAdapter {

	ListView listView;

	private Context context;

	private LayoutInflater flater;

	public List<PhotoBeen> lists;

	/**
	 * getCount, getItem and clickListener read this without a null check, so it must be non-null
	 * while the adapter is attached.
	 */
	public List<PhotoBeen> list;

	String flags;

	Bitmap bi = null;

	private int clickTemp = -1;

	public PhotoItemAdapter(Context context, List<PhotoBeen> list) {
		this.context = context;
		this.lists = new ArrayList<PhotoBeen>();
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
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView in_names;
		public TextView in_times;
		public ImageView in_logo;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public RelativeLayout photo_click;
		public LinearLayout layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the parent does not apply the item root's layout
			// params.
			convertView = flater.inflate(R.layout.list_item_photo, null);
			holder.in_names = (TextView) convertView
					.findViewById(R.id.photo_names);
			holder.in_times = (TextView) convertView
					.findViewById(R.id.photo_time);
			holder.in_logo = (ImageView) convertView.findViewById(R.id.image1);
			holder.image1 = (ImageView) convertView.findViewById(R.id.name1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.name2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.name3);
			holder.image4 = (ImageView) convertView.findViewById(R.id.name4);
			holder.photo_click = (RelativeLayout) convertView
					.findViewById(R.id.photo_click);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.photo_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags and listeners are reset on every bind because a recycled view still carries the
		// position of the row it showed before. clickListener reads this tag to find its row.
		holder.photo_click.setTag(position);
		holder.in_logo.setTag(position);
		holder.image1.setTag(position);
		holder.image2.setTag(position);
		holder.image3.setTag(position);
		holder.image4.setTag(position);
		holder.photo_click.setOnClickListener(clickListener);
		holder.in_logo.setOnClickListener(clickListener);
		holder.image1.setOnClickListener(clickListener);
		holder.image2.setOnClickListener(clickListener);
		holder.image3.setOnClickListener(clickListener);
		holder.image4.setOnClickListener(clickListener);
		if (list != null) {
			PhotoBeen been = list.get(position);
			holder.in_names.setText(been.getCarname());
			holder.in_times.setText(been.getTimes());
			JSONArray ary = been.getJary();
			// in_logo always gets the first image. image1 to image4 take images two to five and
			// are shown only when that many exist. Every branch sets all four visibilities because
			// a recycled row keeps those of its previous row. For example, three images fill
			// in_logo, image1 and image2 and hide image3 and image4; more than five show only the
			// first five.
			if (ary.length() > 0) {
				// Each element needs a url key. A missing key throws JSONException, which skips
				// the remaining loads for this row after the visibilities are already set.
				try {
					if (ary.length() == 1) {
						holder.image1.setVisibility(View.GONE);
						holder.image2.setVisibility(View.GONE);
						holder.image3.setVisibility(View.GONE);
						holder.image4.setVisibility(View.GONE);
						Picasso.with(context)
								.load(ary.getJSONObject(0).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.in_logo);
					} else if (ary.length() == 2) {
						holder.image1.setVisibility(View.VISIBLE);
						holder.image2.setVisibility(View.GONE);
						holder.image3.setVisibility(View.GONE);
						holder.image4.setVisibility(View.GONE);
						Picasso.with(context)
								.load(ary.getJSONObject(0).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.in_logo);
						Picasso.with(context)
								.load(ary.getJSONObject(1).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image1);
					} else if (ary.length() == 3) {
						holder.image1.setVisibility(View.VISIBLE);
						holder.image2.setVisibility(View.VISIBLE);
						holder.image3.setVisibility(View.GONE);
						holder.image4.setVisibility(View.GONE);
						Picasso.with(context)
								.load(ary.getJSONObject(0).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.in_logo);
						Picasso.with(context)
								.load(ary.getJSONObject(1).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image1);
						Picasso.with(context)
								.load(ary.getJSONObject(2).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image2);
					} else if (ary.length() == 4) {
						holder.image1.setVisibility(View.VISIBLE);
						holder.image2.setVisibility(View.VISIBLE);
						holder.image3.setVisibility(View.VISIBLE);
						holder.image4.setVisibility(View.GONE);
						Picasso.with(context)
								.load(ary.getJSONObject(0).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.in_logo);
						Picasso.with(context)
								.load(ary.getJSONObject(1).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image1);
						Picasso.with(context)
								.load(ary.getJSONObject(2).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image2);
						Picasso.with(context)
								.load(ary.getJSONObject(3).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image3);
					} else if (ary.length() >= 5) {
						holder.image1.setVisibility(View.VISIBLE);
						holder.image2.setVisibility(View.VISIBLE);
						holder.image3.setVisibility(View.VISIBLE);
						holder.image4.setVisibility(View.VISIBLE);
						Picasso.with(context)
								.load(ary.getJSONObject(0).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.in_logo);
						Picasso.with(context)
								.load(ary.getJSONObject(1).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image1);
						Picasso.with(context)
								.load(ary.getJSONObject(2).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image2);
						Picasso.with(context)
								.load(ary.getJSONObject(3).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image3);
						Picasso.with(context)
								.load(ary.getJSONObject(4).get("url")
										.toString())
								.placeholder(R.drawable.complain_img)
								.into(holder.image4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no images, all four extra views are made visible, and each of the five
				// views is passed an empty URL and the complain_img resource through
				// MyImageLoader.
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				holder.image4.setVisibility(View.VISIBLE);
				MyImageLoader.instance().listLoaderImage("", holder.image1,
						R.drawable.complain_img);
				MyImageLoader.instance().listLoaderImage("", holder.image2,
						R.drawable.complain_img);
				MyImageLoader.instance().listLoaderImage("", holder.image3,
						R.drawable.complain_img);
				MyImageLoader.instance().listLoaderImage("", holder.image4,
						R.drawable.complain_img);
				MyImageLoader.instance().listLoaderImage("", holder.in_logo,
						R.drawable.complain_img);
			}
		}
		return convertView;
	}

	/**
	 * 监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position comes from the tag set in getView. Rows with an empty image array do
			// nothing when tapped.
			int postion = (Integer) v.getTag();
			PhotoBeen been = list.get(postion);
			if (been.getJary().length() > 0) {
				// Starts the viewer from the adapter's context with the row's tag_id and title as
				// extras.
				Intent photoIntent = new Intent(context, PhotoLookActivity.class);
				photoIntent.putExtra("tag_id", been.getTag_id());
				photoIntent.putExtra("title", been.getCarname());
				context.startActivity(photoIntent);
			}
		}
	};

}
