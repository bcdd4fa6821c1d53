/*
 * Binds a list of TechnicalDetailBean posts to ListView rows. Each row shows the author, a type
 * badge with level text, title, time, browse and reply counts, a pinned marker and up to three
 * thumbnails. The constructor keeps the caller's list and an inflater, and getCount, getItem and
 * getView all index into that same list. getView inflates a row only when no recycled view is
 * passed in, keeps the row's children in a ViewHolder stored as the view's tag, then rebinds every
 * field for the position. Images load through MyImageLoader with a default drawable as fallback.
 */
package hk.m4s.healthRecords.channel.carclub;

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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @description 功能描述：问题列表
 */

public class QuestionlAdapter extends BaseAdapter {

    /**
     * Shared with the caller by reference, not copied; after changing it the caller needs
     * notifyDataSetChanged so the ListView rereads getCount and getView.
     */
    public List<TechnicalDetailBean> list;
    private Context context;
    private LayoutInflater flater;
    Bitmap bi = null;
    SpUtil sp;
    ListView listView;
    String flags;


    public QuestionlAdapter(Context context, List<TechnicalDetailBean> list) {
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
        // The row position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are looked up once and cached in the holder; a recycled row reuses the holder kept
        // in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.list_item_technicia_deatail, null);

            holder.logoImage = (ImageView) convertView.findViewById(R.id.user_logo);
            holder.type_image = (ImageView) convertView.findViewById(R.id.type_image);
            holder.marketname = (TextView) convertView.findViewById(R.id.an_usere);
            holder.lv = (TextView) convertView.findViewById(R.id.te_lv);
            holder.content = (TextView) convertView.findViewById(R.id.an_content);
            holder.time = (TextView) convertView.findViewById(R.id.an_time);
            holder.brosw = (TextView) convertView.findViewById(R.id.browse_count);
            holder.replay = (TextView) convertView.findViewById(R.id.replay_count);
            holder.top_img = (ImageView) convertView.findViewById(R.id.top_img);
            holder.img_layout = (LinearLayout) convertView.findViewById(R.id.img_layout);
            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.img3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The logo view is tagged with the current position on every bind, so a recycled row's tag
        // matches the item it now shows.
        holder.logoImage.setTag(position);

        if (list != null) {
            final TechnicalDetailBean bean = list.get(position);
            holder.marketname.setText(bean.getTech_user());
            //技师类型
            if (bean.getTech_type() != null) {
                holder.type_image.setVisibility(View.VISIBLE);
                // Any non-null type shows the badge; "0" picks type_thnical and every other value
                // picks ranking_lv. Both branches build the same level text, and orEmpty turns
                // null parts into empty strings: lv "3", brand null and work "A" give
                // "3(主修)(主修A)".
                if (bean.getTech_type().equals("0")) {
                    holder.lv.setText(orEmpty(bean.getTech_lv()) + "(主修" + orEmpty(bean.getTech_brand()) + ")" + "(主修" + orEmpty(bean.getTech_work()) + ")");
                    holder.type_image.setImageResource(R.drawable.type_thnical);
                } else {
                    holder.lv.setText(orEmpty(bean.getTech_lv()) + "(主修" + orEmpty(bean.getTech_brand()) + ")" + "(主修" + orEmpty(bean.getTech_work()) + ")");
                    holder.type_image.setImageResource(R.drawable.ranking_lv);
                }
            } else {
                // A recycled row may still hold the previous item's text and badge, so the null
                // case clears both explicitly.
                holder.lv.setText("");
                holder.type_image.setVisibility(View.GONE);
            }
            holder.content.setText(bean.getTech_title());
            holder.time.setText(bean.getTech_time());
            holder.brosw.setText("浏览(" + bean.getBrowse_num() + ")");
            holder.replay.setText("回复(" + bean.getReply_num() + ")");


            //置顶
            if (bean.getIs_top() != null) {
                // Only the exact string "0" shows the pinned marker; null or any other value hides
                // it, which also resets a recycled row.
                if (bean.getIs_top().equals("0")) {
                    holder.top_img.setVisibility(View.VISIBLE);
                } else {
                    holder.top_img.setVisibility(View.GONE);
                }
            } else {
                holder.top_img.setVisibility(View.GONE);
            }

            //图片
            if (bean.getUrls() != null && !bean.getUrls().equals("")) {

                // An empty array falls into the last branch, where getJSONObject(0) throws. The
                // JSONException is caught, printed, and the image area is hidden.
                try {
                    // urls is read as a JSON array of objects, each with an image_url string. The
                    // layout is made visible before any entry is read, and the catch below hides
                    // it again if reading fails.
                    JSONArray array = new JSONArray(bean.getUrls());
                    holder.img_layout.setVisibility(View.VISIBLE);

                    // One entry fills img1, two fill img1 and img2, and three or more fill all
                    // three, with entries past the third ignored. Unused slots are set GONE so a
                    // recycled row does not keep old thumbnails.
                    if (array.length() == 1) {
                        holder.img1.setVisibility(View.VISIBLE);
                        holder.img2.setVisibility(View.GONE);
                        holder.img3.setVisibility(View.GONE);

                        MyImageLoader.instance().listLoaderImage(array.getJSONObject(0).getString("image_url").toString(), holder.img1, R.drawable.commodity_logo_default);


                    } else if (array.length() == 2) {
                        holder.img1.setVisibility(View.VISIBLE);
                        holder.img2.setVisibility(View.VISIBLE);
                        holder.img3.setVisibility(View.GONE);

                        MyImageLoader.instance().listLoaderImage(array.getJSONObject(0).getString("image_url").toString(), holder.img1, R.drawable.commodity_logo_default);

                        MyImageLoader.instance().listLoaderImage(array.getJSONObject(1).getString("image_url").toString(), holder.img2, R.drawable.commodity_logo_default);
                    } else {

                        holder.img1.setVisibility(View.VISIBLE);
                        holder.img2.setVisibility(View.VISIBLE);
                        holder.img3.setVisibility(View.VISIBLE);
                        MyImageLoader.instance().listLoaderImage(array.getJSONObject(0).getString("image_url").toString(), holder.img1, R.drawable.commodity_logo_default);
                        MyImageLoader.instance().listLoaderImage(array.getJSONObject(1).getString("image_url").toString(), holder.img2, R.drawable.commodity_logo_default);
                        MyImageLoader.instance().listLoaderImage(array.getJSONObject(2).getString("image_url").toString(), holder.img3, R.drawable.commodity_logo_default);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.img_layout.setVisibility(View.GONE);
                }

            } else {
                holder.img_layout.setVisibility(View.GONE);
            }


            // The author's avatar loads separately from the image area, with delfut_head as the
            // fallback drawable.
            MyImageLoader.instance().listLoaderImage(bean.getTech_logo(), holder.logoImage, R.drawable.delfut_head);

        }
        holder.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return convertView;
    }


    /**
     * Turns null into an empty string so the level text never contains the word null.
     */
    private static String orEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Holds the row's child views so getView skips findViewById when a row is recycled.
     */
    static class ViewHolder {
        public ImageView logoImage, type_image,top_img,img1 ,img2,img3;
        public TextView marketname, lv, content, time, brosw, replay;
        public LinearLayout img_layout;

    }

    /**
     * Puts the given drawable to the left of the text at a fixed 30 by 30 pixel size. setBounds is
     * required because setCompoundDrawables draws the drawable within the bounds it already has.
     */
    void setDrawle(int id, TextView view){
        Drawable img = context.getResources().getDrawable(id);

        img.setBounds(0, 0, 30, 30);
        view.setCompoundDrawables(img, null, null, null);
    }

}
