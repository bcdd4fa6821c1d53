/*
 * Binds the cart rows and carries out the row actions on objects owned by GoodsCarActivity: its
 * item list, its total label and its select-all icon. Each row shows name, count, unit price, line
 * total, check state and image. Each control's listener reads the row position from the view's
 * tag, changes the shared GoodsBeen, stores quantity changes and deletions through DBManager,
 * recomputes the total of checked items and refreshes. checkNum and counts track checked and total
 * rows, so the select-all icon shows checked only when every row is checked. Removing a row also
 * sends the remaining cart to the server through getEdit.
 */
package hk.m4s.healthRecords.channel.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCarItemAdapter extends BaseAdapter {
    /**
     * The owning activity, used to start screens and to reach its public header and checkout
     * views.
     */
    private GoodsCarActivity context;
    private LayoutInflater flater;
    /**
     * Number of rows, set in the constructor and after each removal; row toggles compare checkNum
     * against it.
     */
    int counts;
    ListView listView;
    /**
     * Count of checked rows. It starts equal to counts because the activity marks every loaded
     * item checked, and the activity's select-all toggle sets it directly.
     */
    int checkNum;
    /**
     * The same list object the activity parsed, so flags and counts changed here are what the
     * activity's checkout reads.
     */
    public List<GoodsBeen> list;
    /**
     * The activity's total label; every recalculation here writes into it.
     */
    private TextView textview;
    private ImageLoader imageLoader;
    /**
     * The activity's select-all icon, updated from row toggles.
     */
    private ImageView selectCheck;
    Bitmap bi = null;
    MyApplication app;
    String flags;
    private int clickTemp = -1;
    /**
     * The list must be non-null because its size is read at once to seed counts and checkNum.
     */
    public GoodsCarItemAdapter(GoodsCarActivity context, List<GoodsBeen> list,
                               TextView textview, ImageView checkNums, MyApplication apps) {
        this.context = context;
        this.list = list;
        counts = list.size();
        checkNum = counts;
        this.textview = textview;
        this.selectCheck = checkNums;
        this.app = apps;
        imageLoader = RequestManager.getImageLoader();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder pattern: child views are looked up only when a row view is first inflated,
        // then read back from the tag when the view is recycled.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.list_item_buy_goods, null);
            holder.goods_name = (TextView) convertView
                    .findViewById(R.id.goods_name);
            holder.close = (ImageView) convertView.findViewById(R.id.closed);
            holder.grid_image = (NetworkImageView) convertView
                    .findViewById(R.id.goods_logo);
            holder.add_price = (ImageView) convertView
                    .findViewById(R.id.home_order_add);
            holder.sale_price = (ImageView) convertView
                    .findViewById(R.id.home_order_reduce);
            holder.checked = (ImageView) convertView
                    .findViewById(R.id.slect_checked);
            holder.home_order_count = (TextView) convertView
                    .findViewById(R.id.home_order_count);
            holder.moneys = (TextView) convertView
                    .findViewById(R.id.home_order_price);
            holder.total_money = (TextView) convertView
                    .findViewById(R.id.home_order_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Views are recycled, so the current position is stored on each clickable child, and
        // listeners read the tag when clicked instead of capturing position. New listeners replace
        // the old ones on every bind.
        holder.close.setTag(position);
        holder.grid_image.setTag(position);
        holder.checked.setTag(position);
        holder.add_price.setTag(position);
        holder.sale_price.setTag(position);
        if (list != null) {
            GoodsBeen been = list.get(position);
            holder.goods_name.setText(been.getGoods_name());
            holder.home_order_count.setText(been.getGoods_count());
            holder.moneys.setText(been.getMoneys());
            // The line total is count times price, for example count "3" and price "2.5" give 7.5.
            // It is set only when the price is non-empty.
            if (!been.getMoneys().equals("")) {
                Double numbers = Integer.parseInt(been.getGoods_count())* Double.parseDouble(been.getMoneys());
                holder.total_money.setText(String.valueOf(roundDouble(numbers,2)));
            }
            if (list.get(position).getIsCheck().equals("1")) {
                holder.checked.setBackgroundResource(R.drawable.checked);
            } else {
                holder.checked.setBackgroundResource(R.drawable.check);
            }
            // A non-empty URL loads through the shared ImageLoader with a placeholder for both
            // loading and error. Otherwise a null URL clears the request and the default image is
            // used.
            if (been.getUrl() != null && !been.getUrl().equals("")) {
                holder.grid_image.setDefaultImageResId(R.drawable.activity_default);
                holder.grid_image.setErrorImageResId(R.drawable.activity_default);
                holder.grid_image.setImageUrl(been.getUrl(), imageLoader);
            } else {
                holder.grid_image.setDefaultImageResId(R.drawable.activity_default);
                holder.grid_image.setImageUrl(null, imageLoader);
            }
        }
        // Tapping the image opens the item detail screen with id, title and image. The web URL is
        // added only when the item has one.
        holder.grid_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int ps = (Integer) v.getTag();
                Intent goodsIntent = new Intent(context,
                        GoodsEventCarActivity.class);
                goodsIntent.putExtra("visiable", "1");
                goodsIntent.putExtra("shop_id", list.get(ps).getGoods_id());
                goodsIntent.putExtra("title", list.get(ps).getGoods_name());
                goodsIntent.putExtra("image", list.get(ps).getUrl());
                if( list.get(ps).getWeb_url()!=null){
                    goodsIntent.putExtra("url", list.get(ps).getWeb_url());
                }
                context.startActivity(goodsIntent);
            }
        });
        // Flips the row's flag and adjusts checkNum. The select-all icon shows checked only when
        // checkNum equals counts: with three rows all checked, unchecking one gives 2 ≠ 3, so the
        // icon turns unchecked.
        holder.checked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int ps = (Integer) v.getTag();
                if (list.get(ps).getIsCheck().equals("1")) {
                    list.get(ps).setIsCheck("0");
                    checkNum -= 1;
                } else {
                    checkNum += 1;
                    list.get(ps).setIsCheck("1");
                }
                if (checkNum == counts) {
                    selectCheck.setBackgroundResource(R.drawable.checked);
                } else {
                    selectCheck.setBackgroundResource(R.drawable.check);
                }
                GoodsBeen been = list.get(ps);
                // The total is recomputed only when the toggled item has a price. The loop sums
                // count × price over every checked item.
                if (been.getMoneys() != null && !been.getMoneys().equals("")) {
                    Double price = 0.0;
                    if (textview.getText().toString() != null) {
                        for (GoodsBeen items : list) {
                            if(items.getIsCheck().equals("1")){
                                price += Integer.parseInt(items.getGoods_count())* Double.parseDouble(items.getMoneys());
                            }
                        }
                        textview.setText(String.valueOf(roundDouble(price,2)));
                    }
                }
                notifyDataSetChanged();
            }
        });
        // Deletes the item from the local database by goods id and drops it from the list.
        // checkNum is reduced only if the item was checked, then counts is reset to the new size.
        // The activity's header and checkout are hidden when nothing remains, and getEdit then
        // pushes the remaining cart, whose success response rewrites the total.
        holder.close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int ps = (Integer) v.getTag();
                GoodsBeen been = list.get(ps);
                DBManager db = DBManager.getDBManager(context);
                db.deleteBrandById(been.getGoods_id());
                list.remove(list.get(ps));
                if (been.getIsCheck().equals("1")) {
                    checkNum -= 1;
                }
                counts = list.size();
                notifyDataSetChanged();
                if(list.size()>0){
                    context.tops.setVisibility(View.VISIBLE);
                    context.car_shop.setVisibility(View.VISIBLE);
                }else{
                    context.tops.setVisibility(View.GONE);
                    context.car_shop.setVisibility(View.GONE);
                }
                getEdit();
            }
        });
        // The count is read from the row's count TextView, found two parents above the button, so
        // the layout must keep that nesting. Increments are allowed while the count is ≤ 99, so 99
        // becomes 100 and 100 stays put. The new value is stored in the database and the bean
        // before the checked total is recomputed.
        holder.add_price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int ps = (Integer) v.getTag();
                TextView num = (TextView) ((View) v.getParent().getParent())
                        .findViewById(R.id.home_order_count);
                if (Integer.parseInt(num.getText().toString()) <= 99) {
                    num.setText((Integer.parseInt(num.getText().toString()) + 1)
                            + "");
                    DBManager db = DBManager.getDBManager(app);
                    db.upDateNumbers(list.get(ps).getGoods_id(), num.getText()
                            .toString());
                    list.get(ps).setGoods_count(num.getText().toString());
                    GoodsBeen been = list.get(ps);
                    Double price = 0.0;
                    if (textview.getText().toString() != null) {
                        for (GoodsBeen items : list) {
                            if(items.getIsCheck().equals("1")){
                                price += Integer.parseInt(items.getGoods_count())* Double.parseDouble(items.getMoneys());
                            }
                        }
                        textview.setText(String.valueOf(roundDouble(price,2)));
                    }
                    notifyDataSetChanged();
                }
            }
        });
        // Decrements only while the count is above 1, so a row never drops below 1. The database,
        // bean and total are updated the same way as for increments.
        holder.sale_price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int ps = (Integer) v.getTag();
                TextView num = (TextView) ((View) v.getParent().getParent())
                        .findViewById(R.id.home_order_count);
                if (Integer.parseInt(num.getText().toString()) > 1) {
                    num.setText((Integer.parseInt(num.getText().toString()) - 1)
                            + "");
                    DBManager db = DBManager.getDBManager(app);
                    db.upDateNumbers(list.get(ps).getGoods_id(), num.getText()
                            .toString());
                    list.get(ps).setGoods_count(num.getText().toString());
                    GoodsBeen been = list.get(ps);
                    Double price = 0.0;
                    if (textview.getText().toString() != null) {
                        for (GoodsBeen items : list) {
                            if(items.getIsCheck().equals("1")){
                                price += Integer.parseInt(items.getGoods_count())* Double.parseDouble(items.getMoneys());
                            }
                        }
                        textview.setText(String.valueOf(roundDouble(price,2)));
                    }
                    notifyDataSetChanged();
                }
            }

        });
        return convertView;
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public NetworkImageView grid_image;
        public TextView goods_name;
        public TextView moneys;
        public ImageView close;
        public ImageView add_price;
        public ImageView sale_price;
        public TextView home_order_count;
        public TextView total_money;
        public ImageView checked;

    }

    /**
     * Posts the whole remaining cart. jsonText holds {"cart_info": ...}, where cart_info is the
     * string form of an array of [goods id, count] pairs, not a nested array. On code "0" the
     * total of checked, priced items is recomputed, other codes show the server's info text, and
     * network errors leave the screen unchanged.
     */
    public void getEdit() {
        String url = "http://api.example:20008/server/B10003/shop/cartEdit";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            jo.optJSONObject("data");
                            if (jo.get("code").equals("0")) {
                                // The sum is kept in float and widened only when passed to
                                // roundDouble, so the rounding acts on a single-precision sum.
                                float count = 0;
                                if (list.size() > 0) {
                                    for (GoodsBeen been : list) {
                                        if (been.getIsCheck().equals("1")) {
                                            if (been.getMoneys() != null&& !been.getMoneys().equals("")) {
                                                count += Integer.parseInt(been.getGoods_count())* Float.parseFloat(been.getMoneys());
                                            }
                                        }
                                    }
                                }
                                textview.setText(String.valueOf(roundDouble(count, 2)));
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(app,jo.getString("info"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
                    JSONArray arrs = new JSONArray();
                    for (GoodsBeen been : list) {
                        JSONArray arr = new JSONArray();
                        arr.put(0, been.getGoods_id());
                        arr.put(1, been.getGoods_count());
                        arrs.put(arr);
                    }
                    jsondata.put("cart_info", arrs.toString());
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                    // On an exception while building the JSON, the parameters already put are
                    // still returned by the final return.
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Same half-up rounding as the activity. For example, 7.125 with scale 2 gives 712.5 + 0.5 =
     * 713, floor 713, then /100 = 7.13.
     */
    public static Double roundDouble(double v, int scale) {
        Double s = null;
        try {
            double factor = Math.pow(10, scale);
            s = Math.floor(v * factor + 0.5) / factor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
