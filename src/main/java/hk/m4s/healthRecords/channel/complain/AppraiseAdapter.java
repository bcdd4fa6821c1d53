/*
 * Binds service rating items to rows that pair a name with a RatingBar. Each rating the user sets
 * is written straight back into that row's bean, so the owning screen can read the values from
 * list when it submits. Row views are recycled through a ViewHolder stored as the row tag, and
 * each RatingBar carries its row position as its own tag.
 */
package hk.m4s.healthRecords.channel.complain;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repairs.childrenItemsBeen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评价列表 适配器
 */
public class AppraiseAdapter extends BaseAdapter {
    // 上下文对象
    private Context context;
    // 数据集
    public List<childrenItemsBeen> list;
	private LayoutInflater flater;
	Bitmap bi=null;
	List<JSONObject> objs=new ArrayList<JSONObject>();
    /**
     * Single listener set by registerListener; a later call replaces it.
     */
    private Listener mListener=null;
	public AppraiseAdapter(Context context, List<childrenItemsBeen> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}
	
	/**
	 * 返回数据集的总数
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * 获取指定索引的 childrenItemsBeen 对象
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 以索引作为条目 id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	String flags;
	/**
	 * 返回指定索引列表条目视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 列表条目的布局
		ViewHolder holder = new ViewHolder();
        if (convertView == null)
        {
			convertView = flater.inflate(R.layout.list_item_appraise, null);
			holder.complain_cord_times = (TextView) convertView.findViewById(R.id.in_name);
            holder.room_ratingbar = (RatingBar) convertView.findViewById(R.id.room_ratingbar);
            convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
        // The position tag is refreshed on every bind, because a recycled row may now show a
        // different item, and the change listener reads it to pick the bean.
        holder.room_ratingbar.setTag(position);
		// 非空判断后取值
		if (list != null) {
			final childrenItemsBeen been = list.get(position);
			holder.complain_cord_times.setText(been.getItemName());
			// The listener is removed before setRating so the programmatic update does not fire
			// and overwrite the new item's value with the old row's rating.
			holder.room_ratingbar.setOnRatingBarChangeListener(null);
			// A null value shows zero stars, while a non-numeric string makes parseFloat throw
			// NumberFormatException.
			holder.room_ratingbar.setRating(been.getResultValue() == null ? 0f : Float.parseFloat(been.getResultValue()));
		}

        holder.room_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stores the rating as a float string, for example 3.5 stars becomes "3.5", then
                // redraws. The redraw calls setRating with the listener cleared, so it does not
                // loop.
                int num=(Integer) ratingBar.getTag();
                list.get(num).setResultValue(String.valueOf(rating));
                notifyDataSetChanged();
            }
        });

		return convertView;
	}

    public void registerListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Callback through which the adapter can pass a list of JSON objects to its owner.
     */
    public interface Listener {
        public void puObj(List<JSONObject> obj);
    }
    View.OnClickListener clik=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag=(Integer) v.getTag();
		}
	};

	/**
	 * 列表中的每一个条目上的组件
	 */
	static class ViewHolder {
		public TextView complain_cord_times;
		public LinearLayout image_layout;
        public RatingBar room_ratingbar;
	}
}
