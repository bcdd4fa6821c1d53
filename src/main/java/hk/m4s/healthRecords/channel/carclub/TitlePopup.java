/*
 * Shows a drop-down menu of ActionItem titles. The constructor sizes the window, makes it
 * focusable and closable by an outside touch, inflates the list, and wires a private adapter that
 * reads the shared mActionItems list. addAction appends to that list and refreshes the adapter,
 * and show opens the window below a view. A tapped row first dismisses the window, then hands the
 * item and its index to the listener if one was set. Items should be added before show so that the
 * list has rows.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that drops down below its anchor and lists the titles of the added ActionItems. A tap
 * closes it and reports the item with its position (the order of addAction, from 0).
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private ListView mListView;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		this.mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// Closing a PopupWindow on an outside touch relies on a background drawable being set, so
		// this white background serves that as well as the look.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		View view = LayoutInflater.from(mContext).inflate(R.layout.title_pop, null);
		setContentView(view);
		mListView = (ListView) view.findViewById(R.id.title_list);
		mListView.setAdapter(new PopAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismiss();
				if (mItemOnClickListener != null) {
					// The position indexes mActionItems directly because the adapter shows that
					// list in the same order; for example, the item from the third addAction call
					// is reported as position 2.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action) {
		// Null actions are ignored, which keeps nulls out of the list that getView reads mTitle
		// from.
		if (action != null) {
			mActionItems.add(action);
			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_pop, null);
			}
			((TextView) convertView.findViewById(R.id.txt_title))
					.setText(mActionItems.get(position).mTitle);
			return convertView;
		}
	}
}
