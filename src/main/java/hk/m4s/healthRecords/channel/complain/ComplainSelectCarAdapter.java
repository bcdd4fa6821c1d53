/*
 * Fills the car dropdown of ComplainRecordActivity, showing the checked car in green with a tick
 * image and the others in white. Tapping a row makes that car the only checked one and writes its
 * plate and id into the activity. It then collapses the dropdown and reloads the first page of
 * complaints for that car. The checked flags are set on the RepairCar objects in the list passed
 * in, so they stay in effect across rebinds.
 */
package hk.m4s.healthRecords.channel.complain;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repair.RepairCar;

import java.util.ArrayList;

public class ComplainSelectCarAdapter extends BaseAdapter {

    /**
     * Typed as the concrete activity, because the click handler writes its public fields and calls
     * getRecordList.
     */
    private ComplainRecordActivity context;
    private ArrayList<RepairCar> items;

    public ComplainSelectCarAdapter(ComplainRecordActivity context, ArrayList<RepairCar> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a newly inflated row view for the position, not the RepairCar itself.
        return getView(position, null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Only new rows get a holder; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_repair_car, null);
            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.list_item_repair_car);
            holder.imChecked = (ImageView) convertView.findViewById(R.id.list_item_repair_checked);
            convertView.setTag(holder);
        }
        // Guards against a position outside the list, in which case the row is returned unbound.
        if (position < items.size()) {
            final RepairCar item = items.get(position);
            TextView tvName = ((ViewHolder)convertView.getTag()).tvName;
            tvName.setText(item.name);
            ImageView imChecked = ((ViewHolder)convertView.getTag()).imChecked;
            if (item.checked) {
                tvName.setTextColor(context.getResources().getColor(R.color.textcolor_green));
                imChecked.setVisibility(View.VISIBLE);
            } else {
                tvName.setTextColor(context.getResources().getColor(R.color.textcolor_white));
                imChecked.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row always acts on the car it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting this one keeps exactly one car checked.
                    for (RepairCar car : items) {
                        car.checked = false;
                    }
                    item.checked = true;
                    context.repair_up_down.setImageResource(R.drawable.repair_down);
                    context.showCarName.setText(item.name);
                    context.carId = item.id;
                    ComplainSelectCarAdapter.this.notifyDataSetChanged();
                    // parent is the list the rows live in, so this collapses the dropdown after a
                    // pick.
                    parent.setVisibility(View.GONE);
                    // false resets last_id, so the new car's complaints start from the first page.
                    context.getRecordList(false);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        ImageView imChecked;
    }
}
