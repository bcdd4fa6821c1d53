/*
 * Shop front screen with a strip of five fixed category images and a list of two sample sections
 * built in code. The strip is a GridView with one column per image and a width computed from the
 * display density. Tapping a strip image opens the typed product screen, and the header button
 * opens the cart screen. initdata fills the list with placeholder items.
 */
package hk.m4s.healthRecords.channel.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;
import java.util.List;

public class ShopCarActivity extends Activity implements View.OnClickListener {

	private ImageButton back_btn;
	private List<ShopBeen> list;
	private List<ShopBeen> lists;
	private ViewPager viewPager;
	private ListView listview;
	DisplayMetrics dm;
	private int[] imgIdArray;
	private LayoutInflater flater;
	private GridView grd;
	Context context;
	private ShopItemAdapter adapter;
	LinearLayout.LayoutParams params;
	private ImageView shop_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		shop_btn = (ImageView) findViewById(R.id.shop_btn);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		listview = (ListView) findViewById(R.id.listviews);
		back_btn.setOnClickListener(this);
		shop_btn.setOnClickListener(this);		
		dm = new DisplayMetrics();
		grd = (GridView) findViewById(R.id.dishtype);
		context = this;
		imgIdArray = new int[] { R.drawable.b1, R.drawable.b2, R.drawable.b3,
				R.drawable.b4, R.drawable.b6 };
		flater = LayoutInflater.from(context);
		int itemWidth = 105;
      int itemHeight = 100;

		// The item width is in dp and is converted with the density. At density 2.0 the strip is
		// 105 * 5 * 2 = 1050 pixels wide.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int allWidth = (int) (itemWidth * imgIdArray.length * density);
		int allHeight = (int) (itemHeight * density);

		params = new LinearLayout.LayoutParams(allWidth,
				LinearLayout.LayoutParams.FILL_PARENT);

		// 设置GirdView布局参数,横向布局的关键
		grd.setStretchMode(GridView.NO_STRETCH);
		// NO_STRETCH, a width fixed to the whole strip and one column per image keep all the
		// images in a single row.
		grd.setLayoutParams(params);
		grd.setNumColumns(imgIdArray.length); 

		// 列表项的适配器
		grd.setAdapter(new MyAdapter());
		grd.setOnItemClickListener(clickItem);
		initdata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.shop_btn:
			Intent in = new Intent(ShopCarActivity.this, GoodsCarActivity.class);
			startActivity(in);
			break;
		}
	}


	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent carIntent = new Intent(ShopCarActivity.this,
					ProducetypeActivity.class);
			// The title extra is the string "2" for the first image and "0" for every other one.
			carIntent.putExtra("title_chage", String.valueOf(arg2 == 0 ? 2
					: 0));// 标题标注,根据条目
			startActivity(carIntent);

		}
	};

	/**
	 * Adapter over imgIdArray. Each call inflates a new item view and labels it with the same
	 * fixed caption.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return imgIdArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = flater.inflate(R.layout.guid_item, null);
			ImageView view1 = (ImageView) view.findViewById(R.id.icons);
			view1.setBackgroundResource(imgIdArray[position]);
			TextView tv = (TextView) view.findViewById(R.id.gr_name);
			tv.setText("保养维护");
			return view;
		}

		@Override
		public int getCount() {
			return imgIdArray.length;
		}
	}

	/**
	 * Builds two sections: the first carries five identical sample items as its nested list, the
	 * second has no nested list. The adapter is created on the first call and reused after that.
	 */
	void initdata() {
		list = new ArrayList<ShopBeen>();
		lists = new ArrayList<ShopBeen>();
		for (int i = 0; i < 5; i++) {
			ShopBeen been = new ShopBeen();
			been.setName("黄壳机油4升");
			lists.add(been);
		}
		for (int i = 0; i < 2; i++) {
			ShopBeen been = new ShopBeen();
			if (i == 0) {
				been.setName("爆款");
				been.setList(lists);
			} else {
				been.setName("推荐");
			}

			list.add(been);
		}
		if (adapter == null) {
			adapter = new ShopItemAdapter(context, list);
			listview.setAdapter(adapter);
		} else {
			adapter.list = list;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Page callbacks with ViewPager listener signatures; only the scroll callback acts, redrawing
	 * the pager.
	 */
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (viewPager != null) {
			viewPager.invalidate();
		}

	}

	public void onPageSelected(int position) {

	}

	public void onPageScrollStateChanged(int state) {

	}

}
