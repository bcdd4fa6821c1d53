/*
 * Binds UserFlagBean entries to rows of list_item_user_flg, each showing a user name and an
 * avatar. getView reuses recycled rows through a ViewHolder kept in the row's tag. It then sets
 * the name and has Picasso load either the user's logo URL or the default avatar into the image
 * view.
 */
package hk.m4s.healthRecords.channel.carclub;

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

public class UserFlgAdapter extends BaseAdapter {
    Bitmap bi = null;
   
    private Context context;
    public List<UserFlagBean> list;
    private LayoutInflater flater;
    SpUtil sp;
    ListView listView;
    String flags;
    // 构造方法

    public UserFlgAdapter(Context c, List<UserFlagBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = flater.inflate(R.layout.list_item_user_flg, null);
            vh.type_image=(ImageView)convertView.findViewById(R.id.answter_img);
            vh.marketname = (TextView) convertView.findViewById(R.id.an_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.type_image.setTag(position);
        if (null != list) {
          
            UserFlagBean mi = list.get(position);
            vh.marketname.setText(mi.getUserName());
            // A null or empty logo skips the network load. The default avatar still goes through
            // Picasso instead of being set directly, so on a recycled row Picasso cancels any
            // request still pending for this view and a stale avatar cannot arrive later.
            if(mi.getUserLogo()!=null&&!mi.getUserLogo().equals("")){
            	
      	  // While the URL downloads, user_avatar_big shows as the placeholder, so a recycled row
      	  // does not keep showing the previous user's image.
      	  Picasso.with(context)
          .load(mi.getUserLogo())
          .placeholder(R.drawable.user_avatar_big)
          .into(vh.type_image);  
            }else{
            	 Picasso.with(context)
                 .load(R.drawable.user_avatar_big)
                 .into(vh.type_image);  
            }
          
        }
       
        return convertView;
    }

    static class ViewHolder {
        public ImageView type_image;
        public TextView marketname;
        public TextView an_time;
    }

}
