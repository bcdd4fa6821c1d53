/*
 * Binds a list of Baidu map PoiInfo results to rows that show each place name, with a marker on
 * the one row whose index equals notifyTip. Rows are recycled through a view holder kept in each
 * view's tag.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import hk.m4s.healthRecords.R;

import java.util.List;

public class PlaceListAdapter extends BaseAdapter {

    List<PoiInfo> mList;
    LayoutInflater mInflater;
    int notifyTip;// 选中项的位置，-1 表示无
    private Context context;

    public PlaceListAdapter(Context context, List<PoiInfo> list) {
        mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        notifyTip = -1;
    }

    /**
     * Only stores the index, so the caller must refresh the list, for example with
     * notifyDataSetChanged, before any row changes.
     */
    public void setNotifyTip(int notifyTip) {
        this.notifyTip = notifyTip;
    }

    @Override
    public int getCount() {
        // The list must be non-null here, because its size is read without a check.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // 判断是否缓存
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mapview_location_poi_lv_item, parent, false);
            holder = new MyViewHolder();
            holder.placeName = (TextView) convertView.findViewById(R.id.tvMLIPoiName);
            holder.placeSelected = (ImageView) convertView.findViewById(R.id.ivMLISelected);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        if (mList != null) {
            holder.placeName.setText(mList.get(position).name);
        }
        // Recycled rows may still carry an earlier marker, so every row not at notifyTip has it
        // hidden again.
        if (notifyTip == position) {
            holder.placeSelected.setVisibility(View.VISIBLE);
            holder.placeSelected.setBackgroundResource(R.drawable.blank_select);
        } else {
            holder.placeSelected.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class MyViewHolder {
        TextView placeName;
        TextView placeAddree;
        ImageView placeSelected;
    }
}
