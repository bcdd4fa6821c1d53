/*
 * Binds a list of ResultBeen options into rows that show each option's name and one of three
 * rating icons. resultValue "1" and "2" each pick their own icon pair, and any other value picks
 * the third pair. Within a pair, clicks equal to "0" shows the plain icon and any other value
 * shows the pressed one. Each row's select_layout is tagged with its position so code reading the
 * tag can map the view back to its item.
 */
package hk.m4s.healthRecords.channel.complain;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

public class ResultMapAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater flater;
    public List<ResultBeen> list;
    Bitmap bi = null;
    int flags = 0;
    int flag = 0;

    public ResultMapAdapter(Context context, List<ResultBeen> list) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);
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
    public View getView(final int position, View contentView, ViewGroup parent) {
        // A fresh holder is built on every call but is replaced by the stored one when the view is
        // recycled.
        ViewHolder holder = new ViewHolder();
        if (contentView == null) {
            contentView = flater.inflate(R.layout.list_item_result, null);
            holder.names = (TextView) contentView.findViewById(R.id.in_names);
            holder.result_image = (ImageView) contentView.findViewById(R.id.result_image);
            holder.image_layout = (RelativeLayout) contentView.findViewById(R.id.select_layout);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Set on every bind because a recycled row may now stand for a different position.
        holder.image_layout.setTag(position);

        if (list != null) {
            ResultBeen been = list.get(position);
            // Both resultValue and clicks must be non-null, since equals is called on them
            // directly.
            if (been.getResultValue().equals("1")) {
                if (been.getClicks().equals("0")) {
                    holder.result_image.setImageResource(R.drawable.nomanyi);
                } else {
                    holder.result_image.setImageResource(R.drawable.no_manyi_down);
                }
            } else if (been.getResultValue().equals("2")) {
                // For example, value "2" with clicks "1" shows yiban_down, and with clicks "0" it
                // shows yiban.
                if (been.getClicks().equals("0")) {
                    holder.result_image.setImageResource(R.drawable.yiban);
                } else {
                    holder.result_image.setImageResource(R.drawable.yiban_down);
                }
            } else {
                // Reached for any value other than "1" or "2", including an empty string.
                if (been.getClicks().equals("0")) {
                    holder.result_image.setImageResource(R.drawable.manyi);
                } else {
                    holder.result_image.setImageResource(R.drawable.manyi_down);
                }
            }
            holder.names.setText(been.getResultName());
        }
        return contentView;
    }

    static class ViewHolder {
        public TextView names;
        public ImageView result_image;
        public RelativeLayout image_layout;
    }
}
