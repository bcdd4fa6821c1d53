/*
 * Binds a list of UsedItemBeen entries to list_item_used rows, one row per list element in list
 * order. getView reuses recycled rows through a ViewHolder kept as the view tag, so the
 * findViewById lookups run only when a row is first inflated. Text views are filled straight from
 * the bean's getters, and the logo is loaded through MyImageLoader.
 */
package hk.m4s.healthRecords.channel.usedcar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

public class UsedItemAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater flater;
    Bitmap bi = null;
    ListView listView;
    /**
     * Read on every getCount and getView call, so changes to this list appear once the adapter is
     * told to refresh with notifyDataSetChanged.
     */
    public List<UsedItemBeen> list;
    String flags;
    private int clickTemp = -1;

    public UsedItemAdapter(Context context,List<UsedItemBeen> list){
        this.context = context;
        this.list = list;
        flater=LayoutInflater.from(context);
    }


    public void setSeclection(int position)
    {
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
        // The row id is simply the position.
        return position;
    }

    static class ViewHolder {
        public TextView used_names;
        public TextView used_desc;
        public TextView used_kilo;
        public TextView used_style;
        public TextView used_money;
        public ImageView logo;
        public LinearLayout layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row: it is inflated, its views are looked up once, and
        // they are cached in the holder tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = flater.inflate(R.layout.list_item_used, null);
            holder.used_names = (TextView)convertView.findViewById(R.id.car_name);
            holder.used_desc = (TextView)convertView.findViewById(R.id.car_desc);
            holder.used_style = (TextView)convertView.findViewById(R.id.car_style);
            holder.used_kilo = (TextView)convertView.findViewById(R.id.used_kilo);
            holder.used_money = (TextView)convertView.findViewById(R.id.used_money);
            holder.logo = (ImageView)convertView.findViewById(R.id.car_logo);
            holder.layout = (LinearLayout)convertView.findViewById(R.id.click_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(list!=null){
            UsedItemBeen usedItem = list.get(position);
            // used_names is shown in the style view and used_desc in the name view.
            holder.used_style.setText(usedItem.getUsed_names());
            holder.used_names.setText(usedItem.getUsed_desc());
            // The mileage line joins used_time and used_kilo with a slash plus a kilometre suffix,
            // so "T" and "12000" give "T/12000公里". The price line gets a yuan suffix.
            holder.used_kilo.setText(usedItem.getUsed_time()+"/"+usedItem.getUsed_kilo()+"公里");
            holder.used_money.setText(usedItem.getUsed_money()+"元");
            // Loads the bean's logo into the row image through MyImageLoader, also passing the car
            // drawable.
            MyImageLoader.instance().listLoaderImage(usedItem.getLogo(), holder.logo, R.drawable.car);
        }
        return convertView;
    }

}
