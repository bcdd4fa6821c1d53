/*
 * Rows of store menu entries, each showing one image from the entry's menu_img, loaded through
 * MyImageLoader. A row is inflated only if the list offers none to recycle.
 */
package hk.m4s.healthRecords.plugin.storetwo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

/**
 * 地图左侧的分类菜单，每行一张分类图片
 */
public class MenuItemAdapter extends BaseAdapter {
	public List<StoreMenu> list;
	private LayoutInflater flater;

	public MenuItemAdapter(Context context, List<StoreMenu> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.list_item_menustore, null);
		}
		// The lookup and the image load run on every call, even for recycled rows, so each row
		// shows its own entry's image.
		ImageView image = (ImageView) convertView.findViewById(R.id.menu_img);
		MyImageLoader.instance().listLoaderImages(list.get(position).menu_img, image, 0);
		return convertView;
	}
}
