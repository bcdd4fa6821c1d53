/*
 * Renders a list of TechnicalDetailBean entries as rows of the list_item_te_deatail layout.
 * getView inflates a row once and caches its child views in a ViewHolder stored as the row's tag.
 * On later calls it reuses a recycled row by reading that tag back. Each bind copies the bean's
 * text fields into the cached views, picks a type icon from tech_type, and passes the avatar URL
 * to MyImageLoader with a default head drawable.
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
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

public class TechnicalDetailAdapter extends BaseAdapter {
    Bitmap bi = null;
   
    private Context context;
    /**
     * Stored by reference from the constructor, so rows change only after the owner edits this
     * list and calls notifyDataSetChanged.
     */
    public List<TechnicalDetailBean> list;
    private LayoutInflater flater;
    SpUtil sp;
    ListView listView;
    String flags;
    // 构造方法

    public TechnicalDetailAdapter(Context c, List<TechnicalDetailBean> list) {
        this.context = c;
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
        // The row position doubles as the id, so ids do not stay fixed when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // With a null parent, the layout_ attributes on the row XML's root are not applied.
            convertView = flater.inflate(R.layout.list_item_te_deatail, null);
            vh.logoImage = (ImageView) convertView.findViewById(R.id.user_logo);// 图像
            vh.type_image=(ImageView)convertView.findViewById(R.id.type_image);
            vh.marketname = (TextView) convertView.findViewById(R.id.an_usere);
            vh.lv = (TextView) convertView.findViewById(R.id.te_lv);
            vh.an_brand = (TextView) convertView.findViewById(R.id.an_brand);
            vh.an_pro = (TextView) convertView.findViewById(R.id.te_pro);
            vh.an_work = (TextView) convertView.findViewById(R.id.an_work);
            vh.content = (TextView) convertView.findViewById(R.id.an_content);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, for new and recycled rows alike, so the tag always matches the row
        // now shown.
        vh.logoImage.setTag(position);
        if (null != list) {
          
            TechnicalDetailBean mi = list.get(position);
            vh.marketname.setText(mi.getTech_user());
            // Type "0" shows the type_thnical icon and any other value shows ranking_lv; the level
            // text is set the same way in both branches.
            if(mi.getTech_type().equals("0")){
            vh.lv.setText(mi.getTech_lv());
            vh.type_image.setImageResource(R.drawable.type_thnical);}else{
            	vh.lv.setText(mi.getTech_lv());
            	vh.type_image.setImageResource(R.drawable.ranking_lv);
            	
            }
            vh.content.setText(mi.getTech_title());
            vh.an_brand.setText(mi.getTech_brand());
            vh.an_work.setText(mi.getTech_work());
            vh.an_pro.setText(mi.getTech_pro());
            
 
            MyImageLoader.instance().listLoaderImage(mi.getTech_logo(),
                    vh.logoImage, R.drawable.delfut_head);
          
        }
       
        return convertView;
    }

    static class ViewHolder {
        public ImageView logoImage;
        public ImageView type_image;
        public TextView marketname;
        public TextView content;
        public TextView an_pro;
        public TextView an_brand;
        public TextView an_work;
        public TextView brosw;
        public TextView replay;
        public TextView lv;
    }
    /**
     * Puts the given drawable to the left of tv's text in a fixed 30 by 30 pixel box.
     * setCompoundDrawables draws nothing unless those bounds are set first.
     */
    void setDrawle(int drawable,TextView tv){
		Drawable drawable_discuss = context.getResources().getDrawable(drawable);
		drawable_discuss.setBounds(0, 0, 30, 30);
		tv.setCompoundDrawables(drawable_discuss, null, null, null);
    }
}
