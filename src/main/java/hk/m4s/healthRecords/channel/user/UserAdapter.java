/*
 * Builds the user menu rows for MainActivity from UserItem entries, each showing an icon and a
 * label. A click picks its target by item.type and, for type "0", also by plugName. Most targets
 * are started as activities with the row label passed as the "title" extra. Type "3" opens a share
 * instead, and any unmatched type or plug name does nothing.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.complain.ComplainRecordActivity;
import hk.m4s.healthRecords.channel.repair.RepairCordActivity;
import hk.m4s.healthRecords.channel.repairs.RepairCordsActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MainActivity;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
	
	private MainActivity context;
	private ArrayList<UserItem> items;
	
	public UserAdapter(MainActivity context, ArrayList<UserItem> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns a new bound View, not the UserItem.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated and given its ViewHolder only once; recycled views reuse the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user, null);
			ViewHolder holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.user_label);
			convertView.setTag(holder);
		}
		
		// A position past the list returns the view unbound.
		if (position < items.size()) {
			// The item is final so that the anonymous click listener can capture it.
			final UserItem item = items.get(position);
			ImageView ivIcon = ((ViewHolder) convertView.getTag()).ivIcon;
			// iconID is used directly as a drawable resource id.
			ivIcon.setImageResource(item.iconID);
			TextView tvTitle = ((ViewHolder) convertView.getTag()).tvLabel;
			tvTitle.setText(item.label);
			// The listener is replaced on every bind, so a recycled row opens the current item's
			// target and not its earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// type is compared first; plugName is only read for type "0" rows and must be
					// non-null there.
					if(item.type.equals("0")){
						if (item.plugName.equals("M4S_CarManagerView")) {
							Intent intent = new Intent(context, UserCarActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_CardView")) {
							Intent intent = new Intent(context, UserWalletActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_ScoreView")) {
							Intent intent = new Intent(context, UserScoreActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_FinanceView")) {
							Intent intent = new Intent(context, UserFinanceActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_CarRepaireView")) {
							// The plug name "M4S_CarRepaireView" and type "4" open the same
							// RepairCordActivity; "M4S_CompanyOrderView" and type "7" both open
							// RepairCordsActivity.
							Intent intent = new Intent(context, RepairCordActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_CompanyOrderView")) {
							Intent intent = new Intent(context, RepairCordsActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_PushSetView")) {
							Intent intent = new Intent(context, UserPushSetActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_WebView")) {
							Intent intent = new Intent(context, UserGuidActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}
					}else if(item.type.equals("1")){
						Intent intent = new Intent(context,UserGiftRecordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}else if(item.type.equals("2")){
						Intent intent = new Intent(context,UserActivityRecordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}else if (item.type.equals("3")) {
						// The share uses MainActivity's public app field. Its text comes from the
						// stored config_share_content, falling back to a built-in greeting when
						// none is stored.
						Const.showShare(context,
								context.app,
								"1",
								"http://share.example/app_v4/html/B10003/index.shtml", 
								null,
								context.app.sp.getString("config_share_content", "欢迎使用M4S"),//自定义分享内容
								"0");
					} else if (item.type.equals("4")) {
						Intent intent = new Intent(context, RepairCordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}else if(item.type.equals("7")){
						Intent intent = new Intent(context,RepairCordsActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}else if(item.type.equals("5")){
						// Type "5" opens the bought-goods screen and type "6" opens the complaint
						// records; the order of checks does not matter because each code is
						// distinct.
						Intent intent = new Intent(context,UserActivityBuyRecordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}else if(item.type.equals("6")){
						Intent intent = new Intent(context,ComplainRecordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView ivIcon;
		TextView tvLabel;
	}
}
