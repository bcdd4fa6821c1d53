/*
 * Binds a list of User records to ranking rows, reading the ranking_* getters of each User to show
 * avatar, name, type badge, level, rank number, distance, address, brand and job. getView inflates
 * list_item_ranking only when no recycled view is supplied; otherwise it reuses the ViewHolder
 * kept in the view's tag. It then rebinds every field for the position, so views whose visibility
 * depends on the data get both states set explicitly.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

/**
 * @description 功能描述：排行榜
 */

public class RankingListAdapter extends BaseAdapter {

    /**
     * Shared with the caller by reference; after changing it the caller needs
     * notifyDataSetChanged.
     */
    public List<User> list;
    private Activity context;
    private LayoutInflater flater;
    Bitmap bi = null;
    SpUtil sp;
    ListView listView;
    String flags;


    public RankingListAdapter(Activity context, List<User> list) {
        this.context = context;
        this.list = list;
        this.flater = LayoutInflater.from(context);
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
        // The position is used as the id, so ids shift when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = flater.inflate(R.layout.list_item_ranking, null);

            holder.logoImage = (ImageView) convertView.findViewById(R.id.bank_logo);
            holder.type_img = (ImageView) convertView.findViewById(R.id.type_img);
            holder.marketname = (TextView) convertView.findViewById(R.id.ranking_name);
            holder.lv = (TextView) convertView.findViewById(R.id.ranking_lv);
            holder.shop_count = (TextView) convertView.findViewById(R.id.ranking_num);
            holder.address = (TextView) convertView.findViewById(R.id.ranking_address);
            holder.brand = (TextView) convertView.findViewById(R.id.ranking_brand);
            holder.job = (TextView) convertView.findViewById(R.id.ranking_job);
            holder.ranking_km = (TextView) convertView.findViewById(R.id.ranking_km);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null) {
            User bean = list.get(position);
            holder.marketname.setText(bean.getRanking_name());
            // Type "0" selects type_thnical and any other value selects ranking_lv.
            if (bean.getRanking_type().equals("0")){
                holder.type_img.setImageResource(R.drawable.type_thnical);
            }else{
                holder.type_img.setImageResource(R.drawable.ranking_lv);
            }


            holder.lv.setText(bean.getRanking_lv());
            if (bean.getRanking_num() != null ) {
                // ranking_num is zero-based: a value below 10 is shown plus one, so "0" shows 1
                // and "9" shows 10, while 10 and above hide the number. Integer.parseInt throws
                // NumberFormatException on a non-numeric value.
                if (Integer.parseInt(bean.getRanking_num())<10){
                    holder.shop_count.setVisibility(View.VISIBLE);
                    int b = Integer.parseInt(bean.getRanking_num())+1;
                    holder.shop_count.setText(String.valueOf(b));
                }else{
                    holder.shop_count.setVisibility(View.GONE);
                }

            } else {
                holder.shop_count.setVisibility(View.GONE);
            }
            // The distance is parsed as an int. Below 1000 it gets the 米 suffix, otherwise it is
            // divided by 1000 and gets the 公里 suffix. When it is null or empty the view's text is
            // cleared.
            if (bean.getRanking_km() != null&& !bean.getRanking_km().equals("")) {
                if (Integer.parseInt(bean.getRanking_km()) < 1000) {
                    holder.ranking_km.setText(bean.getRanking_km() + "米");
                } else {
                    // The division is by a double, so "2500" shows 2.5公里 and "3000" shows 3.0公里,
                    // while "850" above shows 850米 using the original text.
                    holder.ranking_km.setText(Integer.parseInt(bean.getRanking_km()) / 1000.0 + "公里");
                }
            } else {
                holder.ranking_km.setText("");
            }

            holder.address.setText(bean.getRanking_address());
            holder.brand.setText(bean.getRanking_brand());
            holder.job.setText(bean.getRanking_job());

            // Avatar loads with delfut_head as the fallback drawable.
            MyImageLoader.instance().listLoaderImage(bean.getRanking_logo(), holder.logoImage, R.drawable.delfut_head);

        }
        return convertView;
    }



    /**
     * Caches the row's child views so a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        public ImageView logoImage, type_img;
        public TextView address, marketname, lv, shop_count,brand,job,ranking_km;

    }

}
